/*
 * Holds the travel being edited as LiveData and builds it from picked files, one travel node per
 * file, sorted by time and numbered by day. Adding, deleting and replacing images change the node
 * list in place and then call refreshData, which sets a fresh EditingTravelData copy so observers
 * get a new value. firstReceive must run first: until a value is set, addDayData,
 * updateTravelNodeImage and uploadTravel change or send no data. uploadTravel posts the current
 * value and sets mPublish to true on success.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.EditingTravelData
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.TravelNodeData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.TimeUtils

import java.util.Collections
import java.util.Comparator

class EditingTravelViewModel : ViewModel(){

    /**
     * The getter creates the LiveData on first read, so it returns non-null even after null is
     * assigned; only its value can be null.
     */
    var mEditingTravelData:MutableLiveData<EditingTravelData>? = null
    get() {
        if (field == null){
            field = MutableLiveData()
        }
        return field
    }

    /**
     * Set to true only by a successful uploadTravel.
     */
    var mPublish:MutableLiveData<Boolean>? = null
    get() {
        if (field == null){
            field = MutableLiveData()
        }
        return field
    }

    /**
     * Replaces any existing node list instead of appending to it.
     */
    fun firstReceive(fileInfoList: List<FileInfo>) {
        if (mEditingTravelData?.value == null){
            mEditingTravelData?.value = EditingTravelData()
        }
        mEditingTravelData?.value?.apply {
            travelNodeList = generatingTravelNodeData(fileInfoList)
        }
    }

    /**
     * The whole list is re-sorted after appending, so new nodes fall between old ones by time and
     * every day number is recomputed.
     */
    fun addDayData(fileInfoList: List<FileInfo>) {
        mEditingTravelData?.value?.apply {
            travelNodeList?.apply {
                addAll(generatingTravelNodeData(fileInfoList))
                updateTravelNodeData(this)
            }
        }
    }

    /**
     * Errors show a dialog with the message from the subscriber.
     */
    fun uploadTravel(context: Context,isOpen:Boolean = true){

        val process = object: ProgressSubscriber<String>(context, null, isOpen){
            override fun _onNext(retData: String?) {
                mPublish?.apply { value = true }
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context,msg).show()
            }
        }

        mEditingTravelData?.value?.apply {
            HttpUtil.getInstance().uploadTravel(this,process)
        }

    }

    /**
     * Each node gets a one-image list holding the same FileInfo object, so netPath values filled
     * in later by the upload callback are seen through the nodes.
     */
    fun generatingTravelNodeData(fileInfoList: List<FileInfo>): MutableList<TravelNodeData> {

        uploadFileInfoList(fileInfoList)

        val nodes = mutableListOf<TravelNodeData>()

        fileInfoList.forEach {
            val nodeData = TravelNodeData(fileInfoList = mutableListOf<FileInfo>()).apply {
                province = it.province
                city = it.city
                district = it.district
                street = it.street
                address = it.address
                lat = it.lat
                lng = it.lng
                participationTime = it.createTime
                this.fileInfoList?.apply { add(it) }
            }
            nodes.add(nodeData)
        }

        dataTimeSort(nodes)

        return nodes
    }

    /**
     * index must exist in the node list, and fileInfoList must be non-empty because its first
     * entry is read.
     */
    fun updateTravelNodeImage(index:Int,fileInfoList: List<FileInfo>) {

        uploadFileInfoList(fileInfoList)

        mEditingTravelData?.value?.apply {
            travelNodeList?.apply {
                this[index]?.apply {
                    val node = this
                    this.fileInfoList?.apply {
                        clear()
                        addAll(fileInfoList)
                        // the node takes its location and time from the first image
                        this[0].run {
                            node.province = province
                            node.city = city
                            node.district = district
                            node.street = street
                            node.address = address
                            node.lat = lat
                            node.lng = lng
                            node.participationTime = createTime
                        }
                    }
                    refreshData()
                }
            }
        }
    }

    /**
     * Removing a node re-sorts and renumbers, so later days shift down by one when a whole day
     * disappears.
     */
    fun deleteTravelNodeData(i:Int) {
        mEditingTravelData?.value?.apply {
            travelNodeList?.apply {
                removeAt(i)
                updateTravelNodeData(this)
            }
        }
    }

    fun deleteTravelNodeImage(i: Int,deletedList:List<FileInfo>) {
        // Returns quietly when there is no data, no node list or no image list at i.
        val images = mEditingTravelData?.value?.travelNodeList?.get(i)?.fileInfoList ?: return
        deletedList.forEach { deleted->
            val iterator = images.iterator()
            iterator.forEach {
                if (it.path == deleted.path){
                    iterator.remove()
                }
            }
        }
        // A node left with no images is removed entirely, which also renumbers the days.
        if (images.size == 0){
            deleteTravelNodeData(i)
        }else{
            refreshData()
        }
    }

    /**
     * The list passed in is usually the one already held; assigning it and calling refreshData
     * publishes the change.
     */
    fun updateTravelNodeData(travelNodeList: MutableList<TravelNodeData>) {
        dataTimeSort(travelNodeList)
        mEditingTravelData?.value?.travelNodeList = travelNodeList
        refreshData()
    }

    // sorts by time and numbers the days; nodes on the same day as the previous one get day 0
    fun dataTimeSort(travelNodeList: MutableList<TravelNodeData>) {
        Collections.sort(travelNodeList, Comparator<TravelNodeData> { o1, o2 ->
            val dt1 = TimeUtils.long2Date(o1.participationTime,"yyyy-MM-dd HH:mm:ss")!!
            dt1.compareTo(TimeUtils.long2Date(o2.participationTime,"yyyy-MM-dd HH:mm:ss"))
        })

        // Example: nodes at Mon 09:00, Mon 15:00 and Tue 10:00 get days 1, 0 and 2.
        var day = 1
        travelNodeList.forEachIndexed { index, travelNodeData ->
            if (index == 0) {
                travelNodeData.day = day
            }else{
                if (TimeUtils.isSameDay(travelNodeList[index - 1].participationTime, travelNodeData.participationTime)){
                    travelNodeData.day = 0
                }else{
                    day += 1
                    travelNodeData.day = day
                }
            }
        }
    }

    fun uploadCoverImage(fileInfo: FileInfo){

        // netPath and cover are set only in the success callback; a failed upload is only logged
        // and the cover stays unchanged.
        uploadFileInfo(fileInfo,{
            fileInfo.netPath = it
            mEditingTravelData?.value?.apply {
                cover = fileInfo
            }
            refreshData()
        })

    }

    fun uploadFileInfoList(fileInfoList:List <FileInfo>){
        val paths = mutableListOf<String>()

        fileInfoList.forEach {
            // Paths keep list order, so returned URLs are matched back by index.
            paths.add(it.path)
        }

        HttpUtil.getInstance().imagesUpload(paths,{
            // When the URL count differs from the file count, no netPath is assigned.
            if (fileInfoList.size == it.size){
                it.forEachIndexed { index, str ->
                    fileInfoList[index].netPath = str
                }
                // drop entries that got no uploaded url
                (fileInfoList as MutableList<FileInfo>).iterator().run {
                    forEach {
                        if (it.netPath.isNullOrEmpty()){
                            remove()
                        }
                    }
                }
            }
        },{
            // Failures are only logged; callers are not told.
            LogUtils.e(it.message.toString())
        })
    }

    fun uploadFileInfo(fileInfo: FileInfo,url:(String)->Unit){

        HttpUtil.getInstance().imageUpload(fileInfo.path,{
           // Called only with the uploaded path on success.
           url(it)
        },{
            LogUtils.e(it.message.toString())
        })
    }

    fun refreshData(){
        // A new instance makes LiveData notify observers; fields are copied and travelNodeList is
        // shared by reference. With no current value, an empty EditingTravelData is set.
        val travelData = EditingTravelData().apply {
            mEditingTravelData?.value?.also {
                ispublic = it.ispublic
                title = it.title
                cover = it.cover
                createtime = it.createtime
                updatetime = it.updatetime
                province = it.province
                city = it.city
                address = it.address
                lng = it.lng
                lat = it.lat
                content = it.content
                partner = it.partner
                cost = it.cost
                lable = it.lable
                happyIndex = it.happyIndex
                travelNodeList = it.travelNodeList
            }
        }
        mEditingTravelData?.value = travelData
    }


}
