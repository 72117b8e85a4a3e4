/*
 * Builds a new trip from a list of place nodes and posts it to the server, and uploads a cover
 * image for that trip. uploadCoverImage stores the returned image URL both in mImageUrl for
 * observers and in photourl, which createTrip reads when it builds the request. The cover is
 * therefore only included if the upload has finished before createTrip is called. Server results
 * reach the UI through the lazily created LiveData fields, and failures show an error dialog.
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
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class TripPreservationViewModel : ViewModel() {

    /**
     * The getter creates the LiveData on first read and again whenever the field is null. Reads
     * therefore return an instance, even though the type is nullable.
     */
    var mImageUrl: MutableLiveData<String>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<String>()
            }
            return field
        }

    /**
     * Receives the string the server returns after a trip is created.
     */
    var id: MutableLiveData<String>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<String>()
            }
            return field
        }

    /**
     * Stays empty until an upload succeeds. createTrip sends whatever value this holds at the
     * moment it is called.
     */
    var photourl = ""

    fun createTrip(context: Context, title: String, memocontent: String, label: String, list: List<TripNodeData>) {
        val trip = TripListData(
                null,
                photourl,
                title, null,
                label, memocontent, null
        )

        // Every node is placed in this single day, so the request always carries exactly one
        // TripDayData.
        val tripDay = TripDayData(null, null, 1, null)
        val tripNodeList = arrayListOf<TripNode1Data>()
        // Copies each node into the request type and renames fields on the way, for example name
        // becomes title and linkid becomes sourceid.
        list.forEach { it ->
            val node = TripNode1Data()
            node.lat = it.lat
            node.lng = it.lng
            node.title = it.name

            node.photourl = it.linkphoto
            node.province = it.province
            node.city = it.city
            node.nodeAddress = it.linkadress
            node.sourceid = it.linkid
            node.sourcetype = it.linktype
            node.suggesttime = it.limiTime
            tripNodeList.add(node)
        }
        tripDay.tripNodeList = tripNodeList
        // With an empty list the day has no nodes and no city is assigned from the nodes.
        if (list.size != 0) {
            tripDay.city = list[0].city
        }
        val tripDayList = arrayListOf<TripDayData>()
        tripDayList.add(tripDay)
        trip.tripDayList = tripDayList
        val sub = object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                // A successful call with a null body shows an error dialog and leaves id
                // unchanged.
                if (retData == null) {
                    PopupDialog.crateErrorDialog(context, "返回信息为空！").show()
                } else {
                    id?.value = retData
                }
            }

            override fun _onError(errorCode: Int, msg: String) {

                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }

        HttpUtil.getInstance().createTrip(trip, sub)

    }

    fun uploadCoverImage(context: Context, filePath: String) {
        // The first lambda handles success and the trailing lambda handles failure. On failure the
        // error is logged and the user sees a generic dialog.
        HttpUtil.getInstance().imageUpload(filePath, { value: String ->
            mImageUrl?.value = value
            photourl = value
        }) { err: Throwable ->
            LogUtils.e(err.message.toString())
            PopupDialog.crateErrorDialog(context, "上传图片异常！").show()
        }
    }
}
