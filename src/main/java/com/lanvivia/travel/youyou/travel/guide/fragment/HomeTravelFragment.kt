/*
 * Builds the home travel screen: a banner carousel, a search header whose background fades in with
 * scrolling, and three travel-list pages in a pager driven by two tab strips, one inline and one
 * pinned copy. initEvent ties the view model's banner LiveData to a banner rebuild, creates the
 * tabs and pages, and sets up pull refresh; initViewListener adds the scroll, page and header
 * click listeners; net asks for banners. The scroll listener writes currentScrollY and
 * isTabLayoutSuspend, which the page listener reads to save and restore each tab's scroll offset
 * in scrollMap. onResume re-queries the banner and every page when the stored city differs from
 * the one shown.
 */
package com.lanvivia.travel.youyou.travel.guide.fragment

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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.textColor
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.weight.AutofitViewPager
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.guide.weight.GlideImageLoader
import com.lanvivia.travel.youyou.travel.guide.weight.ObservableScrollView
import com.lanvivia.travel.youyou.travel.guide.weight.TextDrawable
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyMessageActivity
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.travels.ui.activity.TravelSearchActivity
import com.lanvivia.travel.youyou.travel.travels.ui.fragment.HomeTravelPagerWithinFragment
import com.lanvivia.travel.youyou.travel.viewmodel.TravelItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

import kotlin.jvm.JvmStatic

import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast

/**
 * Every view lookup goes through the fragment's root view, so the methods below need that view to
 * exist when they run.
 */
class HomeTravelFragment : BaseFragment() {

    /**
     * True while the pinned strip container_top is shown, meaning ll_hover has scrolled above the
     * header; only the scroll listener sets it, and onPageSelected reads it.
     */
    private var isTabLayoutSuspend = false

    /**
     * Latest vertical offset of sv_oservable, updated on every scroll callback.
     */
    private var currentScrollY = 0

    /**
     * Pager index captured when a drag starts, so settling can tell whether the page actually
     * changed.
     */
    private var currentTab = 0

    private var mModel: TravelItemDisplayViewModel? = null

    /**
     * Parallel to mPagerItem: title i belongs to page i. Neither list is ever cleared, so
     * initTabWithPager must run only once.
     */
    private val mTabTitle = ArrayList<String>()

    private val mPagerItem = ArrayList<Fragment>()

    /**
     * Copy of the latest banner LiveData value; banner clicks index into it, so it must match the
     * images passed to the banner.
     */
    private val mBannerList = ArrayList<TravelsData>()

    /**
     * Maps tab index to the scroll offset recorded when that tab was left; a later leave
     * overwrites the entry.
     */
    private val scrollMap = ArrayMap<Int, Int>()

    override fun bindLayout(): Int {
        return R.layout.fragment_home_travel
    }

    override fun initEvent(savedInstanceState: Bundle?) {

        // ViewModelProviders.of(this) scopes the model to this fragment, so it outlives
        // configuration changes.
        mModel = ViewModelProviders.of(this).get(TravelItemDisplayViewModel::class.java)

        mModel?.let {
            // Each emission replaces the list; a null value leaves it empty, and the banner is
            // rebuilt in either case.
            it.mBannerList?.observe(this, android.arch.lifecycle.Observer<List<TravelsData>?> {
                mBannerList.clear()
                it?.let {
                    mBannerList.addAll(it)
                }
                initBanner()
            })
        }
        initTabWithPager()
        initSmartRefreshLayout()
    }

    override fun initViewListener() {
        scrollListener()
        pagerListener()
        // The message icon opens messages only for a logged-in user; otherwise it shows a toast.
        view.find<View>(R.id.home_search_title).find<ImageView>(R.id.mMessage).click {
            UserInfoConst.isLogin().let {
                if (it) {
                    startActivity<MyMessageActivity>()
                } else {
                    toast("请您先登录")
                }
            }
        }
        view.find<View>(R.id.home_search_title).find<TextDrawable>(R.id.locationCity).click {
            startActivity<CityPickerActivity>()
        }
        view.find<View>(R.id.home_search_title).find<TextDrawable>(R.id.tv_search).click {
            startActivity<TravelSearchActivity>()
        }
    }

