// Stand-in for AMap's MapView (com.amap.api.maps.MapView; the real one renders nothing here): a
// FrameLayout holding an AMap. It draws the polylines, markers and the location dot on a plain
// background, keeps the camera across onSaveInstanceState/onCreate, shows the info window as a
// child, and turns a tap into a marker click (else the info window) or a map click.
package com.amap.api.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker

/**
 * Imitates AMap's MapView as a FrameLayout that paints the AMap's polylines, markers and location
 * dot itself over a flat background instead of map tiles, placing each through AMap.toScreen. A
 * tap that moves less than the touch slop goes to the topmost marker whose icon box holds it, and
 * shows that marker's info window if no listener takes the click; a tap on no marker becomes a map
 * click at AMap.fromScreen. The camera is saved to the Bundle as a double array and restored from
 * it. onResume and onPause only flip isResumed, unlike the library, where they drive the map's
 * rendering.
 */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val aMap = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    var isResumed = false
        private set

    @get:JvmName("map")
    val map: AMap
        get() = aMap

    fun getMap(): AMap = aMap

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9))
    }

    /** Restores the camera saved by onSaveInstanceState. */
    fun onCreate(savedInstanceState: Bundle?) {
        val state = savedInstanceState?.getDoubleArray(KEY_CAMERA) ?: return
        aMap.restoreCamera(CameraPosition(LatLng(state[0], state[1]), state[2].toFloat()))
    }

    fun onResume() { isResumed = true }

    fun onPause() { isResumed = false }

    fun onDestroy() {
        isResumed = false
        aMap.clear()
    }

    fun onSaveInstanceState(outState: Bundle?) {
        val c = aMap.cameraPosition
        outState?.putDoubleArray(KEY_CAMERA, doubleArrayOf(c.target.latitude, c.target.longitude, c.zoom.toDouble()))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        for (line in aMap.polylineList) {
            if (!line.options.isVisible || line.points.isEmpty()) continue
            val path = Path()
            line.points.forEachIndexed { i, p ->
                val s = aMap.toScreen(p)
                if (i == 0) path.moveTo(s[0], s[1]) else path.lineTo(s[0], s[1])
            }
            paint.color = line.options.color
            paint.strokeWidth = line.options.width
            canvas.drawPath(path, paint)
        }
        paint.style = Paint.Style.FILL
        for (marker in aMap.mapScreenMarkers) {
            canvas.drawBitmapOrDot(marker)
        }
        aMap.myLocation?.let {
            val s = aMap.toScreen(LatLng(it.latitude, it.longitude))
            paint.color = Color.rgb(0x1E, 0x88, 0xE5)
            canvas.drawCircle(s[0], s[1], 8 * resources.displayMetrics.density, paint)
        }
    }

    private fun Canvas.drawBitmapOrDot(marker: Marker) {
        val rect = iconRect(marker) ?: return
        val icon = marker.icon
        if (icon != null) {
            drawBitmap(icon.bitmap, null, rect, paint)
        } else {
            paint.color = Color.RED
            drawCircle(rect.centerX(), rect.bottom - rect.width() / 2, rect.width() / 2, paint)
        }
    }

    /** The icon's box: anchored at its bottom centre on the marker's position, scaled by its animation. */
    private fun iconRect(marker: Marker): RectF? {
        val position = marker.position ?: return null
        val s = aMap.toScreen(position)
        val density = resources.displayMetrics.density
        val w = (marker.icon?.width?.toFloat() ?: 24 * density) * marker.scaleX
        val h = (marker.icon?.height?.toFloat() ?: 24 * density) * marker.scaleY
        return RectF(s[0] - w / 2, s[1] - h, s[0] + w / 2, s[1])
    }

    internal fun placeInfoWindow(marker: Marker, view: View) {
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val rect = iconRect(marker) ?: RectF()
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.leftMargin = (rect.centerX() - view.measuredWidth / 2).toInt()
        lp.topMargin = (rect.top - view.measuredHeight).toInt()
        addView(view, lp)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        aMap.mapTouchListener?.onTouch(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = event.x; downY = event.y }
            MotionEvent.ACTION_UP -> if (Math.abs(event.x - downX) < touchSlop && Math.abs(event.y - downY) < touchSlop) tap(event.x, event.y)
        }
        return true
    }

    /** The topmost marker under the tap gets the click; if no listener takes it, its info window shows. */
    private fun tap(x: Float, y: Float) {
        val hit = aMap.mapScreenMarkers.lastOrNull { iconRect(it)?.contains(x, y) == true }
        if (hit != null) {
            if (aMap.markerClickListener?.onMarkerClick(hit) != true) hit.showInfoWindow()
        } else {
            aMap.mapClickListener?.onMapClick(aMap.fromScreen(x, y))
        }
    }

    private companion object {
        const val KEY_CAMERA = "amap.camera"
    }
}
