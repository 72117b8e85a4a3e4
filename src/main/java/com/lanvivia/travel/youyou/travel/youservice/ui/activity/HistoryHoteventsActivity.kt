/*
 * Shows a list of past events in a RecyclerView with pull-to-refresh and load-more. Data moves one
 * way. The screen asks ActivityItemDisplayViewModel to query, the view model publishes results
 * through mHistoryResponses, and the observer refills mActivityList and tells the adapter. The
 * first query in initViewListener uses mModel, so if initEvent has not yet assigned it, the safe
 * calls skip the query. Tapping a row opens WebActivity for that event.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.viewmodel.ActivityItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_history_hotevents.*
import kotlinx.android.synthetic.main.item_hotevents_list.view.*

import org.jetbrains.anko.startActivity

class HistoryHoteventsActivity : BaseActivity() {


    /**
     * Assigned in initEvent and nullable until then; every use goes through a safe call.
     */
    private var mModel: ActivityItemDisplayViewModel? = null

    /**
     * Given to the adapter as its items and refilled in place by the observer instead of being
     * replaced.
     */
    private val mActivityList: ArrayList<ActivityData> by lazy { ArrayList<ActivityData>() }

    /**
     * Assigned in initAdapter. The observer calls notifyDataSetChanged on it, so it must be set
     * before the first emission arrives, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var mActivityAdapter: BaseAdapter<ActivityData>

    override fun bindLayout(): Int = R.layout.activity_history_hotevents

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(ActivityItemDisplayViewModel::class.java)
        // Each non-null emission clears and refills the whole list, so a load-more result replaces
        // what was shown instead of appending. A null emission is ignored.
        mModel?.mHistoryResponses?.observe(this, Observer { data -> data?.let { mActivityList.clear(); mActivityList.addAll(it);mActivityAdapter.notifyDataSetChanged() } })
    }

    override fun initViewListener() {
        initToolbr()
        initAdapter()
        initSmartRefreshLayout()
        // The first page is requested only after the adapter and refresh layout are set up, so its
        // result has a view to land in.
        mModel?.queryHistory(this)
    }

    override fun detachEvent() {
    }

    private fun initAdapter() {
        rv_history_hotevents.layoutManager = LinearLayoutManager(this@HistoryHoteventsActivity, RecyclerView.VERTICAL, false)
        // The init lambda runs for each bound row and fills it from that row's ActivityData;
        // position is not used.
        mActivityAdapter = BaseAdapter(layoutResourceId = R.layout.item_hotevents_list,
                items = mActivityList,
                init = { itemView, data, position ->
                    itemView.mImage.loadImageFromUrl(data.photourl)
                    itemView.mTitle.text = data.title
                    itemView.item_tv_time.setText("  活动时间：${ data.creattime }")
                    itemView.item_tv_address.setText("  地址：${ data.address }")
                    itemView.item_tv_isFinish.text = data.status
                    itemView.click {
                        // The id and type are passed to WebActivity as String extras, with the id
                        // converted by toString.
                        startActivity<WebActivity>("WEB_ID_KEY" to data.id.toString(), "WEB_TYPE_KEY" to "4")
                    }
                })
        rv_history_hotevents.adapter = mActivityAdapter
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
        // The noMoreData argument sets the footer's text.
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(context = this, noMoreData = "加载中…"))
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // Ends the footer animation after a fixed 2000 ms delay, however long
                // queryMoreHistory takes to return.
                refreshLayout?.finishLoadMore(2000)
                mModel?.queryMoreHistory(this@HistoryHoteventsActivity)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Likewise stops the header after 2000 ms, independent of when queryHistory
                // finishes.
                refreshlayout.finishRefresh(2000)
                mModel?.queryHistory(this@HistoryHoteventsActivity)
            }

        })
    }

    private fun initToolbr() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "历史活动"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            // Closes through AppManager rather than calling finish() directly.
            AppManager.getInstance().finishActivity(this@HistoryHoteventsActivity)
        }
    }
}
