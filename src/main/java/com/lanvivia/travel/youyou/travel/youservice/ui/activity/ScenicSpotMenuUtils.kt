/*
 * A drop-down condition menu lives inside hideView and is opened and closed by animating the
 * height of its rv_condition list. toggle binds mConditionList to that list, colours the entry
 * equal to recordStr as selected, then expands or shrinks it depending on whether hideView is
 * currently visible. Picking an item reports it through the callback and collapses the menu, and
 * so does tapping hideView itself. shrink hides both views only after the height reaches 0.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.setTextColor

class ScenicSpotMenuUtils private constructor(
    context: Context,
    val hideView: View,
    height: Int,
    private val mConditionList: List<String>,
    val recordStr: String) {

    companion object {
        /**
         * The constructor is private, so instances come only from this factory.
         */
        fun newInstance(context: Context, hideView: View, height: Int,mConditionList: List<String>, recordStr: String): ScenicSpotMenuUtils {
            return ScenicSpotMenuUtils(context, hideView, height,mConditionList,recordStr)
        }
    }

    /**
     * height is taken as dp and converted to pixels; for example, 200 at density 2.0 gives 400.
     */
    private val mHeight = (height * context.resources.displayMetrics.density).toInt()

    fun toggle(callback: (String) -> Unit) {
        val rvCard = hideView.findViewById<RecyclerView>(R.id.rv_condition)
        rvCard.layoutManager = LinearLayoutManager(BaseApplication.context, LinearLayoutManager.VERTICAL, false)
        // Each bound row is coloured by comparing it with recordStr, so only a matching entry
        // looks selected.
        val mAdapter = BaseAdapter(R.layout.item_scenic_spot_menu_item, mConditionList) { view, data, position ->
            if (data == recordStr) {
                setTextColor(view.findViewById<TextView>(R.id.item_tv_condition), R.color.condition_item_selection_cr)
            } else {
                setTextColor(view.findViewById<TextView>(R.id.item_tv_condition), R.color.condition_item_unchecked_cr)
            }
            view.findViewById<TextView>(R.id.item_tv_condition).text = data
            // The callback runs before the collapse starts, so the caller gets the choice while
            // the list is still animating.
            view.click {
                callback.invoke(data)
                shrink(hideView.findViewById(R.id.rv_condition))
            }

        }
        rvCard.adapter = mAdapter
        // hideView turns GONE only when a shrink ends, so toggling during a collapse starts
        // another shrink instead of reopening.
        if (hideView.visibility == View.VISIBLE) {
            shrink(hideView.findViewById(R.id.rv_condition))
        } else {
            expand(hideView.findViewById(R.id.rv_condition))
            hideView.visibility = View.VISIBLE
        }
        hideView.click {
            shrink(hideView.findViewById(R.id.rv_condition))
        }
    }

    private fun expand(v: View) {
        v.visibility = View.VISIBLE
        val animator = createTelescopicAnim(v, 0, mHeight)
        animator.start()
    }

    internal fun shrink(v: RecyclerView) {
        val animator = createTelescopicAnim(v, mHeight, 0)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                v.visibility = View.GONE
                hideView.visibility = View.GONE
            }
        })
        animator.start()
    }

    private fun createTelescopicAnim(v: View, start: Int, end: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        // Each frame writes the current height into layoutParams; reassigning them makes the view
        // lay out again at that height.
        animator.addUpdateListener { arg0 ->
            val value = arg0.animatedValue as Int
            val layoutParams = v.layoutParams
            layoutParams.height = value
            v.layoutParams = layoutParams
        }
        return animator
    }
}
