/*
 * Loads the user's collection list page by page for the selected type into LiveData that is
 * created on first access. query starts over at page one, replaces the list and stores the
 * server's total. quseryMore then appends further pages while fewer items are held than that
 * total, and otherwise shows a short toast. Null entries are filtered out of every list that is
 * published.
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

class MineCollectionViewModel : ViewModel() {
    /**
     * type is sent with every request. Changing it needs a fresh query, because only query resets
     * pageNum and total.
     */
    var type: String = "全部"
    private var mResponses: MutableLiveData<List<BrowseHistoryData>>? = null
    private var total: Int = 0
    private var pageNum = 0

    fun setMResponses(mResponses: MutableLiveData<List<BrowseHistoryData>>?) {
        this.mResponses = mResponses
    }

    fun getMResponses(): MutableLiveData<List<BrowseHistoryData>>? {
        if (mResponses == null) {
            mResponses = MutableLiveData()
        }
        return mResponses
    }

    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1
        val process = object : ProgressSubscriber<PagingData<BrowseHistoryData>>(context, isOpen = isOpen) {
            override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                // Replacing the value discards pages appended earlier.
                getMResponses()?.value = retData?.list?.filterNotNull()
                total = retData?.total ?: 0
            }

            override fun _onError(errorCode: Int, msg: String) {
                // The error dialog is shown whether or not isOpen is set.
                PopupDialog.crateErrorDialog(context, msg)
                        .show()
            }
        }
        HttpUtil.getInstance().queryCollection(type, pageNum, process)
    }

    fun quseryMore(context: Context) {
        val size = (getMResponses()?.value?.size ?: 0)
        // Example: with 20 items held and a total of 20, no request is made and the toast appears.
        // Since total starts at 0, a call before any successful query always takes the toast
        // branch.
        if (size < total) {
            pageNum++
            val process = object : ProgressSubscriber<PagingData<BrowseHistoryData>>(context, isOpen = false) {
                override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                    val arry = arrayListOf<BrowseHistoryData>()
                    getMResponses()?.value?.let { arry.addAll(it) }
                    retData?.list?.let { arry.addAll(it) }
                    // The merged list holds the current items followed by the new page, with nulls
                    // from either part removed.
                    getMResponses()?.value = arry.filterNotNull()
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg)
                            .show()
                }
            }
            HttpUtil.getInstance().queryCollection(type, pageNum, process)
        } else {
            Toast.makeText(
                context, "全部加载完毕", Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
