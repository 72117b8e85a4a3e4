/*
 * Loads travel journals for a screen through HttpUtil and publishes them as LiveData: a paged main
 * list, a banner list and a shuffled label list. query or searchTravel resets pageNum and replaces
 * mResponses with the first page while storing the server's total. queryMore and searchTravelMore
 * then append further pages only while the loaded count is below that total. All these methods
 * share pageNum and total, so a first-page call must come before loading more. city is read once
 * at construction and filters the list, banner and label requests, while gmjournaltype and lable
 * are sent as further list filters.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast

import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog

import java.util.Collections

class TravelItemDisplayViewModel : ViewModel() {

    var city: String = ""
    var gmjournaltype: String = ""
    var lable: String = ""

    /**
     * The getter creates the LiveData on first read, so observers can subscribe before any
     * request; after the field is set to null, the next read makes a fresh empty instance.
     */
    var mResponses: MutableLiveData<List<TravelsData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
    var mBannerList: MutableLiveData<List<TravelsData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
    var lableList: MutableLiveData<List<LabelData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
    /**
     * pageNum is the last page requested; total is the item count the server last reported,
     * compared with the loaded count to decide whether more pages remain.
     */
    private var pageNum = 0
    private var total = 0

    init {
        val cityInfo = CityInfoConst.readCityInfo()
        // With no stored city info, city stays an empty string.
        city = cityInfo?.name ?: ""
    }

    /**
     * 查询第一页
     */
    fun query(context: Context,isOpen:Boolean=true) {
        // Labels are fetched only while lableList has no value yet, so repeated refreshes don't
        // reload them.
        if (lableList?.value==null)
            getLableData(context)
        pageNum = 1
        // isOpen goes to ProgressSubscriber and also gates the error dialog, so a call with isOpen
        // false shows no popup.
        val subscriber = object : ProgressSubscriber<PagingData<TravelsData>>(context, null,isOpen) {
            override fun _onError(errorCode: Int, msg: String) {
                if (isOpen)
                    PopupDialog.crateErrorDialog(context, msg).show()
            }

            override fun _onNext(retData: PagingData<TravelsData>?) {
                // Replaces rather than appends; a null list clears the value.
                mResponses?.value = retData?.list
                // A null response sets total to 0, which makes the next queryMore show the toast
                // instead of requesting.
                total = retData?.total ?: 0
            }

        }
        HttpUtil.getInstance().queryTravelList(pageNum, gmjournaltype, city, lable, subscriber)
    }

    /**
     * 查询更多
     */
    fun queryMore(context: Context) {
        // Example: 20 items loaded and total 45 requests page pageNum+1; with 45 of 45 it shows a
        // toast and sends nothing.
        if ((mResponses?.value?.size ?: 0) < total) {
            pageNum++
            val subscriber = object : ProgressSubscriber<PagingData<TravelsData>>(context, null, false) {
                override fun _onNext(retData: PagingData<TravelsData>?) {
                    // A new list of the old items plus the new page is built and assigned, so
                    // observers receive a new List instead of a mutated one.
                    val datas = ArrayList<TravelsData>()
                    mResponses?.value?.let { datas.addAll(it) }
                    retData?.list?.let { datas.addAll(it) }
                    mResponses?.value = datas
                    total = retData?.total ?: 0
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }

            }
            HttpUtil.getInstance().queryTravelList(pageNum, gmjournaltype, city, lable, subscriber)
        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }

    }

    private fun getLableData(context: Context) {
        val lableSubscriber = object : ProgressSubscriber<List<LabelData>>(context, null,false) {
            override fun _onError(errorCode: Int, msg: String) {
                LogUtils.e(errorCode.toString())
                LogUtils.e(msg)
            }

            override fun _onNext(retData: List<LabelData>?) {
                var labelSet = LinkedHashSet<LabelData>()
                // Each entry's lable is split on commas and empty pieces are skipped, so "a,,b"
                // yields a and b; the LinkedHashSet keeps one of any equal LabelData.
                retData?.filterNotNull()?.forEach { labelData ->
                    labelData.lable?.split(",")?.toList()?.forEach {
                        if (it.isNotEmpty())
                            labelSet.add(LabelData(lable = it, checked = false))
                    }
                }
                val labels = labelSet.filterNotNull().toMutableList()
                // The label order is randomised on every load.
                Collections.shuffle(labels)
                this@TravelItemDisplayViewModel.lableList?.value = labels.toList()
            }
        }
        HttpUtil.getInstance().queryLabel(city, lableSubscriber)
    }

    /**
     * 请求banner 数据
     */
    fun queryBannner(context: Context) {
        val subscriber = object : ProgressSubscriber<List<TravelsData>>(context, null,false) {

            override fun _onNext(retData: List<TravelsData>?) {
                // The raw response is published, null included; failures below are only logged.
                mBannerList?.value = retData

            }

            override fun _onError(errorCode: Int, msg: String) {
                LogUtils.e("banner", errorCode.toString())
                LogUtils.e("banner", msg)
            }

        }
        HttpUtil.getInstance().queryTravelBannner(city, subscriber)
    }

    /**
     * 搜索游记
     */
    fun searchTravel(context: Context,str: String,isOpen: Boolean = true) {
        // Search paging counts from 0, and searchTravelMore increments from here.
        pageNum = 0
        val subscriber = object : ProgressSubscriber<PagingData<TravelsData>>(context, null,isOpen) {
            override fun _onError(errorCode: Int, msg: String) {
                // Unlike query, this error dialog is shown whatever isOpen is.
                PopupDialog.crateErrorDialog(context, msg).show()
            }

            override fun _onNext(retData: PagingData<TravelsData>?) {
                mResponses?.value = retData?.list
                total = retData?.total ?: 0
            }

        }
        HttpUtil.getInstance().searchTravel(str, pageNum,subscriber)
    }

    /**
     * 搜索游记更多
     */
    fun searchTravelMore(context: Context, str: String){
        // This method uses the same mResponses and total as searchTravel, so it must follow a
        // searchTravel call to append the right results.
        if ((mResponses?.value?.size ?: 0) < total) {
            pageNum++
            val subscriber = object : ProgressSubscriber<PagingData<TravelsData>>(context, null, false) {
                override fun _onNext(retData: PagingData<TravelsData>?) {
                    val datas = ArrayList<TravelsData>()
                    mResponses?.value?.let { datas.addAll(it) }
                    retData?.list?.let { datas.addAll(it) }
                    mResponses?.value = datas
                    total = retData?.total ?: 0
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }

            }
            HttpUtil.getInstance().searchTravel(str,pageNum,subscriber)
        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the main list's LiveData when the ViewModel is cleared.
        mResponses = null
    }

}
