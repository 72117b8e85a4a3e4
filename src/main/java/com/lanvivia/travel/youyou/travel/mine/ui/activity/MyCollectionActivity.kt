/*
 * Builds a collection screen with a toolbar (title and back icon) above a tab strip linked to a
 * pager holding one fragment per category. initEvent sets up the toolbar and then calls
 * initTabWithPager. That method fills parallel title and fragment lists, gives them to the
 * adapter, links tabs to pager, then has setTabStyle give each tab a custom view. setTabItemStye
 * is the one styling routine, used both when tabs are created and by the selection listener to
 * switch colour, indicator and bold.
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
import com.lanvivia.travel.youyou.travel.mine.ui.fragment.MyCollectionPagerWithinFragment

import kotlinx.android.synthetic.main.activity_my_collection.*
import org.jetbrains.anko.backgroundColor

class MyCollectionActivity:BaseActivity(){

    /**
     * Titles and fragments are parallel lists: entry i of one belongs to entry i of the other, and
     * the adapter and tab positions rely on that alignment.
     */
    private val mTabTitle by lazy { ArrayList<String>() }
    private val mPagerItem by lazy { ArrayList<Fragment>() }


    override fun bindLayout(): Int {
        return R.layout.activity_my_collection
    }

    /**
     * The annotation is needed because setTabItemStye calls Context.getDrawable(int), which exists
     * only from API 21.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initEvent(savedInstanceState: Bundle?) {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "我的收藏"
        // The back icon hands this activity to AppManager.finishActivity to close it.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click { AppManager.getInstance().finishActivity(this@MyCollectionActivity) }
        initTabWithPager()
    }

    override fun initViewListener() {
    }


    override fun detachEvent() {
    }


    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initTabWithPager() {
        mTabTitle.add("全部")
        mTabTitle.add("景区")
        mTabTitle.add("游记")
        mTabTitle.add("活动")
        mTabTitle.add("特产")

        for (title in mTabTitle) {
            // One fragment is created per title, in the same order as the titles.
            mPagerItem.add(MyCollectionPagerWithinFragment.newInstance(title))
            travel_tab_title.addTab(travel_tab_title.newTab().setText(title))
        }

        val factoryAdapter = ViewPagerAdapter(mTabTitle, mPagerItem, supportFragmentManager)
        travel__vp_content.adapter = factoryAdapter
        // With five titles the limit is 4, so every other page stays in memory and none is
        // recreated when switching tabs.
        travel__vp_content.offscreenPageLimit = mPagerItem.size - 1
        travel_tab_title.setupWithViewPager(travel__vp_content)
        // Iterate over all tabs and set the custom view
        setTabStyle()
        travel_tab_title.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // The unselected and selected callbacks restyle the same custom views, so only the
            // current tab shows the highlight.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(tab.customView, false)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(tab.customView, true)
                    // Selecting a tab also moves the pager to that tab's position.
                    travel__vp_content.currentItem = tab.position
                }
            }

        })

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setTabStyle() {
        mTabTitle.forEachIndexed { position, itemTitle ->
            val tab: TabLayout.Tab? = travel_tab_title.getTabAt(position)
            tab?.let {
                // Inflating with a null parent leaves the layout root's params unapplied until the
                // tab attaches the view.
                var view = LayoutInflater.from(BaseApplication.context).inflate(R.layout.mine_travel_tab_title_layout, null)
                // Position 0 starts highlighted because the pager opens on its first page.
                if (position == 0) {
                    view.findViewById<TextView>(R.id.tv_title).text = itemTitle
                    setTabItemStye(view, true)
                } else {
                    view.findViewById<TextView>(R.id.tv_title).text = itemTitle
                    setTabItemStye(view, false)
                }
                tab.customView = view
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTabItemStye(view: View?, fakeBoldText: Boolean) {
        if (fakeBoldText) {
            view?.let {
                view.findViewById<TextView>(R.id.tv_title).textColor("#ff3b75f8")
                view.findViewById<TextView>(R.id.tv_indicator).background = BaseApplication.context.getDrawable(R.drawable.shape_maine_travel_tab_title)
            }
        } else {
            view?.let {
                view.findViewById<TextView>(R.id.tv_title).textColor("#ff5d5e5e")
                view.findViewById<TextView>(R.id.tv_indicator).backgroundColor = Color.parseColor("#00000000")
            }
        }
        // Bold is set outside the branches so both states apply it, which also clears bold when a
        // tab is deselected.
        view?.findViewById<TextView>(R.id.tv_title)?.paint?.isFakeBoldText = fakeBoldText

    }

}
