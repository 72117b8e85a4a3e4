/*
 * Loads two paged lists of activities, a current list filtered by city, type and order and a
 * history list, and publishes each through its own LiveData. The query methods reset to page one
 * and replace the list, while the more-loading methods fetch the next page and append it to the
 * items already held. Loading more stops once the held count reaches the total the server
 * reported, so a query must succeed first to set that total. Request errors open an error dialog.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast
import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import java.util.ArrayList

class ActivityItemDisplayViewModel : ViewModel() {

    // Created lazily on first access
    var mResponses: MutableLiveData<List<ActivityData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }


    /**
     * Same lazy getter as mResponses, so reading it always returns an object, even after the field
     * was set to null.
     */
    var mHistoryResponses: MutableLiveData<List<ActivityData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * Falls back to the fixed default city when MapUtils has no location or that location has no
     * city.
     */
    var city: String = MapUtils.mLocation?.city ?: "北京"
    var gmtype: String = ""
    var orderList: String = ""
    /**
     * Page last requested for the current list; pages start at 1 and query resets it to 1.
     */
    private var pageNum: Int = 0
    /**
     * Item count from the server; it stays 0 until a query succeeds, so quseryMore then only shows
     * the all-loaded toast.
     */
    private var total: Int = 0

    private var historyTotal: Int = 0
    private var historyPageNum: Int = 1


    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1

        HttpUtil.getInstance().queryActivityList(city, gmtype, orderList,
                pageNum, object : ProgressSubscriber<PagingData<ActivityData>>(context, isOpen = isOpen) {
            override fun _onNext(bean: PagingData<ActivityData>?) {
                mResponses?.value = bean?.list
                // A null bean or missing total gives 0, which makes later load-more calls report
                // that everything is loaded.
                total = bean?.total ?: 0
            }

            override fun _onError(code: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        })
    }


    fun quseryMore(context: Context) {
        // Example: 20 items held with total 45 requests the next page, while 45 of 45 shows the
        // all-loaded toast instead.
        val size = if (mResponses == null || mResponses?.value == null) 0 else mResponses?.value?.size
        if (size!! < total) {
            // The page is advanced before the request and rolled back if the request fails.
            pageNum++
            HttpUtil.getInstance().queryActivityList(city, gmtype, orderList,
                    pageNum, object : ProgressSubscriber<PagingData<ActivityData>>(context, isOpen = false) {
                override fun _onNext(response: PagingData<ActivityData>?) {
                    // Old and new items are copied into a new list and assigned, so observers
                    // receive a fresh value rather than a changed one.
                    val array = ArrayList<ActivityData>()
                    mResponses?.value?.let {
                        array.addAll(it)
                    }
                    response?.list?.let {
                        array.addAll(it)
                    }
                    mResponses?.value = array
                }

                override fun _onError(code: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            })
        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }


    fun queryHistory(context: Context, isOpen: Boolean = true) {
        historyPageNum = 1
        HttpUtil.getInstance().queryHistoryActivityList(historyPageNum,
                object : ProgressSubscriber<PagingData<ActivityData>>(context, isOpen = isOpen) {
                    override fun _onNext(bean: PagingData<ActivityData>?) {
                        mHistoryResponses?.value = bean?.list
                        historyTotal = bean?.total ?: 0
                    }

                    override fun _onError(code: Int, msg: String) {
                        PopupDialog.crateErrorDialog(context, msg).show()
                    }
                })
    }


    fun queryMoreHistory(context: Context) {
        val size = if (mHistoryResponses == null || mHistoryResponses?.value == null) 0 else mHistoryResponses?.value?.size
        // Unlike quseryMore, nothing is shown to the user once the history total is reached.
        if (size!! < historyTotal) {
            historyPageNum++

            HttpUtil.getInstance().queryHistoryActivityList(historyPageNum,
                    object : ProgressSubscriber<PagingData<ActivityData>>(context, isOpen = false) {
                override fun _onNext(response: PagingData<ActivityData>?) {
                    val array = ArrayList<ActivityData>()
                    mHistoryResponses?.value?.let {
                        array.addAll(it)
                    }
                    response?.list?.let {
                        array.addAll(it)
                    }
                    mHistoryResponses?.value = array
                }

                override fun _onError(code: Int, msg: String) {
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            })
        }
    }


    override fun onCleared() {
        super.onCleared()
        // If mResponses is read after this, its getter creates a new empty LiveData;
        // mHistoryResponses is left as it is.
        mResponses = null
    }


}
