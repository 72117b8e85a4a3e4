/*
 * Shows a full-screen pager of photos that arrive by intent. The activity passes the intent's
 * FileInfo list and start index to PhotoViewViewModel. Each time the model's data source emits,
 * mPhotoList is refilled and the pager jumps to the model's current position. Swiping writes the
 * new position back to the model, and delete moves the current photo into mDeleteList. On close,
 * back, or deleting the last photo, the activity finishes with the deleted items. It returns them
 * as PhotoViewData with RESULT_CODE, or as FileInfo paths with EditingTravelActivity's codes,
 * depending on dataIdentification.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.PhotoView

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.PhotoViewData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.travels.ui.activity.EditingTravelActivity
import kotlinx.android.synthetic.main.activity_photo_view.*

class PhotoViewActivity : BaseActivity() {

    // mPhotoList is cleared and refilled in place, never reassigned, and the pager adapter is
    // built from this list.
    private val mPhotoList by lazy {
        arrayListOf<PhotoViewData>()
    }
    // Collects every photo deleted in this viewer, and is the only data returned to the caller.
    private val mDeleteList by lazy {
        arrayListOf<PhotoViewData>()
    }
    private var mModel: PhotoViewViewModel? = null
    private var mAdapter: PhotoViewAdapter? = null

    override fun bindLayout(): Int {
        Eyes.translucentStatusBar(this, true);
        return R.layout.activity_photo_view
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(PhotoViewViewModel::class.java)
        // Each emission replaces the list contents and sets the title to "position+1/size"; for
        // example, position 0 with five photos shows "1/5".
        mModel?.mDataSource?.observe(this, Observer<List<PhotoViewData>> {
            if (it != null) {
                mPhotoList.clear()
                mPhotoList.addAll(it)
                mAdapter?.notifyDataSetChanged()
                photo_tv_title.text = "${mModel?.mCurrentPosition?.plus(1)}/${mPhotoList.size}"
                mModel?.let { model ->
                    photo_vp_picture.setCurrentItem(model.mCurrentPosition, false)
                }
            }
        })
        initViewPager()

        // dataIdentification lives in the companion object, so all instances share it. The default
        // of 0 matches neither code, so close and back then go through setResult().
        dataIdentification = intent.getIntExtra(DATA_SOURCE_PARAMRTER, 0)
        if (dataIdentification == MEDIA_ALBUM_CODE) {
            mModel?.receiveMediaAlbumData(
                intent.getSerializableExtra(DATA_PARAMRTER) as List<FileInfo>,
                    intent.getIntExtra(INDEX_PARAMRTER, 0))
        } else if (dataIdentification == EDITING_TRAVEL_CODE) {
            mModel?.receiveMediaAlbumData(
                intent.getSerializableExtra(DATA_PARAMRTER) as List<FileInfo>,
                    intent.getIntExtra(INDEX_PARAMRTER, 0))
        }
    }

    override fun initViewListener() {
        photo_iv_close.click {
            if (dataIdentification == EDITING_TRAVEL_CODE) {
                editingTRAvelFinish()
            } else {
                setResult()
            }
        }

        photo_iv_delete.click {
            mModel?.let {
                // The current photo is flagged as deleted, added to mDeleteList, and then removed
                // from the pager list. For example, deleting position 1 of 3 shows "2/2".
                mPhotoList[it.mCurrentPosition].deletedSign = true
                mDeleteList.add(mPhotoList[it.mCurrentPosition])
                mPhotoList.removeAt(it.mCurrentPosition)
                // Removing the last photo ends the viewer and returns the deletions collected so
                // far.
                if (mPhotoList.size == 0) {
                    if (dataIdentification == EDITING_TRAVEL_CODE) {
                        editingTRAvelFinish()
                        return@click
                    }
                    setResult()
                }
                mAdapter?.notifyDataSetChanged()
                photo_tv_title.text = "${it.mCurrentPosition + 1}/${mPhotoList.size}"
            }
        }
    }

    private fun initViewPager() {
        mAdapter = PhotoViewAdapter(mPhotoList)
        photo_vp_picture.apply {
            adapter = mAdapter
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Keeps the model's position in step with the visible page, because delete
                    // removes the item at that position.
                    mModel?.mCurrentPosition = position
                    photo_tv_title.text = "${position.plus(1)}/${mPhotoList.size}"
                }
            })
        }
    }

    override fun detachEvent() {
    }

    // Back uses the same exit path as the close button.
    override fun onBackPressed() {
        if (dataIdentification == EDITING_TRAVEL_CODE) {
            editingTRAvelFinish()
            return
        }
        setResult()
    }

    //传递图片回滚数据
    fun setResult() {
        // Returns the deleted PhotoViewData items under RESULT_DATA_KEY with RESULT_CODE (100),
        // then finishes.
        val intent = Intent()
        intent.putExtra(RESULT_DATA_KEY, mDeleteList)
        setResult(RESULT_CODE, intent)
        finish()
    }

    fun editingTRAvelFinish() {
        val intent = Intent()
        // Builds one FileInfo per deleted photo, setting only its path from the photo's url. The
        // result is tagged with LOOK_IMAGE_CODE so EditingTravelActivity can tell where it came
        // from.
        val mSelectionList = arrayListOf<FileInfo>()
        for (i in mDeleteList) {
            val fileInfo = FileInfo()
            fileInfo.path = i.url
            mSelectionList.add(fileInfo)
        }

        intent.putExtra(RESULT_DATA_KEY, mSelectionList)
        intent.putExtra(DATA_SOURCE_PARAMRTER, EditingTravelActivity.LOOK_IMAGE_CODE)
        setResult(EditingTravelActivity.RESULT_CODE, intent)
        finish()
    }



    companion object {
        /**
         * The intent key under which callers pass MEDIA_ALBUM_CODE or EDITING_TRAVEL_CODE.
         */
        @JvmField val DATA_SOURCE_PARAMRTER = "dataSource"
        @JvmField var dataIdentification = 0 //数据来源标识
        const val MEDIA_ALBUM_CODE = 101
        const val EDITING_TRAVEL_CODE = 102

        // 返回值
        const val RESULT_DATA_KEY = "resultDataKey"
        const val RESULT_CODE = 100 //逻辑码

        // 传递数据
        const val DATA_PARAMRTER = "data"
        /**
         * The intent key for the start index; if it is missing, the viewer opens at index 0.
         */
        const val INDEX_PARAMRTER = "CurrentClickObject"
    }
}
