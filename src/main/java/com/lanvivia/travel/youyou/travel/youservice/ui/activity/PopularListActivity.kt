/*
 * Displays a list of places for the current city, with a photo, name, letter grade and opening
 * time on each row, and opens WebActivity with the row's id when a row is tapped. PopularViewModel
 * does the loading: its mResponses LiveData fills mPopularList, which the BaseAdapter draws. query
 * and quseryMore are called from initEvent, pull-to-refresh, load-more and onResume. The city in
 * mCity and in mModel.mCity comes from CityInfoConst, and onResume reloads only when the two
 * differ. Scrolling fades the toolbar in and shows or hides the pinned menu_top.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.guide.weight.ObservableScrollView
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.viewmodel.PopularViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_popular_list.*
import kotlinx.android.synthetic.main.item_popular_layout.view.*
import org.jetbrains.anko.startActivity

class PopularListActivity: BaseActivity() {

    /**
     * The adapter is given this list by reference, so the list is changed in place and never
     * replaced, and the adapter keeps seeing the same instance.
     */
    private val mPopularList by lazy { arrayListOf<BrowseHistoryData>() }
    /**
     * This and mModel stay null until initEvent runs, which is why every use goes through a safe
     * call.
     */
    private var mPopularAdapter: BaseAdapter<BrowseHistoryData>?=null
    private var mModel: PopularViewModel?=null

    override fun bindLayout(): Int {
        return R.layout.activity_popular_list
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this)[PopularViewModel::class.java]
        // Each emission replaces the whole list: it is cleared first, a null emission leaves it
        // empty, and then the adapter is told that everything changed.
        mModel?.mResponses?.observe(this, Observer {
            mPopularList.clear()
            if (it != null){
                mPopularList.addAll(it)
            }
            mPopularAdapter?.notifyDataSetChanged()
        })

        //标题背景设为透明
        mToolbr.setBackgroundColor(Color.parseColor("#00000000"))
        //返回键
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click{
            AppManager.getInstance().finishActivity(this@PopularListActivity)
        }

        //设置标题
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "人气榜单"

        // The adapter and refresh layout are set up before the first query, and mModel.mCity is
        // written just before query is called.
        initPopularAdapter()
        initSmartRefreshLayout()
        mCity.text = CityInfoConst.getLocationCity()
        mModel?.mCity?.value = CityInfoConst.getLocationCity()
        mModel?.query(this@PopularListActivity)
    }

    override fun initViewListener() {
        scrollListener()
        //选择城市
        mCity.click{
            startActivity<CityPickerActivity>()
        }
    }

    override fun detachEvent() {

    }

    private fun initPopularAdapter(){
        mRecy.layoutManager = LinearLayoutManager(BaseApplication.context, OrientationHelper.VERTICAL, false)
        // The binder runs once per row and receives that row's view and its BrowseHistoryData.
        mPopularAdapter = BaseAdapter(R.layout.item_popular_layout, mPopularList){
            view, data, _ ->
            //大图
            view.mImage.loadRoundCornerImg(data.photourl)
            //标题
            view.mTitle.text = data.name
            //级别
            var grade = ""
            // A null qualitygrade, or a grade of 0 or less, gives an empty range and a blank label,
            // and a grade of 5 shows "AAAAA".
            for (x in 1..(data.qualitygrade ?: 0)){
                grade += "A"
            }
            view.mGrade.text = grade

            view.item_tv_time.setText(" "+data.opentime)
            view.click{
                // The id is passed as a string, and the type key is always 1 for rows in this
                // list.
                startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "1")
            }
        }

        mRecy.adapter = mPopularAdapter
    }

    private fun scrollListener(){
        // 滑动时修改标题背景并控制悬浮菜单显示
        mScroll.setScrollViewListener(object : ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: NestedScrollView, x: Int, y: Int, oldx: Int, oldy: Int) {
                // An alpha of 0 makes the toolbar fully transparent at the top, so its red
                // channels have no visible effect.
                if(y <=0) {   //设置标题的背景颜色
                    mToolbr.setBackgroundColor(Color.argb(0, 227,29,26));
                }else if(y > 0 && y <= 144){
                    // The fade divides by the toolbar height, not by 144, and stays opaque past it.
                    // With a 144 px toolbar, y = 72 gives scale 0.5 and alpha 127.
                    val scale = Math.min(y /mToolbr.height.toFloat(), 1f);
                    val alpha = (255 * scale).toInt()
                    mToolbr.setBackgroundColor(Color.argb(alpha, 81, 132, 247))
                }else {
                    // Beyond 144 px of scroll the toolbar is fully opaque blue.
                    mToolbr.setBackgroundColor(Color.argb(255, 81, 132, 247));
                }
                // The on-screen top of menu, location[1], decides whether menu_top shows. With a
                // 50 px menu_top, menu_top appears once menu's top is above 164 px.
                val location = IntArray(2)
                menu.getLocationOnScreen(location)
                val y = location[1]
                if (y < menu_top.height + 114) {//114代表toolbar的高度
                    menu_top.visible()
                } else {
                    menu_top.gone()
                }
            }
        })
    }

    private fun initSmartRefreshLayout(){

        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))            //设置 Header
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))   //设置 Footer
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)              //开启加载更多时内容的同步滚动
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)         //加载更多完成后页脚是否跟随移动

        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The load-more indicator is set to close 2000 ms after the gesture, independent
                // of the model call made after it.
                refreshLayout?.finishLoadMore(2000)
                mModel?.quseryMore(this@PopularListActivity)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // As with load-more, the indicator closes after 2000 ms, and query runs again, the
                // same call made at start and on a city change.
                refreshLayout.finishRefresh(2000)
                mModel?.query(this@PopularListActivity)
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // This re-reads the city from CityInfoConst whenever the activity returns to the
        // foreground, for example after CityPickerActivity, and reloads when it changed.
        mCity.text = CityInfoConst.getLocationCity()
        // Comparing with the stored value means a plain resume, such as coming back from
        // WebActivity, does not trigger a reload.
        if (mModel?.mCity?.value != CityInfoConst.getLocationCity()) {
            mModel?.mCity?.value = CityInfoConst.getLocationCity()
            mModel?.query(this@PopularListActivity)
        }
    }

}
