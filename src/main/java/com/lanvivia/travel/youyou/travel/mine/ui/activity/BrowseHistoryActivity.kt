/*
 * Shows the user's browse history as a list that a view model fills. initEvent first subscribes to
 * the model's LiveData, then sets up the toolbar, the adapter and the pull-to-refresh layout, and
 * last asks the model for data. Each update replaces the contents of one shared list that the
 * adapter reads, and the adapter is then told to redraw. Pulling down calls query again, pulling
 * up calls quseryMore, and both indicators close after a fixed two seconds rather than when data
 * arrives.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.util.TimeUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.BrowseHistoryViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_browse_history.*
import kotlinx.android.synthetic.main.item_wholeitem.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BrowseHistoryActivity : BaseActivity() {

    override fun bindLayout(): Int  = R.layout.activity_browse_history

    override fun initEvent(savedInstanceState: Bundle?) {

        mModel= ViewModelProviders.of(this).get(BrowseHistoryViewModel::class.java)
        // A null emission leaves the list empty, so it takes the same toast branch as an empty
        // result.
        mModel?.mResponses?.observe(this, Observer {
            // Clearing and refilling keeps the same ArrayList instance the adapter was built with;
            // assigning a new list here would leave the adapter drawing stale rows.
            mHistoryList.clear()
            it?.let { it1 -> mHistoryList.addAll(it1) }
            if (mHistoryList.size ==0){
                 ToastUtils.showTextToas()
            }
            mHistorvAdapter?.notifyDataSetChanged()

        })

        initToolbr()
        initBrowseHistoryAdapter()
        initSmartRefreshLayout()
        // The request is sent last, after the adapter and the refresh layout exist.
        mModel?.query(this)

    }

    override fun initViewListener() {
    }

    override fun detachEvent() {
    }


    /**
     * This single instance is shared: the adapter renders it and the observer rewrites it in
     * place.
     */
    private val mHistoryList : ArrayList<BrowseHistoryData> by lazy {
        ArrayList<BrowseHistoryData>()
    }

    private var mHistorvAdapter: BaseAdapter<BrowseHistoryData>? =null
    private var mModel : BrowseHistoryViewModel? =null

    private fun initBrowseHistoryAdapter() {

        mRecy.layoutManager = LinearLayoutManager(BaseApplication.context, RecyclerView.VERTICAL, false)
        mHistorvAdapter = BaseAdapter(R.layout.item_wholeitem, mHistoryList) { view, item, postion ->

            view.mImage.loadRoundCornerImg(item.photourl)

            // The title is preferred when non-null; otherwise the name is shown.
            view.mTitle.text= item.title?.toString() ?: item.name
            view.mAddress.setText(item.address)


            // Type codes 1, 3, 4 and 5 get their own label; any other code, including a null type,
            // gets the catch-all label.
            when(item.favortiestype?.toInt()){
                1 ->{
                    view.mSign .text ="景区"
                }
                3 ->{
                    view.mSign .text ="特产"
                }
                4 ->{
                    view.mSign .text ="活动"
                }
                5 ->{
                    view.mSign .text ="游记"
                }else ->{
                view.mSign .text ="其他"
            }
            }

          val createTime = TimeUtils.string2Date(item.createtime.toString(),"yyyy-MM-dd HH:mm:ss")

            view.mTime.text = TimeUtils.getStandardDate(createTime)

            // Only the first entry of each day shows its time
            if(postion >0 && TimeUtils.isSameDay(TimeUtils.string2Long(item.createtime.toString(),"yyyy-MM-dd HH:mm:ss"),
                        TimeUtils.string2Long(mHistoryList[postion-1].createtime.toString(),"yyyy-MM-dd HH:mm:ss"))){
                // Only the previous row is compared, so this relies on the list already being
                // sorted by time; e.g. rows 0 and 1 on the same day show the time on row 0 and
                // hide it on row 1.
                view.mTime.gone()
            }else{
                // Rows are recycled, so a view hidden for an earlier item must be made visible
                // again here.
                view.mTime.visible()
            }

               // The type code passed to WebActivity is the same number as the item's type, sent
               // as a string; unknown types show a toast instead of navigating.
               view.click {
                   when(item.favortiestype?.toInt()){
                       1 -> {
                           startActivity<WebActivity>("WEB_ID_KEY" to item.id.toString() , "WEB_TYPE_KEY" to "1"  )
                       }
                       5 -> {
                              startActivity<WebActivity>("WEB_ID_KEY" to item.id.toString() , "WEB_TYPE_KEY" to "5"  )
                       }
                       3 -> {
                           startActivity<WebActivity>("WEB_ID_KEY" to item.id.toString() , "WEB_TYPE_KEY" to "3"  )
                       }
                       4 ->{
                           startActivity<WebActivity>("WEB_ID_KEY" to item.id.toString() , "WEB_TYPE_KEY" to "4"  )
                       }
                       else ->{
                            toast("数据格式异常！")
                       }
                   }
               }

        }

        mRecy.adapter = mHistorvAdapter




    }
    private fun initSmartRefreshLayout() {
        //下拉刷新
          mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
          mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))
          mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
          mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
          // Both callbacks end their animation after 2000 ms whether or not the model has
          // answered, and each reloads through the model, whose result reaches the list through
          // the observer.
          mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                refreshLayout?.finishLoadMore(2000)
                mModel?.quseryMore(this@BrowseHistoryActivity)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                refreshlayout.finishRefresh(2000)
                mModel?.query(this@BrowseHistoryActivity)
            }
        })


    }
    private fun initToolbr() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "浏览历史"

        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            // The back icon closes this screen through AppManager rather than by calling finish
            // directly.
            AppManager.getInstance().finishActivity(this)
        }

    }


}
