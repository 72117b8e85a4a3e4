package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.PhotoViewData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.mine.ui.PhotoView.PhotoViewActivity
import com.lanvivia.travel.youyou.travel.travels.ui.activity.EditingTravelActivity
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import kotlinx.android.synthetic.main.activity_media_album.*
import kotlinx.android.synthetic.main.layout_toolbar.view.*
import java.io.File

/**
 * 相册：应用图片目录中的照片，按日期和地点分组，可多选。
 * 直接打开时，选好的照片交给游记编辑；由游记编辑打开（封面 1、节点 2、天数 3）时，选中的照片原样返回。
 */
class MediaAlbumActivity : BaseActivity() {

    private val mFileInfoList: MutableList<FileInfo> by lazy { mutableListOf<FileInfo>() }
    private var mAdapter: MediaAlbumAdapter? = null

    /** 0 when opened plainly; otherwise the EditingTravelActivity request code. */
    private var dataSource = 0

    override fun bindLayout(): Int = R.layout.activity_media_album

    override fun initEvent(savedInstanceState: Bundle?) {
        mToolbr.toolbar_tv_title.text = "相册"
        dataSource = intent.getIntExtra(EditingTravelActivity.DATA_SOURCE_PARAMRTER, 0)
        // The caller's current selection comes back checked.
        val selected = (intent.getSerializableExtra(EditingTravelActivity.RESULT_DATA_KEY) as? List<FileInfo>)
            ?.map { it.path }?.toSet() ?: emptySet()

        val manager = GridLayoutManager(this, 4)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = if (mAdapter?.getItemViewType(position) == 1) 1 else 4
        }
        album_rv_photos.layoutManager = manager
        mAdapter = MediaAlbumAdapter(this, mFileInfoList)
        album_rv_photos.adapter = mAdapter
        loadPhotos(selected)
    }

    override fun initViewListener() {
        mToolbr.toolbar_iv_break.click {
            AppManager.getInstance().finishActivity(this)
        }
        album_tv_confirm.click { confirm() }
    }

    override fun detachEvent() {
    }

    /**
     * Reads the image folder again; photos whose path is in [selected] are checked, and so is a
     * group header whose photos are all checked.
     */
    private fun loadPhotos(selected: Set<String>) {
        mFileInfoList.clear()
        mFileInfoList.addAll(ResourcesFileUtils.adjustFileList())
        var header: FileInfo? = null
        for (info in mFileInfoList) {
            if (info.type == 1) {
                info.checked = info.path in selected
                if (!info.checked) header?.checked = false
            } else {
                header = info
                header.checked = true
            }
        }
        mAdapter?.notifyDataSetChanged()
        if (mFileInfoList.isEmpty()) album_tv_empty.visible() else album_tv_empty.gone()
    }

    private fun selection(): ArrayList<FileInfo> =
        ArrayList(mFileInfoList.filter { it.type == 1 && it.checked })

    private fun confirm() {
        val list = selection()
        if (list.isEmpty()) {
            ToastUtils.showTextToas("请选择照片")
            return
        }
        val intent = Intent()
        intent.putExtra(EditingTravelActivity.RESULT_DATA_KEY, list)
        intent.putExtra(EditingTravelActivity.DATA_SOURCE_PARAMRTER, dataSource)
        if (dataSource == EditingTravelActivity.FIRST_RECEIVE_DATA) {
            intent.setClass(this, EditingTravelActivity::class.java)
            startActivity(intent)
        } else {
            setResult(Activity.RESULT_OK, intent)
        }
        AppManager.getInstance().finishActivity(this)
    }

    /**
     * The photo viewer (opened by MediaAlbumAdapter) returns the photos deleted there; their
     * files are removed and the album is read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PhotoViewActivity.MEDIA_ALBUM_CODE && resultCode == PhotoViewActivity.RESULT_CODE) {
            val deleted = data?.getSerializableExtra(PhotoViewActivity.RESULT_DATA_KEY) as? List<PhotoViewData>
            deleted?.forEach {
                if (it.deletedSign) File(it.url).delete()
            }
            loadPhotos(selection().map { it.path }.toSet())
        }
    }
}
