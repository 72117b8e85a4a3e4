/*
 * Keeps one trip as a flat list of rows for display and edits it before saving it back. query
 * loads the trip by id and turns each day into a header row, whose dayindex is the day's number,
 * followed by that day's stop rows. deleteTripNode and addDayTrip edit copies of that list and
 * publish them through mResponses. updateTrip groups the rows back into days and sends the trip.
 * It needs a successful query first, and returns without doing anything otherwise.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import com.lanvivia.travel.youyou.networke.bean.TripDayData
import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.networke.bean.TripNode1Data
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class TripDetailsItemDisplayViewModel : ViewModel() {

    /**
     * Flat row list shared with the UI. The getter creates the LiveData on first read, so a read
     * after onCleared nulls it gets a new empty one.
     */
    var mResponses: MutableLiveData<MutableList<TripNode1Data>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var mTag: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var id = ""
    /**
     * The last loaded trip. updateTrip copies it and replaces only its day list.
     */
    private var mTrip: TripListData? = null

    fun query(context: Context,isOpen:Boolean =true) {
        HttpUtil.getInstance().queryTripDetails(
            id, object : ProgressSubscriber<TripListData>(context, isOpen = isOpen) {
                override fun _onNext(retData: TripListData?) {
                    mTrip = retData
                    // For day 1 with stops A and B, and day 2 with stop C, this builds [day 1, A,
                    // B, day 2, C].
                    val list = ArrayList<TripNode1Data>()
                    retData?.tripDayList?.forEach {
                        val node1Data = TripNode1Data()
                        node1Data.id = it.id
                        node1Data.city = it.city
                        node1Data.dayindex = it.dayorder
                        list.add(node1Data)
                        it.tripNodeList?.let { it1 -> list.addAll(it1) }
                    }
                    mResponses?.value = list
                }

                override fun _onError(errorCode: Int, msg: String) {
                    PopupDialog.crateErrorDialog(context, msg).show()
                }
            })
    }

    /**
     * position is the index of a stop row and must be at least 1, because the row before it is
     * read. The cases below decide whether that row's day header is removed as well.
     */
    fun deleteTripNode(position: Int) {
        val list = mResponses?.value?.toMutableList()
        list?.let {
            val deleteData = it[position - 1]
            when {
                //前一项是节点，直接删除
                deleteData.dayindex == 0 -> list.removeAt(position)
                // Example: in [day 1, A, day 2, B], deleting A at position 1 finds day 1 before it
                // and day 2 after it. A and day 1 are both removed, leaving [day 2, B].
                deleteData.dayindex == 1 && position + 1 < it.size && it[position + 1].dayindex != 0 -> {
                    list.removeAt(position)
                    list.remove(deleteData)
                }
                //后一个不是0
                position + 1 < it.size && it[position + 1].dayindex != 0 -> {
                    list.removeAt(position)
                    list.remove(deleteData)
                }
                //一天中最后一个
                position == it.size - 1 -> {
                    list.removeAt(position)
                    list.remove(deleteData)
                }
                else -> {
                    // The preceding row is a header and more stops follow this one, so only this
                    // row is removed.
                    list.removeAt(position)
                }
            }
            // Renumbers the headers 1, 2, 3 in list order so the days stay consecutive after a day
            // is dropped. toMutableList copies only the list, so the same row objects are changed.
            var day = 1
            list.forEach {
                if (it.dayindex != 0) {
                    it.dayindex = day
                    day++
                }
            }
        }
        mResponses?.value = list
    }

    /**
     * Needs a loaded list, because the !! throws otherwise, and at least one node, whose city
     * names the new day.
     */
    fun addDayTrip(addNodeList: List<TripNodeData>) {
        val list = ArrayList<TripNode1Data>()
        list.addAll(mResponses?.value!!)
        var day =
            0

        // The last header's number wins. Headers 1, 2, 3 leave day at 3, so the new day is 4; with
        // no headers the new day is 1.
        list.forEach {
            if (it.dayindex != 0) day =
                it.dayindex!!
        }
        val node1Data = TripNode1Data()
        day += 1
        node1Data.city = addNodeList[0].city
        node1Data.dayindex = day
        list.add(node1Data)

        //新的一天之后追加节点，dayindex 为 0 表示节点
        addNodeList.forEach {
            val node2Data = TripNode1Data()
            node2Data.lat = it.lat
            node2Data.lng = it.lng
            node2Data.title = it.name
            node2Data.photourl = it.linkphoto
            node2Data.province = it.province
            node2Data.city = it.city
            node2Data.nodeAddress = it.linkadress
            node2Data.sourceid = it.linkid
            node2Data.sourcetype = it.linktype
            node2Data.suggesttime = it.limiTime
            node2Data.dayindex = 0
            list.add(node2Data)
        }
        mResponses?.value = list
    }

    fun updateData(it: List<TripNode1Data>?): List<TripNode1Data> {
        val list = ArrayList<TripNode1Data>()
        return list
    }

    /**
     * Stop rows before the first header have no day to join and are dropped.
     */
    fun updateTrip(context: Context) {
        val trip = mTrip?:return
        val newTrip = trip.copy()
        var tripDayData: TripDayData? = null
        val dayList = ArrayList<TripDayData>()
        //末尾加入标记节点，使最后一天也能被收集
        val tempData = TripNode1Data(dayindex = 3000)
        // The marker goes into the list held by mResponses in place, without notifying observers,
        // and is taken out again before the loop ends.
        mResponses?.value?.add(tempData)
        loop@ for (it in mResponses?.value!!) {
            when {
                it.dayindex == 0 -> tripDayData?.tripNodeList?.add(it)
                else -> {
                    // Every header closes the day collected so far, so the marker flushes the last
                    // day.
                    tripDayData?.let { it1 -> dayList.add(it1) }
                    when {
                        it.dayindex == 3000 -> {
                            mResponses?.value?.remove(tempData)
                            // Breaking right after remove means the loop's iterator is never
                            // advanced over the changed list.
                            break@loop
                        }
                        else -> {
                            tripDayData = TripDayData(
                                dayorder = 1
                            )
                            tripDayData?.id = it.id
                            tripDayData?.city = it.city
                            tripDayData?.dayorder = it.dayindex
                            tripDayData?.tripNodeList = ArrayList()
                        }
                    }
                }
            }
        }
        newTrip.tripDayList = dayList
        HttpUtil.getInstance().updateTrip(newTrip, object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
               mTag?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        })

    }

    /**
     * Drops the LiveData reference; the getter builds a new one if it is read again.
     */
    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
