/*
 * Shows a pager of zoomable PhotoViews, one per entry of mPhotoList. Each page loads from a file
 * or from a URL, depending on the entry's isLocal flag. The view itself is returned as the page
 * key, and isViewFromObject and destroyItem both rely on that. Since every page reports
 * POSITION_NONE, replacing mPhotoList and then notifying rebuilds all pages.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.PhotoView

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.github.chrisbanes.photoview.PhotoView
import com.lanvivia.travel.youyou.networke.bean.PhotoViewData
import com.lanvivia.travel.youyou.travel.extend.loadImageFromFile
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl

class PhotoViewAdapter(var mPhotoList: MutableList<PhotoViewData>) : PagerAdapter() {
    override fun getCount(): Int {
        return mPhotoList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoViewData = mPhotoList[position]
        // A new view is built on every call and nothing is recycled, so destroyItem must remove
        // it.
        val photoView = PhotoView(container.context)
        photoView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (photoViewData.isLocal) {
            photoView.loadImageFromFile(photoViewData.url)
        } else {
            photoView.loadImageFromUrl(photoViewData.url)
        }
        container.addView(photoView)
        return photoView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * 返回POSITION_NONE，notifyDataSetChanged()时重新创建页面
     */
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
