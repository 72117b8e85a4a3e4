/*
 * Loads a paged list of specialty items filtered by city and type and publishes it through
 * LiveData. query resets to page 1 and replaces the list. quseryMore appends further pages while
 * the held list is shorter than the server's total, which every response refreshes. city and type
 * are read on each request, so set them before calling query.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast

import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.SpecialtyData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class SpecialtyItemDisplayViewModel:ViewModel() {
    private var pageNum = 0
    /**
     * The getter creates a LiveData whenever the field is null, so the next read after onCleared
     * yields a new, empty instance.
     */
    var mResponses:MutableLiveData<List<SpecialtyData>>? = null
        get() {
            if(field==null)field = MutableLiveData()
            return field
        }
    private var  total = 0

    /**
     * city starts from the stored city info's name and falls back to a fixed default name when
     * none is stored.
     */
    var city = CityInfoConst.readCityInfo()?.name?:"北京"
    var type = ""

    fun query(context: Context, isOpen:Boolean=true){
        pageNum = 1
        val subscriber = object :ProgressSubscriber<PagingData<SpecialtyData>>(context,null,isOpen){
            override fun _onNext(retData: PagingData<SpecialtyData>?) {
                // Unlike the service search, this list is published without removing null entries.
                mResponses?.value = retData?.list
                total = retData?.total?:0
            }
            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context,msg).show()
            }
        }

        HttpUtil.getInstance().querySpecialtyList(pageNum, city,type,subscriber)
    }
    fun quseryMore(context: Context){
        val currentList = mResponses?.value
        // With total 30 and 20 items held, page 2 or later is requested. With 30 held, or with
        // total still 0, only the toast is shown.
        if((currentList?.size?:0)<total){
            pageNum++

            val subscriber = object :ProgressSubscriber<PagingData<SpecialtyData>>(context,null,false){
                override fun _onNext(retData: PagingData<SpecialtyData>?) {
                    val list = ArrayList<SpecialtyData>()
                    mResponses?.value?.let { list.addAll(it) }
                    retData?.list?.let { list.addAll(it) }
                    mResponses?.value = list
                    // total is refreshed from every appended page, so a changed server count moves
                    // the point where loading stops.
                    total = retData?.total?:0
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context,msg).show()
                }
            }
            HttpUtil.getInstance().querySpecialtyList(pageNum, city,type,subscriber)
        }else{
            Toast.makeText(context,"全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
