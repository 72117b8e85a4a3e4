/*
 * Banner image loader that uses Glide to load a travel item's cover or an activity item's photourl
 * into the ImageView; any other path type loads nothing.
 */
package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        when (path) {
            is TravelsData -> Glide.with(context).load(path.cover).into(imageView)
            is ActivityData -> Glide.with(context).load(path.photourl).into(imageView)
        }
    }
}
