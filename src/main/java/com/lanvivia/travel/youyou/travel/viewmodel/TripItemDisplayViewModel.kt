/*
 * Loads the first page of trips for a chosen year into mResponses and can step the year back or
 * forward by one. It drops a trip from the shown list once the server confirms the trip was
 * deleted. year changes before each query, and shownYear records the last year that loaded so a
 * failed load can restore it.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.TimeUtils

class TripItemDisplayViewModel : ViewModel() {

    var mResponses: MutableLiveData<List<TripListData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * query resets this to 1 every time, so only the first page is requested.
     */
    private var pageNum = 0
    private var total = 0
    /**
     * Starts at the year from TimeUtils; the two step methods change it before loading.
     */
    var year = TimeUtils.getYear()
    // The year of the list shown last; a failed load puts year back to it.
    private var shownYear = year


    fun queryUpperYear(context: Context){
        year--
        query(context)

    }

    fun queryNextYear(context: Context){
        year++
        query(context)

    }


    fun query(context: Context, isOpen: Boolean =true) {
        pageNum = 1
        HttpUtil.getInstance().queryTrip(year.toString(), pageNum,
            object : ProgressSubscriber<PagingData<TripListData>>(context, isOpen = isOpen) {
                override fun _onNext(retData: PagingData<TripListData>?) {
                    mResponses?.value = retData?.list
                    total = retData?.total ?: 0
                    shownYear = year
                }

                override fun _onError(errorCode: Int, msg: String) {
                    // With isOpen false the failure shows no dialog, but year is still restored.
                    // Example: with year Y shown, a failed queryUpperYear sets year back from Y -
                    // 1 to Y, so the next step starts from the list on screen.
                    if (isOpen){
                        PopupDialog.crateErrorDialog(context, msg).show()
                    }
                    // A failed load goes back to the year still shown, whichever step came before.
                    year = shownYear
                }
            })
    }

    fun deleteTrip(context: Context, id: String) {
        HttpUtil.getInstance().deleteTrip(id, object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                // Works on a copy and removes every row with the deleted id before republishing
                // it. If nothing was loaded, the value stays null.
                val list = mResponses?.value?.toMutableList()
                val iterator = list?.iterator()
                while (iterator?.hasNext() == true) {
                    val data = iterator.next()
                    if (id == data.id) {
                        iterator.remove()
                    }
                }
                mResponses?.value = list
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
