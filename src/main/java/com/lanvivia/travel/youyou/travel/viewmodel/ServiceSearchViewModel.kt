/*
 * Runs a paged keyword search for services and publishes the results through LiveData. search
 * restarts at page 1, replaces the list and records the server's total. searchMore then appends
 * the next page while the held list is shorter than that total. Both share pageNum, total and
 * mResponses, so search must succeed before searchMore can fetch anything.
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

class ServiceSearchViewModel:ViewModel() {

    private var pageNum = 0
    /**
     * The getter creates a LiveData whenever the field is null, so every read returns an instance.
     */
    var mResponses:MutableLiveData<List<BrowseHistoryData>>? = null
        get() {
            if(field==null)field = MutableLiveData()
            return field
        }
    private var  total = 0
    fun search(context: Context,search:String,isOpen:Boolean=true){
        pageNum = 1
        val subscriber = object :ProgressSubscriber<PagingData<BrowseHistoryData>>(context,null,isOpen){
            override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                mResponses?.value = retData?.list?.filterNotNull()
                // total is set only here, so later pages are measured against the count from the
                // first response.
                total = retData?.total?:0
            }
            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context,msg).show()
            }
        }
        HttpUtil.getInstance().serviceSearch(search,pageNum,subscriber)
    }
    fun searchMore(context: Context,search:String){
        val currentList = mResponses?.value
        // With total 25 and 20 items held, the next page is fetched. At 25 items, or while total
        // is still 0 because search never succeeded, only the toast is shown.
        if((currentList?.size?:0)<total){
            // The page number advances before the request and is rolled back if the request fails.
            pageNum++

            val subscriber = object :ProgressSubscriber<PagingData<BrowseHistoryData>>(context,null,false){
                override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                    val list = mutableListOf<BrowseHistoryData?>()
                    // The posted value is a new list holding the old items followed by the new
                    // page, with nulls dropped.
                    mResponses?.value?.let { list.addAll(it) }
                    retData?.list?.let { list.addAll(it) }
                    mResponses?.value = list.filterNotNull()
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context,msg).show()
                }
            }
            HttpUtil.getInstance().serviceSearch(search,pageNum,subscriber)
        }else{
            Toast.makeText(context,"全部加载完毕",Toast.LENGTH_SHORT).show()
        }
    }


}
