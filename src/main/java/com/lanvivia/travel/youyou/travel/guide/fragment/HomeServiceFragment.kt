/*
 * Builds a home service screen with a banner, four shortcut entries, a search bar and a ViewPager
 * of four child pages, driven by two TabLayouts: one inline and one pinned overlay shown only
 * while the inline tabs are scrolled up under the title bar. Banner data comes from the fragment's
 * view model through LiveData, and the child pages load through their own models. The scroll
 * listener and the page listener share currentScrollY, scrollMap and isTabLayoutSuspend, so each
 * page keeps its own offset in the single outer scroll view. Pull-to-refresh, load-more and a
 * changed city in onResume all fan out to every child model.
 */
package com.lanvivia.travel.youyou.travel.guide.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.util.ArrayMap
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View

import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.textColor
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.activity.ServiceSearchActivity
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.weight.BannerView
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.guide.weight.ObservableScrollView
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyMessageActivity
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.viewmodel.HomeServiceViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.HoteventsActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.PopularListActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.ScenicSpotItemDisplayActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.SpecialtyActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.fragment.HomeServicePagerWithinFragment
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.fragment_home_service.*
import kotlinx.android.synthetic.main.fragment_home_service.view.*
import kotlinx.android.synthetic.main.tab_title_layout.view.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * 文件描述：首页的服务点
 */
class HomeServiceFragment : BaseFragment() {

    /**
     * Parallel lists: mTabTitle[i] labels mPagerItem[i]; both are filled once in initTabWithPager.
     */
    private val mTabTitle by lazy { ArrayList<String>() }
    private val mPagerItem by lazy { ArrayList<Fragment>() }
    private var pagerAdapter: ViewPagerAdapter? = null
    /**
     * Stays null until initEvent runs, and every use goes through ?., so earlier calls do nothing.
     */
    private var mModel: HomeServiceViewModel? = null

    //轮播图的数据源
    private val mBannerList by lazy { ArrayList<ScenicSpotData>() }

    override fun bindLayout(): Int = R.layout.fragment_home_service

    override fun initEvent(savedInstanceState: Bundle?) {
        // ViewModelProviders.of(this) scopes the model to this fragment, so it outlives
        // configuration changes of it.
        mModel = ViewModelProviders.of(this).get(HomeServiceViewModel::class.java)
        // Each emission replaces the whole list; a null emission leaves it empty, and initBanner
        // rebuilds the banner and its click listener every time.
        mModel?.getMBannerList()?.observe(this, Observer {
            mBannerList.clear()
            it?.let { mBannerList.addAll(it) }
            initBanner()
        })
        initTabWithPager()
        initSmartRefreshLayout()
    }

    override fun net() {
        // context!! throws if the fragment is not attached when this runs.
        mModel?.queryCover(context!!)
    }

    override fun initViewListener() {
        scrollListener()
        pagerListener()
        service_scenicSpot.click { startActivity<ScenicSpotItemDisplayActivity>() }
        service_specialty.click { startActivity<SpecialtyActivity>() }
        service_activity.click { startActivity<HoteventsActivity>() }
        service_PeripheralTour.click { startActivity<PopularListActivity>() }
        // Messages need a login; without one only a toast is shown.
        service_search_title.mMessage.click {
            if (UserInfoConst.isLogin()) {
                startActivity<MyMessageActivity>()
            } else {
                toast("请您先登录")
            }
        }
        service_search_title.tv_search.click {
            startActivity<ServiceSearchActivity>()
        }
        //选择城市
        service_search_title.locationCity.click {
            startActivity<CityPickerActivity>()
        }
    }

