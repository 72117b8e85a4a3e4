/*
 * Turns album file entries into local photo entries, publishes them through a LiveData that is
 * created on first access, and records in mCurrentPosition which entry the viewer should open on.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.PhotoView

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.PhotoViewData

class PhotoViewViewModel : ViewModel() {

    var mDataSource: MutableLiveData<List<PhotoViewData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    var mCurrentPosition = 0

    /**
     * 接收本地相册的资源数据加载
     */
    fun receiveMediaAlbumData(fileInfoList: List<FileInfo>, frontIndex: Int) {
        val fileInfo = fileInfoList[frontIndex]
        val photoList = mutableListOf<PhotoViewData>()
        fileInfoList.forEach {
            if (!it.path.isNullOrEmpty()) {
                photoList.add(PhotoViewData(true, it.path))
            }
        }
        // The position is found by path rather than taken from frontIndex, because entries with
        // null or empty paths were dropped and the indices shifted. If several entries share the
        // path, the last match wins. If none matches, the previous position stays.
        photoList.forEachIndexed { index, photo ->
            if (photo.url == fileInfo.path) {
                mCurrentPosition = index
            }
        }
        mDataSource?.value = photoList
    }

    override fun onCleared() {
        super.onCleared()
        mDataSource = null
    }
}
