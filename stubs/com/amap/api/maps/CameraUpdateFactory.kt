// Stand-in for AMap's camera moves (com.amap.api.maps.CameraUpdateFactory and CameraUpdate): each
// update turns the current camera into the new one.
package com.amap.api.maps

import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln

class CameraUpdate internal constructor(private val change: (CameraPosition, Int, Int) -> CameraPosition) {
    internal fun apply(current: CameraPosition, width: Int, height: Int) = change(current, width, height)
}

object CameraUpdateFactory {
    private const val MIN_ZOOM = 3f
    private const val MAX_ZOOM = 20f

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate { c, _, _ -> CameraPosition(c.target, zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)) }

    /** A null target keeps the current one. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng?, zoom: Float) =
            CameraUpdate { c, _, _ -> CameraPosition(latLng ?: c.target, zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)) }

    /** Centres the bounds and takes the largest zoom that fits them inside the view less padding. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { c, width, height ->
        val sw = bounds.southwest
        val ne = bounds.northeast
        val center = LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2)
        // Spans in units of the whole world width at zoom 0 (256 px).
        val dx = (ne.longitude - sw.longitude) / 360
        val dy = (mercatorY(ne.latitude) - mercatorY(sw.latitude)).let { if (it < 0) -it else it }
        val w = (if (width > 0) width else 1080) - 2 * padding
        val h = (if (height > 0) height else 1920) - 2 * padding
        val fit = minOf(zoomFor(w, dx), zoomFor(h, dy))
        CameraPosition(center, (if (fit.isFinite()) fit else c.zoom).coerceIn(MIN_ZOOM, MAX_ZOOM))
    }

    private fun mercatorY(lat: Double): Double {
        val r = Math.toRadians(lat.coerceIn(-85.0, 85.0))
        return ln(kotlin.math.tan(r) + 1 / cos(r)) / (2 * PI)
    }

    private fun zoomFor(pixels: Int, span: Double): Float =
            if (span <= 0) Float.POSITIVE_INFINITY else (ln(maxOf(pixels, 1) / (256 * span)) / ln(2.0)).toFloat()
}
