// Stand-in for AMap's icons (com.amap.api.maps.model.BitmapDescriptor and BitmapDescriptorFactory):
// a bitmap. fromResource gives a MUTABLE copy, so the app may draw on it with a Canvas.
package com.amap.api.maps.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

class BitmapDescriptor(val bitmap: Bitmap) {
    val width get() = bitmap.width
    val height get() = bitmap.height
}

object BitmapDescriptorFactory {

    /** Decodes the image resource (or draws a drawable resource) into a mutable bitmap. */
    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor {
        val res = appContext().resources
        val decoded = BitmapFactory.decodeResource(res, resourceId, BitmapFactory.Options().apply { inMutable = true })
        val bitmap = when {
            decoded == null -> {
                val drawable = res.getDrawable(resourceId, null)
                Bitmap.createBitmap(maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888).also {
                    drawable.setBounds(0, 0, it.width, it.height)
                    drawable.draw(Canvas(it))
                }
            }
            decoded.isMutable -> decoded
            else -> decoded.copy(Bitmap.Config.ARGB_8888, true)
        }
        return BitmapDescriptor(bitmap)
    }

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?): BitmapDescriptor? = bitmap?.let { BitmapDescriptor(it) }

    private fun appContext(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
}
