// Stand-in for AMap's overlays (com.amap.api.maps.model.Marker, MarkerOptions, Polyline,
// PolylineOptions, MyLocationStyle): values the stand-in map keeps, draws and hands back.
package com.amap.api.maps.model

import android.animation.ValueAnimator
import com.amap.api.maps.AMap
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.ScaleAnimation

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isDraggable = false
        private set

    fun position(position: LatLng?): MarkerOptions { this.position = position; return this }
    fun icon(icon: BitmapDescriptor?): MarkerOptions { this.icon = icon; return this }
    fun draggable(draggable: Boolean): MarkerOptions { isDraggable = draggable; return this }
}

class Marker internal constructor(private val map: AMap, options: MarkerOptions, val id: String) {
    var position: LatLng? = options.position
    var icon: BitmapDescriptor? = options.icon
    val isDraggable = options.isDraggable
    var title: String = ""
    var snippet: String = ""
    @set:JvmName("setObjectValue")
    var `object`: Any? = null
    /** The icon's current scale (x, y), moved by a started ScaleAnimation. */
    var scaleX = 1f
        private set
    var scaleY = 1f
        private set
    private var animation: Animation? = null

    fun setObject(o: Any?) { `object` = o }

    fun setAnimation(animation: Animation?) { this.animation = animation }

    /** Plays the animation set with setAnimation; false when there is none. */
    fun startAnimation(): Boolean {
        // Only a ScaleAnimation is played here: each frame moves scaleX and scaleY and redraws the
        // map. Any other kind of Animation does nothing and gives false, whereas AMap also plays
        // its alpha, rotate, translate and set animations.
        val scale = animation as? ScaleAnimation ?: return false
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = scale.duration
            addUpdateListener {
                val f = it.animatedValue as Float
                scaleX = scale.fromX + (scale.toX - scale.fromX) * f
                scaleY = scale.fromY + (scale.toY - scale.fromY) * f
                map.invalidate()
            }
            start()
        }
        return true
    }

    val isInfoWindowShown get() = map.shownInfoWindowMarker === this

    fun showInfoWindow() = map.showInfoWindow(this)

    fun hideInfoWindow() {
        if (isInfoWindowShown) map.hideInfoWindow()
    }

    fun remove() = map.removeMarker(this)
}

class PolylineOptions {
    val points = ArrayList<LatLng>()
    var width = 10f
        private set
    var color = 0xFF000000.toInt()
        private set
    var isVisible = true
        private set

    fun add(point: LatLng?): PolylineOptions { point?.let { points.add(it) }; return this }
    fun width(width: Float): PolylineOptions { this.width = width; return this }
    fun color(color: Int): PolylineOptions { this.color = color; return this }
    fun visible(visible: Boolean): PolylineOptions { isVisible = visible; return this }
}

class Polyline internal constructor(private val map: AMap, val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points

    fun remove() = map.removePolyline(this)
}

class MyLocationStyle {
    var myLocationType = LOCATION_TYPE_LOCATION_ROTATE
        private set
    var interval = 1000L
        private set

    fun myLocationType(type: Int): MyLocationStyle { myLocationType = type; return this }
    fun interval(interval: Long): MyLocationStyle { this.interval = interval; return this }

    companion object {
        const val LOCATION_TYPE_SHOW = 0
        const val LOCATION_TYPE_LOCATE = 1
        const val LOCATION_TYPE_FOLLOW = 2
        const val LOCATION_TYPE_MAP_ROTATE = 3
        const val LOCATION_TYPE_LOCATION_ROTATE = 4
        const val LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5
        const val LOCATION_TYPE_FOLLOW_NO_CENTER = 6
        const val LOCATION_TYPE_MAP_ROTATE_NO_CENTER = 7
    }
}
