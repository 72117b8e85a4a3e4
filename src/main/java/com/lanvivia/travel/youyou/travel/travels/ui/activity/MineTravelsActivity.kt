/*
 * Screen listing the user's travel notes under three tabs: all, public and private. Each tab is
 * backed by a MineTravelPagerWithinFragment built from the tab's title. initEvent sets up the
 * toolbar, then fills the titles and fragments in the same order so index i matches in both, and
 * feeds them to a ViewPager adapter. The TabLayout is then linked to the pager, and each tab gets
 * a custom view whose colour, weight and indicator setTabItemStye switches as tabs are selected
 * and unselected.
 */
package com.lanvivia.travel.youyou.travel.travels.ui.activity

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
import com.lanvivia.travel.youyou.travel.travels.ui.fragment.MineTravelPagerWithinFragment

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_mine_travels.*

class MineTravelsActivity:BaseActivity() {
    //TabTitle集合
    private val mTabTitle: ArrayList<String> by lazy {
        ArrayList<String>()
    }
    /**
     * 创建list，存放fragment实例
     */
    private val mPagerItem: ArrayList<Fragment> by lazy {
        ArrayList<Fragment>()
    }

    override fun bindLayout(): Int = R.layout.activity_mine_travels

    override fun initViewListener() {
    }

    // Needs API 21 because setTabItemStye uses Context.getDrawable.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initEvent(savedInstanceState: Bundle?) {
        initToolbar()
        initTabWithPager()
    }

    override fun detachEvent() {
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initTabWithPager() {
        mTabTitle.add("全部")
        mTabTitle.add("公开")
        mTabTitle.add("私密")
        // A fragment and a tab are added per title, keeping the titles, fragments and tabs aligned
        // by index.
        mTabTitle.forEach {
            mPagerItem.add(MineTravelPagerWithinFragment.newInstance(it))
            travel_tab_title.addTab(travel_tab_title.newTab().setText(it))
        }
        val pagerAdapter = ViewPagerAdapter(mTabTitle, mPagerItem, supportFragmentManager)
        travel__vp_content?.adapter = pagerAdapter
        // With three pages this is 2, which keeps every fragment alive, so switching tabs does not
        // recreate them.
        travel__vp_content?.offscreenPageLimit = mPagerItem.size-1

        // setupWithViewPager rebuilds the tabs from the adapter, so custom views must be attached
        // after this call, not to the tabs added above.
        travel_tab_title?.setupWithViewPager(travel__vp_content)

        //设置tab 默认样式
        setTabStyle()

        travel_tab_title.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.let {
                    // setTabItemStye accepts a null customView and then does nothing.
                    setTabItemStye(it.customView,false)
                }
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                p0?.let {
                    setTabItemStye(it.customView,true)
                    // Moves the pager to the page at the tapped tab's index.
                    travel__vp_content?.currentItem = it.position
                }
            }

        })
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setTabStyle(){

        mTabTitle.forEachIndexed { index, s ->
            var view: View? = null
            val tab = travel_tab_title.getTabAt(index)
            tab?.let { it ->
                view = LayoutInflater.from(BaseApplication.context).inflate(R.layout.mine_travel_tab_title_layout,null)
                // The pager starts on page 0, and no selection callback fires for a tab already
                // selected, so the first tab is styled as selected here.
                if(index == 0){
                    view?.findViewById<TextView>(R.id.tv_title)?.text = s
                    setTabItemStye(view,true)
                }else{
                    view?.findViewById<TextView>(R.id.tv_title)?.text = s
                    setTabItemStye(view,false)
                }
                it.customView = view
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun setTabItemStye(view:View?, fakeBoldText:Boolean){
        if(fakeBoldText){
            view?.findViewById<TextView>(R.id.tv_title)?.textColor("#ff3b75f8")
            view?.findViewById<TextView>(R.id.tv_indicator)?.background =  BaseApplication.context.getDrawable(R.drawable.shape_maine_travel_tab_title)
        }else{
            view?.findViewById<TextView>(R.id.tv_title)?.textColor("#ff5d5e5e")
            view?.findViewById<TextView>(R.id.tv_indicator)?.setBackgroundColor(Color.parseColor("#00000000"))
        }
        view?.findViewById<TextView>(R.id.tv_title)?.paint?.isFakeBoldText = fakeBoldText

    }

    private fun initToolbar(){
        // Toolbar title reads "My travel notes".
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "我的游记"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            // The back icon's handler closes this screen through AppManager.
            AppManager.getInstance().finishActivity(this)
        }
    }

}
