// Stand-in for Banner's image loader (com.youth.banner.loader.ImageLoader, not served here): makes
// the page's ImageView and lets the app's subclass fill it.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader {
    abstract fun displayImage(context: Context, path: Any, imageView: ImageView)

    open fun createImageView(context: Context): ImageView = ImageView(context)
}
