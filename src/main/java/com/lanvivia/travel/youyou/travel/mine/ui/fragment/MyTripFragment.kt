/*
 * Shows the user's trips for one year in a ViewPager and lets the user switch the year, delete a
 * trip or open the screen for a new trip. initEvent gets the view model, subscribes to its
 * response list, sets up the toolbar and pager, and only then sends the first query. Each list the
 * view model emits replaces the contents of mTripList, which the adapter wraps. The pager and the
 * year label are then refreshed. The year buttons and the delete confirmation only call the view
 * model.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.weight.HomeTripAdapter
import com.lanvivia.travel.youyou.travel.guide.weight.HomeTripTransformation
import com.lanvivia.travel.youyou.travel.guide.weight.TextDrawable
import com.lanvivia.travel.youyou.travel.trip.ui.activity.PreselectionTripActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.TripItemDisplayViewModel

import org.jetbrains.anko.support.v4.startActivity

class MyTripFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MyTripFragment().apply {
            arguments = Bundle().apply { }
        }
    }

    /**
     * The adapter keeps this same list instance, so updates must clear and refill it in place
     * before notifying. Assigning a new list would leave the pager showing old data.
     */
    private val mTripList by lazy { arrayListOf<TripListData>() }
    private val adapter by lazy { HomeTripAdapter(mTripList) }
    private var mModel: TripItemDisplayViewModel? = null
    private var mPopupDialog: PopupDialog? = null

    override fun bindLayout(): Int = R.layout.fragment_my_trip


    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(TripItemDisplayViewModel::class.java)
        mModel?.let {
            it.apply {
                // Runs on every emission. It first closes the delete dialog if it is open. A null
                // list leaves mTripList unchanged, but the pager and year label are still
                // refreshed.
                mResponses?.observe(this@MyTripFragment, Observer {

                    mPopupDialog?.let {
                        if (it.isShowing) {
                            mPopupDialog?.dismiss()
                        }
                    }
                    if (it != null) {
                        mTripList.clear()
                        mTripList.addAll(it)

                        // An empty result for the chosen year shows a toast, and the pager is left
                        // with no pages.
                        if (mTripList.size == 0) {
                            ToastUtils.showTextToas()
                        }
                    }
                    adapter.notifyDataSetChanged()
                    // The label shows whatever year the view model holds when the list arrives,
                    // followed by 年.
                    view.findViewById<TextDrawable>(R.id.mYear).text = " ${mModel?.year}年"
                })
            }
        }
        initToolbr()
        initViewPager()
        // The query is sent only after the observer and pager exist. context!! throws if the
        // fragment is not attached.
        mModel?.query(context!!)
    }

    override fun initViewListener() {
        view.findViewById<TextView>(R.id.mUpYear).click {
            mModel?.queryUpperYear(context!!)
        }
        view.findViewById<TextView>(R.id.mNextYear).click {
            mModel?.queryNextYear(context!!)
        }
    }

    override fun net() {

    }


    override fun detachEvent() {

    }

    private fun initViewPager() {
        // Keeps up to five pages on each side of the current one alive, so the transformation can
        // draw its neighbours.
        view.findViewById<ViewPager>(R.id.home_vp_trip).offscreenPageLimit = 5
        view.findViewById<ViewPager>(R.id.home_vp_trip).setPageTransformer(true, HomeTripTransformation())
        // Touches on the surrounding layout are forwarded to the pager
        view.findViewById<LinearLayout>(R.id.home_ll_bearing).setOnTouchListener { v, event ->
            return@setOnTouchListener view.findViewById<ViewPager>(R.id.home_vp_trip).dispatchTouchEvent(event)
        }
        view.findViewById<ViewPager>(R.id.home_vp_trip).setAdapter(adapter)
        adapter.apply {

            // The adapter reports the id of the trip to delete. The dialog's confirm button passes
            // that id to the view model.
            setOnDeleteListener { tripId ->
                mPopupDialog = PopupDialog.create(this@MyTripFragment.context,
                        "提示",
                        "您是否要删除该条行程？",
                        "确定",
                        View.OnClickListener {
                            mModel?.deleteTrip(this@MyTripFragment.context!!, tripId)

                            // Redraws with the current list straight away, before any new result
                            // arrives.
                            adapter.notifyDataSetChanged()
                        },
                        "取消",
                        View.OnClickListener { if (mPopupDialog!!.isShowing) mPopupDialog!!.dismiss() }, true, true, false)
                mPopupDialog?.show()
            }
        }

    }

    private fun initToolbr() {
        view.findViewById<LinearLayout>(R.id.mToolbr).apply {
            findViewById<TextView>(R.id.toolbar_tv_title).text = "我的行程"
            findViewById<TextView>(R.id.toolbar_iv_complete).text = "新建"
            findViewById<ImageView>(R.id.toolbar_iv_break).setImageResource(R.drawable.ic_transparent)

            findViewById<TextView>(R.id.toolbar_iv_complete).click {
                startActivity<PreselectionTripActivity>()
            }
        }
    }

    /**
     * When the fragment is shown again and has no trips, it queries again with false as the second
     * argument.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (mTripList.size == 0) {
                mModel?.query(context!!, false)
            }
        }
    }
}
