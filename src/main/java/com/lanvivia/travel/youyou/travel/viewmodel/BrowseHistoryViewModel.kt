/*
 * Keeps a paged list of browse-history records in LiveData and loads it one page at a time through
 * HttpUtil.queryBrowseHistory. query restarts at page 1, replaces the list and records the
 * server's total. quseryMore asks for the next page only while the loaded count is below that
 * total, and appends the result. pageNum and total are shared by the two methods, so query must
 * run first: before it, total is 0 and quseryMore only shows the all-loaded toast.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast

import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.PopupDialog

/**
 * 浏览历史
 */
class BrowseHistoryViewModel : ViewModel() {

    //数据集合
    var mResponses: MutableLiveData<List<BrowseHistoryData>>? = null
        get() {
            // Created lazily on first read, so the getter never returns null even after the
            // property is set to null.
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    //分页参数
    private var pageNum = 0
    private var total = 0

    /**
     * 初始数据加载
     */
    fun query(context: Context, isOpen: Boolean = true) {
        // A refresh starts from page 1 again, and _onNext replaces the old list rather than
        // appending to it.
        pageNum = 1
        HttpUtil.getInstance().queryBrowseHistory(pageNum,
                object : ProgressSubscriber<PagingData<BrowseHistoryData>>(context, isOpen = isOpen) {
                    override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                        // A null response clears the list, and null entries from the server are
                        // dropped.
                        mResponses?.value = if (retData == null) null else retData.list?.filterNotNull()
                        // A missing total counts as 0, which stops quseryMore from paging further.
                        total = retData?.total ?: 0
                    }

                    override fun _onError(errorCode: Int, msg: String) {
                        PopupDialog.crateErrorDialog(context, msg).show()
                    }
                })
    }


    /**
     * 查询更多
     */
    fun quseryMore(context: Context) {
        // Example: with 20 records loaded and total 45, page 2 is requested; once 45 are loaded,
        // the toast is shown instead.
        if ((mResponses?.value?.size ?: 0) < total) {
            pageNum++
            HttpUtil.getInstance().queryBrowseHistory(pageNum, object : ProgressSubscriber<PagingData<BrowseHistoryData>>(context, isOpen = false) {
                override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                    // The old records and the new page are copied into a fresh list, so observers
                    // receive one combined list with nulls removed.
                    val list: ArrayList<BrowseHistoryData> = ArrayList()
                    mResponses?.value?.let { list.addAll(it) }
                    retData?.list?.let { list.addAll(it) }
                    mResponses?.value = list.filterNotNull()
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            })
        } else {
            Toast.makeText(context,"全部加载完毕",Toast.LENGTH_SHORT).show()
        }
    }
}
