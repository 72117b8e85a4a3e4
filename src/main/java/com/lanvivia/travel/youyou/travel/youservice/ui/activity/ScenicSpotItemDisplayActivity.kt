/*
 * Shows a list of scenic spots for the current location city and lets the user filter it, refresh
 * it, load more and open a spot's web page. A view model handles every query: the first load, a
 * condition change, pull-to-refresh, load-more and a changed city after returning from the picker.
 * Its response LiveData feeds one observer, which copies each emitted list into a single backing
 * list that the recycler adapter reads. The first query is sent only after the adapter exists.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.extend.setTextColor
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.ScenicSpotItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_scenic_spot_item_display.*
import kotlinx.android.synthetic.main.item_scenic_spot_display.view.*

import org.jetbrains.anko.startActivity

/**
 *   @desp: 景区列表
 */
class ScenicSpotItemDisplayActivity : BaseActivity() {

    /**
     * Nullable, so every use goes through a safe call and does nothing if it is unset.
     */
    private var mModel: ScenicSpotItemDisplayViewModel? = null

    private lateinit var mTravelAdapter: BaseAdapter<ScenicSpotData>

    /**
     * This same list object is given to the adapter once, so it is changed in place with clear and
     * addAll and is never reassigned.
     */
    private val mScenicSpotList: ArrayList<ScenicSpotData> by lazy { ArrayList<ScenicSpotData>() }

    override fun bindLayout(): Int {
        return R.layout.activity_scenic_spot_item_display
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(ScenicSpotItemDisplayViewModel::class.java)
        mModel?.mResponses?.observe(this, Observer {
            it?.apply {
                // Each emission replaces the whole contents, so load-more pages only appear if the
                // emitted list already holds them.
                mScenicSpotList.clear()
                mScenicSpotList.addAll(this)
                // An empty result still clears the list and notifies the adapter; the toast is
                // shown on top of that.
                if (mScenicSpotList.size == 0) {
                    ToastUtils.showTextToas()
                }

                mTravelAdapter.notifyDataSetChanged()
            }
        })

        initToolbar()
        initAdapter()
        initSmartRefreshLayout()
        menu_tv_region.text = CityInfoConst.getLocationCity()
        // The view model keeps this city so that onRestart can compare it with the current
        // location.
        mModel?.city = CityInfoConst.getLocationCity()
        mModel?.query(this)
    }

    override fun initViewListener() {
        menu_tv_condition.click {
            val mLabelList = ArrayList<String>()
            mLabelList.add("全部景区 ")
            mLabelList.add("热门景区 ")
            // The label text the user picks becomes both the model's type and the button text, so
            // the label strings, including their trailing spaces, are the query values.
            ScenicSpotMenuUtils.newInstance(this, ll_isHide_conditionList, 100, mLabelList, menu_tv_condition.text.toString()).toggle {
                mModel?.type = it
                mModel?.query(this)
                menu_tv_condition.text = it
                setTextColor(menu_tv_condition, R.color.condition_item_selection_cr)
            }
        }

        menu_tv_region.click {
            startActivity<CityPickerActivity>()
        }

    }

    override fun detachEvent() {
    }


    private fun initAdapter() {
        rv_scenicSpot.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mTravelAdapter = BaseAdapter(R.layout.item_scenic_spot_display, mScenicSpotList) { view, item, _ ->
            view.item_iv_coverChart.loadImageFromUrl(item.photourl)
            view.item_tv_name.text = item.name
            view.item_tv_address.text = "  " + item.address
            view.item_tv_time.text = "  开放时间：" + item.opentime
            view.item_tv_distance.text = MapUtils.calculateLineDistance(item.lat , item.lng)
            view.item_tv_browse.text = item.count.toString()
            // For a grade of 3 the loop builds "AAA". A grade of 0 or less makes an empty range
            // and gives an empty string. A null grade leaves the level text unchanged.
            item.qualitygrade?.apply {
                var aLevel = ""
                for (i in 1..this) {
                    aLevel += "A"
                }

                view.item_tv_level.text = aLevel
            }


            view.click {
                // The id is passed as a string and the type as the fixed value "1".
                startActivity<WebActivity>(
                        "WEB_ID_KEY" to item.id.toString(),
                        "WEB_TYPE_KEY" to "1")
            }
        }
        rv_scenicSpot.adapter = mTravelAdapter
    }

    private fun initToolbar() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "景区列表"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            // The screen is closed through AppManager rather than by calling finish directly.
            AppManager.getInstance().finishActivity(this)
        }
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The indicator closes after 2000 ms whether or not the query has returned.
                refreshLayout?.finishLoadMore(2000)
                mModel?.quseryMore(this@ScenicSpotItemDisplayActivity)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshlayout.finishRefresh(2000)
                mModel?.query(this@ScenicSpotItemDisplayActivity)
            }
        })
    }

    /**
     * This runs when the screen comes back to the front, for example after the city picker. It
     * reads the location city again and queries only if the city changed, so returning with the
     * same city sends no request.
     */
    override fun onRestart() {
        super.onRestart()
        mModel?.apply {
            val city = CityInfoConst.getLocationCity()
            if (this.city != city) {
                menu_tv_region.text = city
                this.city = city
                query(this@ScenicSpotItemDisplayActivity)
            }

        }

    }

}
