/*
 * Builds one inflated trip card per list entry for a plain ViewPager, filling in the cover, title,
 * start time and up to three comma-separated labels. Tapping a card opens the trip editor with its
 * id, and long-pressing passes the id as a string to deleteListener. Each page object is the
 * inflated view itself. After notifyDataSetChanged, every page is reported as gone, so the pager
 * rebuilds all cards from the current list.
 */
package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.trip.ui.activity.TripEditActivity

class HomeTripAdapter(var list: List<TripListData>) : PagerAdapter() {


    override fun getCount(): Int {
        return list.size
    }

    var deleteListener: (String) -> Unit = {}

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(container.context).inflate(R.layout.item_home_trip, null)
        val tripListData = list[position]
        val coverChart = view.findViewById<FilletImageView>(R.id.item_iv_coverChart)
        coverChart.loadImageFromUrl(tripListData.photourl)
        val tvTitle = view.findViewById<TextView>(R.id.mTitle)
        tvTitle.text = tripListData.title
        val tvTime = view.findViewById<TextView>(R.id.mTime)
        tvTime.text = tripListData.tripstarttime
        // A null lable makes labelCount null and falls to the else branch; "a,b" gives two entries
        // and shows only labe_1 and labe_2.
        val label = tripListData.lable?.split(",")?.toList()
        val labelCount = label?.size
        when (labelCount) {
            0 -> {
                view.findViewById<TextView>(R.id.labe_1).gone()
                view.findViewById<TextView>(R.id.labe_2).gone()
                view.findViewById<TextView>(R.id.labe_3).gone()
            }

            1 -> {
                view.findViewById<TextView>(R.id.labe_1).visible()
                view.findViewById<TextView>(R.id.labe_2).gone()
                view.findViewById<TextView>(R.id.labe_3).gone()
                view.findViewById<TextView>(R.id.labe_1).text = label!![0]
            }

            2 -> {
                view.findViewById<TextView>(R.id.labe_1).visible()
                view.findViewById<TextView>(R.id.labe_2).visible()
                view.findViewById<TextView>(R.id.labe_3).gone()
                view.findViewById<TextView>(R.id.labe_1).text = label!![0]
                view.findViewById<TextView>(R.id.labe_2).text = label[1]
            }

            3 -> {
                view.findViewById<TextView>(R.id.labe_1).visible()
                view.findViewById<TextView>(R.id.labe_2).visible()
                view.findViewById<TextView>(R.id.labe_3).visible()
                view.findViewById<TextView>(R.id.labe_1).text = label!![0]
                view.findViewById<TextView>(R.id.labe_2).text = label[1]
                view.findViewById<TextView>(R.id.labe_3).text = label[2]
            }

            else -> {
                // Null or more than three labels: every label view is hidden, so four labels show
                // none rather than the first three.
                view.findViewById<TextView>(R.id.labe_1).gone()
                view.findViewById<TextView>(R.id.labe_2).gone()
                view.findViewById<TextView>(R.id.labe_3).gone()
            }
        }

        // Added here and returned below, because isViewFromObject matches pages by identity and
        // destroyItem removes this same view.
        container.addView(view)

        view.click {
            container.context.startActivity(Intent(container.context, TripEditActivity::class.java).apply {
                putExtra(TripEditActivity.ID_KEY, tripListData.id)

            })
        }
        view.setOnLongClickListener {
            // Returning true consumes the long press, so the tap handler does not also fire.
            deleteListener.invoke("${tripListData.id}")
            true
        }
        return view
    }

    /**
     * 记录当前 child 的个数
     */
    var mChildCount = 0

    /**
     * 重写这个函数 必须执行 super 下面重写的方法
     */
    override fun notifyDataSetChanged() {
        // Set before super, because the refresh that super starts calls getItemPosition, which
        // counts this down.
        mChildCount = count
        super.notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * 始终返回 POSITION_NONE，使 notifyDataSetChanged 后重建页面
     */
    override fun getItemPosition(obj: Any): Int {
        // Counts down once per queried page and stops at zero; the returned value does not depend
        // on it.
        if (mChildCount > 0) {
            mChildCount--
        }
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Same as assigning deleteListener; the default does nothing, so long presses have no effect
     * until one is set.
     */
    fun setOnDeleteListener(delete: (String) -> Unit) {
        deleteListener = delete
    }
}
