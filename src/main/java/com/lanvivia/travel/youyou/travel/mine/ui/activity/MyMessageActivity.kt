/*
 * Builds a screen with a toolbar and a two-tab strip bound to a view pager, each page a
 * MyMessagePagerWithinFragment made from its tab title. initEvent sets the toolbar title and back
 * action, then calls initTabWithPager. That method fills the shared title and fragment lists,
 * builds the adapter from them, links tabs to the pager and then replaces each tab's view with a
 * custom layout via setTabStyle. The selection listener restyles tabs through setTabItemStye as
 * they change, so the first tab starts styled as selected to match the pager's first page.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.textColor
import com.lanvivia.travel.youyou.travel.guide.fragment.ViewPagerAdapter
import com.lanvivia.travel.youyou.travel.mine.ui.fragment.MyMessagePagerWithinFragment

import kotlinx.android.synthetic.main.activity_my_message.*

/**
 * @Description 用户消息
 */
class MyMessageActivity : BaseActivity() {

    // Tab titles in display order; index i here matches fragment i in mPagerItem and tab i in the
    // strip.
    private val mTabTitle: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    private val mPagerItem: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    override fun bindLayout(): Int = R.layout.activity_my_message

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initEvent(savedInstanceState: Bundle?) {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "消息"
        // The toolbar's back icon finishes this activity through AppManager.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            AppManager.getInstance().finishActivity(this)
        }

        initTabWithPager()
    }

    override fun initViewListener() {}

    override fun detachEvent() {}

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initTabWithPager() {
        mTabTitle.add("消息")
        mTabTitle.add("活动")

        // One pass keeps the lists aligned: each title gets its fragment and its tab at the same
        // index.
        mTabTitle.forEach {
            mPagerItem.add(MyMessagePagerWithinFragment.newInstance(it))
            travel_tab_title.addTab(travel_tab_title.newTab().setText(it))
        }

        val adapter = ViewPagerAdapter(mTabTitle, mPagerItem, supportFragmentManager)

        travel__vp_content.let {
            it.adapter = adapter
            // Keeps every page but the current one loaded offscreen; with two pages the limit is
            // 1, so both stay loaded.
            it.offscreenPageLimit = mPagerItem.size - 1
        }

        // setupWithViewPager replaces the tabs added above with tabs built from the adapter, so
        // custom tab views must be set after this call, which is why setTabStyle follows it.
        travel_tab_title.setupWithViewPager(travel__vp_content)
        setTabStyle()

        travel_tab_title.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(it.customView, false)
                }
            }

            // Restyles the chosen tab and moves the pager to its position.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(it.customView, true)
                    travel__vp_content.let { vp ->
                        vp.currentItem = it.position
                    }
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setTabStyle() {
        mTabTitle.forEachIndexed { index, s ->
            travel_tab_title.getTabAt(index)?.let {
                val view = LayoutInflater.from(BaseApplication.context)
                        .inflate(R.layout.mine_travel_tab_title_layout, null)
                // Index 0 is styled as selected because the pager opens on page 0; every other tab
                // starts unselected.
                when (index) {
                    0 -> {
                        view.findViewById<TextView>(R.id.tv_title).text = s
                        setTabItemStye(view, true)
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.tv_title).text = s
                        setTabItemStye(view, false)
                    }
                }
                // Once set, the listener callbacks receive this inflated view through
                // tab.customView.
                it.customView = view
            }
        }
    }

    // Applies the selected (true) or unselected (false) look to a tab's custom view: title color,
    // indicator background and fake-bold paint. A null view is skipped by the safe calls.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTabItemStye(view: View?, fakeBoldText: Boolean) {
        if (fakeBoldText) {
            view?.findViewById<TextView>(R.id.tv_title)?.textColor("#ff3b75f8")
            view?.findViewById<TextView>(R.id.tv_indicator)?.background = BaseApplication.context
                    .getDrawable(R.drawable.shape_maine_travel_tab_title)
        } else {
            view?.findViewById<TextView>(R.id.tv_title)?.textColor("#ff5d5e5e")
            // A transparent background hides the indicator on unselected tabs.
            view?.findViewById<TextView>(R.id.tv_indicator)?.setBackgroundColor(Color
                    .parseColor("#00000000"))
        }

        view?.findViewById<TextView>(R.id.tv_title)?.paint?.isFakeBoldText = fakeBoldText
    }
}
