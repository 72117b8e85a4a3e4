/*
 * Loads the user's preselected trip nodes through HttpUtil, reshapes them into a grouped list and
 * publishes it in mResponses, and deletes selected entries. query passes the server list through
 * machiningData, which sorts by city pinyin and then province pinyin, and puts a type 0 header row
 * before each city's type 1 rows. deletePreselectionTrip rebuilds the local list from the value
 * that query last published, once the server confirms. Errors from either request are shown in a
 * PopupDialog.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.guide.citypicker.CharacterParser
import com.lanvivia.travel.youyou.travel.util.PopupDialog

import java.util.ArrayList
import java.util.Collections

class PreselectionTripViewModel : ViewModel() {
    /**
     * The getter creates the LiveData on first read, and again after onCleared sets it to null, so
     * each read returns a holder.
     */
    var mResponses: MutableLiveData<List<TripNodeData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }


    /**
     * isOpen is passed straight to ProgressSubscriber. Only a successful response replaces
     * mResponses, so an error leaves the previous list in place.
     */
    fun query(context: Context, isOpen: Boolean = true) {

        val process = object : ProgressSubscriber<List<TripNodeData>>(
            context,
            isOpen = isOpen
        ) {
            override fun _onNext(retData: List<TripNodeData>?) {
                mResponses?.value = machiningData(retData)
            }

            override fun _onError(errorCode: Int, msg: String) {
               PopupDialog.crateErrorDialog(context,msg).show()
            }
        }

        HttpUtil.getInstance().queryPreselectionTrip(process)
    }

    // Sorts by province and city pinyin, inserts a header row before each new city
    // and blanks the province where it repeats the previous row's.
    fun machiningData(list: List<TripNodeData>?): List<TripNodeData> {
        val mList: MutableList<TripNodeData> = mutableListOf()
        // A null input gives an empty list. The input list and its items are changed in place: the
        // list is sorted, and pinyin, type and province are overwritten.
        list?.run {
            forEach {
                it.pinyin = CharacterParser.getInstance().getSelling(it.city)
            }
            // Whole pinyin is compared. Collections.sort is stable, so the second sort by province
            // keeps the city order within each province, and every city stays in one run.
            Collections.sort(this, CityComparator())

            forEach {
                it.pinyin = CharacterParser.getInstance().getSelling(it.province)
            }

            Collections.sort(this, CityComparator())

            // Example, as (province, city): sorted rows A(P,X), B(P,X), C(P,Y), D(Q,Z) become
            // header(P,X), A, B, header(P,Y), C, header(Q,Z), D. A header is added only where the
            // city differs from the previous sorted row's.
            forEachIndexed { index, tripNodeData ->
                if (index == 0) {
                    mList.add(TripNodeData(type = 0, province = tripNodeData.province, city = tripNodeData.city))
                    tripNodeData.type = 1
                    mList.add(tripNodeData)
                } else {
                    if (get(index - 1).city != tripNodeData.city) {
                        mList.add(TripNodeData(type = 0, province = tripNodeData.province, city = tripNodeData.city))
                    }
                    tripNodeData.type = 1
                    mList.add(tripNodeData)
                }
            }

            // Walked from the end, so each row is compared with a previous row not yet blanked.
            for (index in mList.indices.reversed()) {
                val tripNodeData = mList[index]
                // Index 0 is never blanked. In the example only header(P,X) and header(Q,Z) keep a
                // province. Each data row follows a row with the same province, and header(P,Y)
                // follows B, which still holds P when it is compared.
                if (index > 0) {
                    val previous = mList[index - 1]
                    if (tripNodeData.province == previous.province){
                        tripNodeData.province = ""
                    }
                }
            }

        }

        return mList
    }

    private inner class CityComparator : Comparator<TripNodeData> {
        override fun compare(lhs: TripNodeData, rhs: TripNodeData): Int {
            // A null pinyin throws here.
            return lhs.pinyin!!.compareTo(rhs.pinyin!!)
        }
    }


    /**
     * The server receives ids, but rows are removed locally by their checked flag, not by those
     * ids.
     */
    fun deletePreselectionTrip( context: Context, ids: Array<String>) {
        val progress = object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                val arrayList = ArrayList<TripNodeData>()
                // The current list is copied rather than edited, so observers receive a new list.
                // The !! requires a list to have been published before the server answers.
                arrayList.addAll(mResponses?.value!!)
                val iterator = arrayList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.checked) {
                        iterator.remove()
                    }
                }

                mResponses?.value = arrayList
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context,msg).show()
            }
        }
        HttpUtil.getInstance().deletePreselectionTrip(ids, progress)

    }

    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }
}
