/*
 * Shows a refreshable list of events for the located city, filtered by event type and sort order.
 * initEvent ties the view model's live result list to a local list that backs the RecyclerView
 * adapter, then sets up the toolbar, adapter and refresh layout, and runs the first query. The
 * filter menus, pull-to-refresh, load-more and a changed city on return all write fields on the
 * shared view model and then call query or quseryMore. Every non-null emission replaces the whole
 * displayed list.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.lanvivia.travel.youyou.networke.bean.ActivityData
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
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.ActivityItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_hotevents.*
import kotlinx.android.synthetic.main.activity_hotevents.view.*
import kotlinx.android.synthetic.main.item_hotevents_list.view.*
import org.jetbrains.anko.startActivity

class HoteventsActivity : BaseActivity() {
    /**
     * Assigned in initHotEventsAdapter. The observer dereferences it, so it has to be set before
     * the first result is delivered.
     */
    private lateinit var mActivityAdapter: BaseAdapter<ActivityData>

    /**
     * 活动集合
     */
    private val mActivityList by lazy { ArrayList<ActivityData>() }

    var mModel: ActivityItemDisplayViewModel? = null
    override fun bindLayout(): Int {
        return R.layout.activity_hotevents
    }

    override fun initEvent(savedInstanceState: Bundle?) {

        mModel = ViewModelProviders.of(this).get(ActivityItemDisplayViewModel::class.java)
        mModel?.mResponses?.observe(this, Observer {
            if (it == null) return@Observer
            // The adapter holds this same list instance, so it is refilled in place rather than
            // replaced. A null emission returns early and leaves the current rows untouched, while
            // an empty list clears them and shows a toast.
            mActivityList.clear()
            mActivityList.addAll(it)
            if (mActivityList.size == 0) ToastUtils.showTextToas()
            mActivityAdapter.notifyDataSetChanged()

        })
        initToolbr()
        initHotEventsAdapter()
        initSmartRefreshLayout()
        // The city is stored on the model so that onRestart can compare it with the located city
        // and reload only when it changed.
        mModel?.city = CityInfoConst.getLocationCity()
        mCity_selector.text = mModel?.city
        mModel?.query(this)
    }

    override fun initViewListener() {

        //        选择活动类型
        mActivity_type.click {

            val mLabelList = ArrayList<String>()
            mLabelList.add("全部 ")
            mLabelList.add("演出 ")
            mLabelList.add("互动 ")
            mLabelList.add("展览 ")

            // The current button text is passed in as the selected entry. The picked value is
            // written both to the model's gmtype and to the button, so the label and the filter
            // used by query stay in step.
            ScenicSpotMenuUtils.newInstance(this@HoteventsActivity, mType_conditionList, 170, mLabelList, mActivity_type.text.toString()).toggle {
                mModel?.gmtype = it
                mActivity_type.text = it
                setTextColor(mActivity_type, R.color.condition_item_selection_cr)
                mModel?.query(this@HoteventsActivity)
            }
        }

        //        活动排序
        mRecommendation_sorting.click {

            val mLabelList = ArrayList<String>()
            mLabelList.add("最快举办 ")
            mLabelList.add("最新发布 ")

            ScenicSpotMenuUtils.newInstance(this@HoteventsActivity, mType_conditionList, 100, mLabelList, mRecommendation_sorting.text.toString()).toggle {
                // Sorting works like the type filter: the picked value becomes orderList and the
                // button text, and the list is queried again.
                mModel?.orderList = it
                mRecommendation_sorting.text = it
                setTextColor(mRecommendation_sorting, R.color.condition_item_selection_cr)
                mModel?.query(this@HoteventsActivity)
            }
        }

        //        切换城市
        mCity_selector.click {
            // No result is read back from the picker; onRestart notices a different located city
            // and reloads.
            startActivity<CityPickerActivity>()
        }
    }

    override fun detachEvent() {
    }

    /**
     * 热门活动适配器
     */
    private fun initHotEventsAdapter() {
        mRecy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each row shows the event's image, title, time, address and status. Tapping a row opens
        // WebActivity with the event id as a string and the fixed type value "4".
        mActivityAdapter = BaseAdapter(R.layout.item_hotevents_list, mActivityList) { item, data, _ ->
            data.let {
//                图片
                item.mImage.loadImageFromUrl(it.photourl)
//                标题
                item.mTitle.text = it.title
//                活动时间
                item.item_tv_time.text = "  活动时间：" + it.creattime
//                活动地址
                item.item_tv_address.text = "  地址：" + it.address
//                活动状态
                item.item_tv_isFinish.text = it.status
                item.click {
                    //            跳转到WebActivity
                    startActivity<WebActivity>("WEB_ID_KEY" to data.id.toString(), "WEB_TYPE_KEY" to "4")
                }
            }
        }
        mRecy.adapter = mActivityAdapter
    }

    /**
     * 初始化上啦刷新的逻辑
     */
    private fun initSmartRefreshLayout() {
        //设置自定义 Header
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
        //设置自定义 Footer
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The footer closes after 2000 ms whether or not quseryMore has answered. Because
                // the observer replaces the list, earlier pages stay visible only if the emitted
                // list still contains them.
                refreshLayout?.finishLoadMore(2000)
                mModel?.quseryMore(this@HoteventsActivity)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh reruns query with the current city, type and order, and closes the
                // header after 2000 ms on the same timer basis.
                refreshlayout.finishRefresh(2000)
                mModel?.query(this@HoteventsActivity)
            }

        })
    }

    private fun initToolbr() {
        mToolbr.toolbar_tv_title.text = "热门活动"
        mToolbr.toolbar_iv_complete.text = "历史活动"
//        返回键
        mToolbr.toolbar_iv_break.click {
            // The screen is closed through AppManager rather than by calling finish directly.
            AppManager.getInstance().finishActivity(this)
        }

        //历史活动
        mToolbr.toolbar_iv_complete.click {
            startActivity<HistoryHoteventsActivity>()
        }
    }

    override fun onRestart() {
        super.onRestart()
        val city = CityInfoConst.getLocationCity()
        mModel?.let {
            // The list is reloaded only when the located city differs from the model's. Returning
            // from WebActivity or the history screen with the same city keeps the current rows. If
            // the model holds city A and the picker set B, then the label and model become B and
            // query runs.
            if (it.city != city) {
                //切换城市请求数据
                mCity_selector.text = city
                it.city = city
                it.query(this)
            }

        }

    }
}