    //滑动相关的监听
    private fun pagerListener() {
        // All pages share one outer scroll view, so this listener saves and restores an offset per
        // page index.
        service_vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // At drag start currentItem is still the page being left, so its index is captured
                // here.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    currentTab = service_vp_content.currentItem
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    // The offset is saved only when the settled page differs from the captured
                    // one; tab clicks never pass through dragging, so they save nothing here.
                    if (currentTab != service_vp_content.currentItem) {
                        //记录离开页面时的滚动位置
                        scrollMap[currentTab] = currentScrollY
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // While tabs are pinned, a saved offset is reused only if it is at least 38 + 360
                // + 31 + title height, else 660 is used; with a 150 px title the threshold is 579,
                // so a saved 800 is kept and a saved 400 becomes 660. Missing or zero entries also
                // give 660.
                if (isTabLayoutSuspend) {
                    val pos = scrollMap[position]
                    if (pos != null) {
                        if (pos != 0) {
                            //如果不为0 进行滚动
                            if (pos >= 38 + 360 + 31 + service_search_title.height) {
                                service_sv_oservable.scrollTo(0, pos)
                            } else {
                                service_sv_oservable.scrollTo(0, 660)
                            }
                        } else {
                            service_sv_oservable.scrollTo(0, 660)
                        }
                    } else {
                        service_sv_oservable.scrollTo(0, 660)
                    }
                } else {
                    // With the tabs not pinned the current offset is reapplied, so the header does
                    // not move when the page changes.
                    service_sv_oservable.scrollTo(0, currentScrollY)
                }
            }

        })
    }

    override fun detachEvent() {

    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(context))
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(context, "加载中…"))
        mSmartRefreshLayout.isEnableScrollContentWhenLoaded = true
        mSmartRefreshLayout.isEnableFooterFollowWhenLoadFinished = true
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            // The footer animation is closed after 2000 ms whatever the requests do, and every
            // child page loads more, not only the visible one.
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                refreshLayout?.let {
                    it.finishLoadMore(2000)
                }
                // The cast holds because initTabWithPager fills mPagerItem only with
                // HomeServicePagerWithinFragment instances.
                mPagerItem.forEach { withinFragment ->
                    (withinFragment as HomeServicePagerWithinFragment).mModel?.quseryMore(context!!)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Like load-more, the header closes after 2000 ms and all four pages re-query.
                refreshlayout.finishRefresh(2000)
                mPagerItem.forEach { withinFragment ->
                    (withinFragment as HomeServicePagerWithinFragment).mModel?.query(context!!, false)
                }
            }
        })
    }

    /**
     * Tabs are added to both layouts, both are bound to the pager, and only then setTabStyle puts
     * the custom views on the tabs the layouts end up with.
     */
    private fun initTabWithPager() {
        mTabTitle.apply {
            add("热门景区")
            add("周边景区")
            add("精选活动")
            add("特产美食")
        }
        mTabTitle.forEach {
            mPagerItem.add(HomeServicePagerWithinFragment.newInstance(it))
            service_tab_title.addTab(service_tab_title.newTab().setText(it))
            service_tab_hover_title.addTab(service_tab_hover_title.newTab().setText(it))
        }
        pagerAdapter = ViewPagerAdapter(mTabTitle, mPagerItem, childFragmentManager)
        service_vp_content.adapter = pagerAdapter
        // Size minus one (3 here) keeps all four pages alive, so none is recreated when switching
        // and every child model stays reachable for the refresh loops.
        service_vp_content.offscreenPageLimit = mPagerItem.size - 1
        service_tab_title.setupWithViewPager(service_vp_content)
        service_tab_hover_title.setupWithViewPager(service_vp_content)
        setTabStyle()
        // One listener serves both layouts: a selection restyles that layout's tab views and moves
        // the pager, and the pager then selects the same index in the other layout through
        // setupWithViewPager, keeping them in step.
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(it.customView, false)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    setTabItemStye(it.customView, true)
                    service_vp_content.currentItem = it.position
                }
            }

        }
        service_tab_title.addOnTabSelectedListener(tabSelectedListener)
        service_tab_hover_title.addOnTabSelectedListener(tabSelectedListener)
    }

    //Tab的样式设置
    private fun setTabStyle() {
        // Both loops do the same work, one per layout; index 0 starts styled as selected because
        // the pager starts on page 0.
        mTabTitle.forEachIndexed { index, str ->
            service_tab_title.getTabAt(index)?.let {
                val tabItemView = LayoutInflater.from(context).inflate(R.layout.tab_title_layout, null)
                if (index == 0) {
                    tabItemView.tv_title.text = str
                    setTabItemStye(tabItemView, true)
                } else {
                    tabItemView.tv_title.text = str
                    setTabItemStye(tabItemView, false)
                }
                it.customView = tabItemView
            }
        }

        //悬浮的TabLyaout
        mTabTitle.forEachIndexed { index, str ->
            service_tab_hover_title.getTabAt(index)?.let {
                val tabItemView = LayoutInflater.from(context).inflate(R.layout.tab_title_layout, null)
                if (index == 0) {
                    tabItemView.tv_title.text = str
                    setTabItemStye(tabItemView, true)
                } else {
                    tabItemView.tv_title.text = str
                    setTabItemStye(tabItemView, false)
                }
                it.customView = tabItemView
            }
        }
    }


    //初始化轮播图
    private fun initBanner() {
        // Rotates every 5000 ms over the current mBannerList.
        service_banner.delayTime(5000).build(mBannerList)
        service_banner.setListener(object : BannerView.OnItemClickListener {
            override fun onItemClick(item: ScenicSpotData) {
                // The web screen receives the item id as a string and the type "1".
                startActivity<WebActivity>(
                    "WEB_ID_KEY" to item.id.toString(),
                    "WEB_TYPE_KEY" to "1"
                )
            }
        })
    }

    /**
     * Shared state: the scroll listener writes currentScrollY and isTabLayoutSuspend, the page
     * listener reads them and keeps scrollMap, keyed by page index.
     */
    private var currentTab = 0
    private var currentScrollY = 0
    private val scrollMap: ArrayMap<Int, Int> = ArrayMap()
    private var isTabLayoutSuspend = false

    //滚动监听器
    private fun scrollListener() {
        service_sv_oservable.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {

            override fun onScrollChanged(
                scrollView: NestedScrollView,
                x: Int,
                y: Int,
                oldx: Int,
                oldy: Int
            ) {
                // The title fades in linearly over its own height: with a height of 120 and y =
                // 60, scale is 0.5 and alpha 127; above the height it is opaque. At y ≤ 0 alpha is
                // 0, so the other RGB there does not show.
                currentScrollY = y
                if (y <= 0) {
                    service_search_title.setBackgroundColor(Color.argb(0, 227, 29, 26))
                } else if (y > 0 && y <= service_search_title.height) {
                    val scale = y.toFloat() / service_search_title.height
                    val alpha = 0xFF * scale
                    service_search_title.setBackgroundColor(Color.argb(alpha.toInt(), 0x51, 0x84, 0xf7))
                } else {
                    service_search_title.setBackgroundColor(Color.argb(255, 0x51, 0x84, 0xf7))
                }

                //获取当前的位置
                val location = IntArray(2)
                // Screen position of the inline tab container; the local y below shadows the
                // scroll y.
                service_ll_hover.getLocationOnScreen(location)
                //获取当前y轴的位置
                val y = location[1]

                // Once the inline tabs come within title height + 10 px of the screen top, the
                // overlay tabs are shown and pinning is recorded for onPageSelected.
                if (y < service_search_title.height + 10) {
                    //固定顶部Tab
                    isTabLayoutSuspend = true
                    (service_container_top).visible()
                } else {
                    isTabLayoutSuspend = false
                    (service_container_top).gone()
                }
            }

        })
    }

    //设置样式要使用的
    fun setTabItemStye(view: View?, fakeBoldText: Boolean) {
        // Selected: dark 20sp title and a visible 162 px indicator; unselected: grey 16sp title
        // and the indicator gone.
        if (fakeBoldText) {
            view?.let {
                it.tv_title.textColor("#ff1e1e1e")
                it.tv_title.textSize = 20F
                it.tv_indicator.layoutParams.width = 162
                it.tv_indicator.visible()
            }
        } else {
            view?.let {
                it.tv_title.textColor("#ff5d5e5e")
                it.tv_title.textSize = 16F
                it.tv_indicator.gone()
            }
        }
        // Runs in both states, so a title bold from before is reset when unselected.
        view?.tv_title?.paint?.isFakeBoldText = fakeBoldText
    }


    companion object {
        @JvmStatic
        fun newInstance(): HomeServiceFragment {
            // An empty argument bundle; the fragment reads no arguments.
            val args = Bundle()
            val fragment = HomeServiceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs on every resume, including the return from CityPickerActivity, and requeries only when
     * the shown city differs from the stored one. If no city is stored, the name is null, so the
     * check differs on every resume.
     */
    override fun onResume() {
        super.onResume()
        //切换后重新网络请求
        val data = service_search_title.locationCity.text.toString()
        if (data != CityInfoConst.readCityInfo()?.name) {
            service_search_title.locationCity.text = CityInfoConst.readCityInfo()?.name
            // The models keep the city they were made with, so each is given the stored one.
            mModel?.city = service_search_title.locationCity.text.toString()
            //城市切换后去刷新
            mPagerItem.forEach { withinFragment ->
                (withinFragment as HomeServicePagerWithinFragment).mModel?.city = mModel?.city ?: ""
                // Each page requeries with false, as in onRefresh.
                withinFragment.mModel?.query(
                    context!!,
                    false
                )
            }
            // The banner reloads after the pages, for the same new city.
            mModel?.queryCover(context!!)
        }
    }
}
