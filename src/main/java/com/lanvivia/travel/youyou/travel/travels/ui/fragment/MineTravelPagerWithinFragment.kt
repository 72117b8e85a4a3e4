/*
 * A fragment that lists the user's travel notes in a pull-to-refresh list, filtered by a type
 * string passed in its arguments. initEvent gets MyTravelItemDisplayViewModel and observes its
 * mResponses; each emission replaces mTravelList and refreshes the adapter. Loads start from
 * net(), pull-to-refresh, load-more, and becoming visible again. Item buttons change a note's
 * public state or, after a confirm dialog, delete it, each passing the item index to the
 * ViewModel. initTravelAdapter must run before the observer first delivers data, because the
 * observer uses the lateinit mTravelAdapter.
 */
package com.lanvivia.travel.youyou.travel.travels.ui.fragment

import android.os.Bundle
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.MyTravelItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.fragment_mine_travel_pager_within.*
import kotlinx.android.synthetic.main.item_mine_travel.view.*
import org.jetbrains.anko.support.v4.startActivity

class MineTravelPagerWithinFragment : BaseFragment(){

    companion object {
        /**
         * Argument key for the type string; newInstance writes it and initEvent reads it back into
         * the ViewModel's ispublic.
         */
        private const val TYPE_KEY = "MineTravelPagerWithinFragment"

        @JvmStatic
        fun newInstance(typeStr: String) =
            MineTravelPagerWithinFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_KEY, typeStr)
                }
            }
    }

    private var mModel: MyTravelItemDisplayViewModel? = null
    private lateinit var mTravelAdapter: BaseAdapter<TravelsData>
    /**
     * The adapter holds this same list instance, so the observer changes it in place with clear
     * and addAll instead of assigning a new list.
     */
    private val mTravelList: ArrayList<TravelsData> by lazy { ArrayList<TravelsData>() }
    private lateinit var mPopupDialog: PopupDialog


    override fun bindLayout(): Int {
        return R.layout.fragment_mine_travel_pager_within
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(MyTravelItemDisplayViewModel::class.java)
        mModel?.mResponses?.observe(this, Observer{
            // A null emission is ignored, leaving the current list on screen.
            it?.let {
                mTravelList.clear()
                // Null entries are dropped, and the whole list is replaced rather than appended
                // to.
                mTravelList.addAll(it.filterNotNull())
                if (mTravelList.size == 0) ToastUtils.showTextToas()
                mTravelAdapter.notifyDataSetChanged()
            }
        })
        // Without an argument the filter falls back to "全部".
        mModel?.ispublic = arguments?.getString(TYPE_KEY) ?: "全部"


        initTravelAdapter()
        initSmartRefreshLayout()
    }

    override fun initViewListener() {
    }

    override fun detachEvent() {
    }

    override fun net() {
        context?.let { mModel?.query(it) }
    }

    private fun initTravelAdapter() {
        rv_mine_travel.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mTravelAdapter = BaseAdapter(R.layout.item_mine_travel, mTravelList, { view, data, index ->
            data.apply {
                view.item_iv_coverChart.loadRoundCornerImg(cover)
                view.item_tv_title.text = title
                view.item_tv_content.text = content

                // An ispublic of 0 shows only the release action and hides share and private; any
                // other value shows share and private and hides release.
                if (data.ispublic == 0) {
                    view.mShare.gone()
                    view.item_tv_release.visible()
                    view.item_tv_private.gone()
                } else {
                    view.mShare.visible()
                    view.item_tv_release.gone()
                    view.item_tv_private.visible()
                }

            }

            view.item_iv_deleteTravle.click { showDialog((data.id.toString()), index) }

            // Both toggle buttons send the item's current ispublic and its index; the ViewModel
            // call receives the current state along with the index.
            view.item_tv_private.click {
                context?.let {
                    mModel?.modifyTravelState(it, data.id.toString(), data.ispublic, index)
                }
            }

            view.item_tv_release.click {
                context?.let {
                    mModel?.modifyTravelState(it, data.id.toString(), data.ispublic, index)
                }

            }

            //打开游记详情页
            view.item_iv_coverChart.setOnClickListener {
                // Opens the detail page, passing the note id as a string along with a page type.
                startActivity<WebActivity>("WEB_ID_KEY" to data.id.toString(),
                    "WEB_TYPE_KEY" to "5") }
        })

        rv_mine_travel.adapter = mTravelAdapter
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(context))
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(context, "加载中…"))
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)//是否在加载完成时滚动列表显示新的内容
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // Ends the footer animation after 2000 ms, whether or not the request has
                // finished.
                refreshLayout?.finishLoadMore(2000)
                //获取下一页数据
                context?.let {
                    mModel?.quseryMore(it)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Same as load-more: the header closes on a 2000 ms timer, independent of the
                // query.
                refreshlayout.finishRefresh(2000)
                //请求数据
                context?.let {
                    mModel?.query(it)
                }
            }
        })
    }

    /**
     * A new dialog is built on every call and replaces mPopupDialog, which is why the cancel
     * listener reads the field.
     */
    fun showDialog(travelId: String, index: Int){
        mPopupDialog = PopupDialog.create(context, "提示：", "您要删除该条游记？",
        "删除", View.OnClickListener {
            // Delete calls deleteTravel with the note id and its list index; this listener does
            // not dismiss the dialog itself.
            mModel?.deleteTravel(context!!,travelId, index)}, "取消", View.OnClickListener {
            if (mPopupDialog.isShowing){
                mPopupDialog.dismiss()
            }
        }, true, true, false)

        mPopupDialog.show()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Re-queries only once the list already holds items, so the first load is left to net()
        // and the second argument is false.
        if (isVisibleToUser && mTravelList.size != 0) {
            mModel?.query(context!!, false)
        }
    }
}
