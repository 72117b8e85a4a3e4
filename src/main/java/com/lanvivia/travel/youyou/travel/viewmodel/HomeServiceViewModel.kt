/*
 * Keeps the state for a home services list and a banner list, each exposed as LiveData that is
 * created on first access. query starts over at page one, replaces the list with the first page
 * and stores the total the server reports. quseryMore appends the next page only while fewer items
 * are held than that total, so a query must succeed before any more pages load. Both requests send
 * the current city, type and last known map location. queryCover loads the banner list on its own,
 * fetching page one of scenic spots for the city.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.HomeServiceData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog

/**
 * 首页服务
 */
class HomeServiceViewModel : ViewModel() {
    /**
     * city starts from the saved city info and falls back to a fixed default name when none is
     * stored. Callers may change it before querying.
     */
    var city: String = CityInfoConst.readCityInfo()?.name ?: "北京"
    var type: String = ""
    private var mResponses: MutableLiveData<List<HomeServiceData>>? = null
    /**
     * pageNum is the last page requested: query sets it to 1 and quseryMore raises it before each
     * request.
     */
    private var pageNum = 0
    /**
     * total is the item count from the last first-page load. It stays 0 until then, so quseryMore
     * sends nothing before a query succeeds.
     */
    private var total = 0
    private var mBannerList: MutableLiveData<List<ScenicSpotData>>? = null

    fun setMResponses(mResponses: MutableLiveData<List<HomeServiceData>>?) {
        this.mResponses = mResponses
    }

    fun setMBannerList(mBannerList: MutableLiveData<List<ScenicSpotData>>?) {
        this.mBannerList = mBannerList
    }

    fun getMResponses(): MutableLiveData<List<HomeServiceData>>? {
        if (mResponses == null) {
            mResponses = MutableLiveData()
        }
        return mResponses
    }

    fun getMBannerList(): MutableLiveData<List<ScenicSpotData>>? {
        if (mBannerList == null) mBannerList = MutableLiveData()
        return mBannerList
    }

    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1
        val process = object : ProgressSubscriber<PagingData<HomeServiceData>>(context, isOpen = isOpen) {
            override fun _onNext(retData: PagingData<HomeServiceData>?) {
                // Replaces the whole list, so a refresh drops any pages appended earlier.
                getMResponses()?.value = retData?.list
                total = retData?.total ?: 0
            }

            override fun _onError(errorCode: Int, msg: String) {
                if(isOpen){
                    PopupDialog.crateErrorDialog(context, msg)
                            .show()
                }
            }
        }
        // Longitude and latitude are sent as null while no location has been recorded.
        HttpUtil.getInstance().queryService(city, type, MapUtils.mLocation?.longitude, MapUtils.mLocation?.latitude, pageNum, process)
    }

    fun quseryMore(context: Context) {
        val size = (getMResponses()?.value?.size ?: 0)
        // Example: with 10 items held and a total of 25, page 2 is requested. With 25 of 25, the
        // call does nothing.
        if (size < total) {
            pageNum++
            val process = object : ProgressSubscriber<PagingData<HomeServiceData>>(context, isOpen = false) {
                override fun _onNext(retData: PagingData<HomeServiceData>?) {
                    // Builds a new list from the held items plus the new page and publishes it as
                    // a fresh value rather than changing the current list in place.
                    val arry = arrayListOf<HomeServiceData>()
                    getMResponses()?.value?.let { arry.addAll(it) }
                    retData?.list?.let { arry.addAll(it) }
                    getMResponses()?.value = arry
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg)
                            .show()
                }
            }
            HttpUtil.getInstance().queryService(city, type, MapUtils.mLocation?.longitude, MapUtils.mLocation?.latitude, pageNum, process)
        }
    }

    fun queryCover(context: Context) {
        val process = object : ProgressSubscriber<PagingData<ScenicSpotData>>(context, isOpen = false) {
            override fun _onNext(retData: PagingData<ScenicSpotData>?) {
                // Null entries are dropped before the banner list is published.
                getMBannerList()?.value = retData?.list?.filterNotNull()
            }

            override fun _onError(errorCode: Int, msg: String) {
                LogUtils.e("错误码" + errorCode)
                LogUtils.e("错误信息" + msg)
            }
        }
        HttpUtil.getInstance().queryScenicSpotList(city, "热门景区", 1, process)
    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
