// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView, not served here): the app uses
// it as a plain ImageView page in a ViewPager.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs)
