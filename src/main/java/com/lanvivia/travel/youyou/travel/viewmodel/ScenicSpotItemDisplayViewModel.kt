/*
 * Pages through scenic spots for one city and type and publishes the growing list in mResponses.
 * query starts again at page 1 and replaces the list. quseryMore appends the next page until the
 * loaded count reaches the total the server reported. pageNum and total carry state from one
 * request to the next, so quseryMore relies on a query having set total.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast

import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class ScenicSpotItemDisplayViewModel : ViewModel() {
    var mResponses: MutableLiveData<List<ScenicSpotData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * 城市
     */
    var city: String = ""
    /**
     * 类别
     */
    var type: String = ""

    /**
     * Zero until query runs; query sets it to 1, and each load of more advances it by one.
     */
    private var pageNum = 0

    /**
     * The item count from the latest response, or 0 when the response has none.
     */
    private var total = 0

    /**
     * The city comes from the saved city info, with a fixed default when no info or no name is
     * stored.
     */
    init {
        val info = CityInfoConst.readCityInfo()
        if (null == info) {
            city = "焦作";
        } else {
            city = info.name ?: "焦作";
        }
    }

    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1
        val process = object : ProgressSubscriber<PagingData<ScenicSpotData>>(context, isOpen = isOpen) {
            override fun _onNext(retData: PagingData<ScenicSpotData>?) {
                // Null entries are dropped. A response with no list publishes null.
                mResponses?.value = retData?.list?.filterNotNull()
                total = retData?.total ?: 0
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()

            }
        }
        HttpUtil.getInstance().queryScenicSpotList(city, type, pageNum, process)
    }

    fun quseryMore(context: Context) {
        // Example: with total 45 and 20 rows loaded, page 2 is requested; with 45 loaded the toast
        // is shown instead. Before any query both values are 0, so only the toast appears.
        val size = mResponses?.value?.size ?: 0
        if (size < total) {
            // pageNum is advanced before the request and rolled back if the request fails.
            pageNum++

            val process = object : ProgressSubscriber<PagingData<ScenicSpotData>>(context, isOpen = false) {
                override fun _onNext(retData: PagingData<ScenicSpotData>?) {
                    // The existing rows are copied first, so the new page lands after them in a
                    // new list.
                    val list = ArrayList<ScenicSpotData>()
                    mResponses?.value?.let {
                        list.addAll(it)
                    }
                    retData?.list?.let {
                        list.addAll(it)
                    }

                    mResponses?.value = list

                    total = retData?.total ?: 0
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            }
            HttpUtil.getInstance().queryScenicSpotList(city, type, pageNum, process)
        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
