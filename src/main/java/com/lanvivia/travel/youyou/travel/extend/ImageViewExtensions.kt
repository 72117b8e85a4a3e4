/*
 * Extension functions that let any ImageView load an image from a URL string, a file path, a File
 * or a Bitmap by handing its own context and itself to ImgLoadUtils, with plain, round and
 * rounded-corner variants.
 */
package com.lanvivia.travel.youyou.travel.extend

import android.graphics.Bitmap
import android.widget.ImageView
import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils
import java.io.File

//网络加载
fun ImageView.loadImageFromUrl(url: String?) {
    ImgLoadUtils.loadImg(context, url,this)
}

//本地加载
fun ImageView.loadImageFromFile(fileUrl: String?) {
    // A null fileUrl makes the File constructor throw NullPointerException before ImgLoadUtils is
    // reached.
    ImgLoadUtils.loadImg(context, File(fileUrl),this)
}

fun ImageView.loadRoundImageUrl(url: String?) {
    ImgLoadUtils.loadRoundImg(context, url,this)
}

fun ImageView.loadRoundCornerImg(url: String?) {
    // The three loadRoundCornerImg overloads differ only in the source type, and each passes the
    // same fixed 5 to ImgLoadUtils.
    ImgLoadUtils.loadRoundCornerImg(context, url,this,5)
}
fun ImageView.loadRoundCornerImg(file: File?) {
    ImgLoadUtils.loadRoundCornerImg(context, file,this,5)
}
fun ImageView.loadRoundCornerImg(bitmap: Bitmap?) {
    ImgLoadUtils.loadRoundCornerImg(context, bitmap,this,5)
}