    override fun detachEvent() {

    }

    override fun net() {
        // context!! throws if this runs while the fragment is detached.
        mModel?.queryBannner(context!!)
    }

    private fun initSmartRefreshLayout() {
        view.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setRefreshHeader(CustomRefreshHeader(context))
        view.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setRefreshFooter(CustomRefreshFooter(context, "加载中…"))
        view.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setEnableScrollContentWhenLoaded(true)
        view.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setEnableFooterFollowWhenLoadFinished(true)

        // Both refresh and load-more fan out to every page's own model and close the indicator on
        // a fixed 2000 ms timer, not when the queries finish.
        view.find<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshLoadmoreListener(object :
            OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                refreshLayout?.finishLoadMore(2000)
                mPagerItem.forEach {
                    (it as HomeTravelPagerWithinFragment).mModel?.queryMore(context!!)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshlayout.finishRefresh(2000)
                mPagerItem.forEach {
                    (it as HomeTravelPagerWithinFragment).mModel?.query(context!!, false)
                }
            }
        })
    }

    /**
     * Reconfigures the whole carousel and restarts it on every banner list change.
     */
    private fun initBanner() {
        view.find<Banner>(R.id.home_banner)
            //设置banner样式
            .setBannerStyle(1)
            //设置加载图片的Loader
            .setImageLoader(GlideImageLoader())
            //设置图片集合
            .setImages(mBannerList)
            //设置banner动画效果
            .setBannerAnimation(Transformer.Default)
            //设置自动轮播
            .isAutoPlay(true)
            //设置轮播时间
            .setDelayTime(3000)
            //设置指示器位置
            .setIndicatorGravity(7)
            //设置轮播图片监听
            .setOnBannerListener(object : OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    // position indexes mBannerList, and the banner id is passed to WebActivity as
                    // a string extra.
                    mBannerList[position].apply {
                        startActivity<WebActivity>(
                            "WEB_ID_KEY" to "${id}",
                            "WEB_TYPE_KEY" to "5"
                        )
                    }
                }

            })
            //启动轮播图
            .start()
    }

    private fun initTabWithPager() {

        // Three titles yield three pages, in this order for both strips and the pager.
        mTabTitle.add("精选")
        mTabTitle.add("官方")
        mTabTitle.add("热门")

        mTabTitle.forEach {
            mPagerItem.add(HomeTravelPagerWithinFragment.newInstance(it))
            view.find<TabLayout>(R.id.tab_title).addTab(view.find<TabLayout>(R.id.tab_title).newTab().setText(it))
            view.find<TabLayout>(R.id.tab_hover_title)
                .addTab(view.find<TabLayout>(R.id.tab_hover_title).newTab().setText(it))
        }
        view.find<AutofitViewPager>(R.id.vp_content).adapter =
                ViewPagerAdapter(mTabTitle, mPagerItem, childFragmentManager)

        // With 3 pages the limit is 2, so every page stays alive and its mModel is reachable for
        // refresh and city changes.
        view.find<AutofitViewPager>(R.id.vp_content).offscreenPageLimit = mPagerItem.size - 1

        // Both strips are bound to the same pager, so either strip moves the pager and both follow
        // it.
        view.find<TabLayout>(R.id.tab_title).setupWithViewPager(view.find<AutofitViewPager>(R.id.vp_content))
        view.find<TabLayout>(R.id.tab_hover_title).setupWithViewPager(view.find<AutofitViewPager>(R.id.vp_content))

        // setupWithViewPager rebuilds each strip's tabs from the adapter, so the custom tab views
        // must be set after it, as here.
        setTabStyle()

        // One listener serves both strips: it restyles the tab's custom view and moves the pager
        // to the chosen position.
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
                    view.find<AutofitViewPager>(R.id.vp_content).currentItem = it.position
                }
            }
        }

        view.find<TabLayout>(R.id.tab_title).addOnTabSelectedListener(tabSelectedListener)
        view.find<TabLayout>(R.id.tab_hover_title).addOnTabSelectedListener(tabSelectedListener)
    }

    /**
     * Inflates a separate custom view for each tab in each strip, since one view can have only one
     * parent; tab 0 starts selected to match the pager's initial page.
     */
    private fun setTabStyle() {
        mTabTitle.forEachIndexed { index, s ->
            view.find<TabLayout>(R.id.tab_title).getTabAt(index)?.let {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.tab_title_layout,
                    null
                )
                if (index == 0) {
                    view.find<TextView>(R.id.tv_title).text = s
                    setTabItemStye(view, true)
                } else {
                    view.find<TextView>(R.id.tv_title).text = s
                    setTabItemStye(view, false)
                }
                it.customView = view
            }
        }
        // Same pass for the pinned strip, so both copies look the same.
        mTabTitle.forEachIndexed { index, s ->
            view.find<TabLayout>(R.id.tab_hover_title).getTabAt(index)?.let {
                val view = LayoutInflater.from(context).inflate(
                    R.layout.tab_title_layout,
                    null
                )
                if (index == 0) {
                    view.find<TextView>(R.id.tv_title).text = s
                    setTabItemStye(view, true)
                } else {
                    view.find<TextView>(R.id.tv_title).text = s
                    setTabItemStye(view, false)
                }
                it.customView = view
            }
        }
    }

    /**
     * Selected tabs get the dark 20sp title and a visible indicator; unselected ones get the grey
     * 16sp title and a hidden indicator. A null view is ignored.
     */
    fun setTabItemStye(view: View?, fakeBoldText: Boolean) {
        if (fakeBoldText) {
            view?.let {
                it.find<TextView>(R.id.tv_title).textColor("#ff1e1e1e")
                it.find<TextView>(R.id.tv_title).textSize = 20f
                it.find<TextView>(R.id.tv_indicator).visible()
            }
        } else {
            view?.let {
                it.find<TextView>(R.id.tv_title).textColor("#ff5d5e5e")
                it.find<TextView>(R.id.tv_title).textSize = 16f
                it.find<TextView>(R.id.tv_indicator).gone()

            }
        }
        // Fake bold is set in both branches, so a tab loses it again when unselected.
        view?.findViewById<TextView>(R.id.tv_title)?.paint?.isFakeBoldText = fakeBoldText
    }

    override fun onStart() {
        super.onStart()
        //开始轮播
        view.find<Banner>(R.id.home_banner).startAutoPlay()

    }

    override fun onStop() {
        super.onStop()
        //结束轮播
        view.find<Banner>(R.id.home_banner).stopAutoPlay()

    }

    /**
     *  切换页面时记录离开页面的滚动位置，吸顶状态下切回该页面时恢复到记录的位置
     */
    private fun pagerListener() {
        // A drag records the starting index. On settling to a different page, the outgoing page's
        // offset is stored under that index.
        view.find<AutofitViewPager>(R.id.vp_content)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                    if (p0 == ViewPager.SCROLL_STATE_DRAGGING) {
                        currentTab = view.find<AutofitViewPager>(R.id.vp_content).currentItem
                    } else if (p0 == ViewPager.SCROLL_STATE_SETTLING) {
                        if (currentTab != view.find<AutofitViewPager>(R.id.vp_content).currentItem) {
                            scrollMap.put(currentTab, currentScrollY)
                        }
                    }

                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {

                }

                // When the strip is pinned, the new page gets its saved offset back. If it has no
                // entry, or its entry is 0 or less than the header height, it scrolls to header
                // height + container_top height − 21 so the strip stays pinned; e.g. 150 + 120 −
                // 21 = 249.
                override fun onPageSelected(p0: Int) {
                    if (isTabLayoutSuspend) {
                        scrollMap.get(p0)?.let {
                            if (it == 0 || it < view.find<View>(R.id.home_search_title).height) {
                                view.find<ObservableScrollView>(R.id.sv_oservable).scrollTo(
                                    0,
                                    view.find<View>(R.id.home_search_title).height + view.find<LinearLayout>(R.id.container_top).height - 21
                                )
                            } else {
                                view.find<ObservableScrollView>(R.id.sv_oservable).scrollTo(0, it)
                            }
                        } ?: view.find<ObservableScrollView>(R.id.sv_oservable).scrollTo(
                            0,
                            view.find<View>(R.id.home_search_title).height + view.find<LinearLayout>(
                                R.id.container_top
                            ).height - 21
                        )
                    } else {
                        // When the strip is not pinned, the pages share the header, so the current
                        // offset is simply applied again.
                        view.find<ObservableScrollView>(R.id.sv_oservable).scrollTo(0, currentScrollY)
                    }
                }

            }
            )
    }

    /**
     * Fades the header background in with scrolling and decides whether the strip is pinned.
     */
    private fun scrollListener() {
        view.find<ObservableScrollView>(R.id.sv_oservable)
            .setScrollViewListener(object : ObservableScrollView.ScrollViewListener {

                override fun onScrollChanged(
                    scrollView: NestedScrollView,
                    x: Int,
                    y: Int,
                    oldx: Int,
                    oldy: Int
                ) {
                    currentScrollY = y
                    if (y <= 0) {   //设置标题的背景颜色
                        view.find<View>(R.id.home_search_title).setBackgroundColor(Color.argb(0, 227, 29, 26))
                    } else if (y > 0 && y <= view.find<View>(R.id.home_search_title).height) { //按滑动距离渐变标题背景
                        // For 0 < y ≤ header height, alpha = 255·y/height; e.g. height 200, y 50
                        // gives scale 0.25 and alpha 63 after truncation. Above the height the
                        // header is fully opaque; at y ≤ 0 it is fully transparent.
                        val scale = y.toFloat() / view.find<View>(R.id.home_search_title).height
                        val alpha = (255 * scale).toInt()
                        view.find<View>(R.id.home_search_title).setBackgroundColor(Color.argb(alpha, 81, 132, 247))
                    } else {
                        view.find<View>(R.id.home_search_title).setBackgroundColor(Color.argb(255, 81, 132, 247))
                    }

                    // The strip counts as pinned once ll_hover's top in screen coordinates is less
                    // than the header height.
                    val location = IntArray(2)
                    view.find<LinearLayout>(R.id.ll_hover).getLocationOnScreen(location)
                    val hoverTop = location[1]
                    if (hoverTop < view.find<View>(R.id.home_search_title).height) {
                        view.find<LinearLayout>(R.id.container_top).visible()
                        isTabLayoutSuspend = true
                    } else {
                        view.find<LinearLayout>(R.id.container_top).gone()
                        isTabLayoutSuspend = false
                    }
                }

            })
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first, whenever the label differs from the stored
        // city name.
        if (view.find<View>(R.id.home_search_title)
                .find<TextDrawable>(R.id.locationCity).text.toString() != CityInfoConst.readCityInfo()?.name
        ) {
            view.find<View>(R.id.home_search_title)
                .find<TextDrawable>(R.id.locationCity).text =
                    CityInfoConst.readCityInfo()?.name

            // The models keep the city they were made with, so each is given the stored one.
            mModel?.city = CityInfoConst.readCityInfo()?.name ?: ""
            mModel?.queryBannner(context!!)

            mPagerItem.forEach {
                (it as HomeTravelPagerWithinFragment).mModel?.city = mModel?.city ?: ""
                it.mModel?.query(context!!, false)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeTravelFragment {
            // The arguments bundle is empty; the fragment reads no arguments.
            val args = Bundle()
            val fragment = HomeTravelFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
