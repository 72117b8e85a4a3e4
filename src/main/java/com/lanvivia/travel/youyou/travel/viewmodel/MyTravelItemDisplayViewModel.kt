/*
 * Keeps the signed-in user's paged travel list in one LiveData that a screen observes. query
 * resets to page 1 and replaces the list. quseryMore fetches the next page and appends it, but
 * only while fewer items are loaded than the server's last total. deleteTravel and
 * modifyTravelState change the loaded list in place once the server answers. All four share
 * pageNum, total and the ispublic filter through HttpUtil callbacks. Because total starts at 0,
 * quseryMore only shows the "all loaded" toast until query has filled it in.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.ToastUtils

class MyTravelItemDisplayViewModel : ViewModel() {

    /**
     * The getter creates the LiveData on first read, so the safe calls below reach a live object
     * even after onCleared has set the field to null.
     */
    var mResponses: MutableLiveData<MutableList<TravelsData?>?>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * Item count the server reported in its last response; quseryMore compares it with the loaded
     * size to decide whether another page exists.
     */
    private var total = 0
    private var pageNum = 0

    /**
     * Filter value sent with every list request; modifyTravelState compares it with "公开" and "私密"
     * to decide whether a changed item drops out of the list.
     */
    var ispublic = "全部"

    /**
     * Read once when the view model is built; with no user info the safe call gives null, and
     * toString turns it into the text "null".
     */
    var userId = UserInfoConst.userInfo?.id.toString()

    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1
        // isOpen is passed to the subscriber and also gates the error dialog, so a call with
        // isOpen false fails silently.
        HttpUtil.getInstance().queryMyTravelList(pageNum,ispublic,userId,object : ProgressSubscriber<PagingData<TravelsData>?>(context, isOpen = isOpen) {
            override fun _onError(errorCode: Int, msg: String) {
                if (isOpen) {
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            }

            override fun _onNext(retData: PagingData<TravelsData>?) {
                // Replaces the whole list rather than merging, and resets total, so a refresh
                // starts paging over from this first page.
                mResponses?.value = retData?.list as MutableList<TravelsData?>?
                total = retData?.total ?: 0
            }
        })

    }

    fun quseryMore(context: Context) {
        // Example: with 20 items loaded and a total of 45, page 2 is requested; once 45 of 45 are
        // loaded, only the toast appears.
        if ((mResponses?.value?.size ?: 0) < total) {
            pageNum++
            HttpUtil.getInstance().queryMyTravelList(pageNum,ispublic,userId,object : ProgressSubscriber<PagingData<TravelsData>?>(context, isOpen = false) {

                override fun _onError(errorCode: Int, msg: String) {
                    // The failed page is asked for again by the next load.
                    pageNum--
                    PopupDialog.crateErrorDialog(context, msg).show()
                }

                override fun _onNext(retData: PagingData<TravelsData>?) {
                    // An empty page only shows a toast and returns. The list and total stay as
                    // they were, and pageNum stays advanced.
                    if (retData?.list?.size == 0){
                        return ToastUtils.showTextToas("返回数据为空")
                    }
                    // Old items plus the new page are copied into a fresh list, so observers
                    // receive a new list object rather than a mutated one.
                    val sourceData = mutableListOf<TravelsData?>()
                    if (mResponses?.value != null) {
                        sourceData.addAll(mResponses?.value!!)
                    }
                    if(retData?.list!=null)
                        sourceData.addAll(retData?.list!!)
                    mResponses?.value = sourceData
                    total = retData?.total ?: 0
                }
            })

        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }


    /**
     * position indexes the currently loaded list. The row is removed only when the server replies
     * with exactly "删除成功"; any other reply is shown as an error.
     */
    fun deleteTravel(context: Context,travelId:String,position:Int) {
        HttpUtil.getInstance().deleteTravel(travelId,object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {

                if ("删除成功" == retData){
                    mResponses?.value?.removeAt(position)

                    // reassign through null so observers are notified of the changed list
                    var data=mResponses?.value
                    mResponses?.value=null
                    mResponses?.value = data
                }else {
                    PopupDialog.crateErrorDialog(context, retData.toString()).show()
                }

            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }

        })
    }

    /**
     * tag 1 sets the item's ispublic to 0, and any other tag sets it to 1; absolutePosition
     * indexes the loaded list.
     */
    fun modifyTravelState(context: Context, travelId: String, tag:Int,absolutePosition:Int) {
        HttpUtil.getInstance().modifyTravelState(travelId,tag,object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                if (tag==1){
                    mResponses?.value?.get(absolutePosition)?.ispublic = 0
                }else{
                    mResponses?.value?.get(absolutePosition)?.ispublic = 1
                }

                val sourceData = mutableListOf<TravelsData?>()
                if (mResponses?.value != null) {

                    // under a public/private filter the changed item no longer belongs to the list
                    when(ispublic){
                        "公开"->{
                            mResponses?.value?.removeAt(absolutePosition)
                        }
                        "私密"->{
                            mResponses?.value?.removeAt(absolutePosition)
                        }

                    }
                    // Under any filter other than the two matched above, the item stays and only
                    // its flag changes; copying gives observers a new list object.
                    sourceData.addAll(mResponses?.value!!)
                }



                // If the list was null, observers receive an empty list here.
                mResponses?.value = sourceData


            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }

        })

    }
}
