// Stand-in for AMap's AMapUtils (com.amap.api.maps.AMapUtils): the great-circle distance, computed.
package com.amap.api.maps

import com.amap.api.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object AMapUtils {
    private const val EARTH_RADIUS = 6371008.8

    /** Metres between the two points (haversine); 0 when either is missing, as the library does. */
    @JvmStatic
    fun calculateLineDistance(start: LatLng?, end: LatLng?): Float {
        if (start == null || end == null) return 0f
        val lat1 = Math.toRadians(start.latitude)
        val lat2 = Math.toRadians(end.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(end.longitude - start.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return (2 * EARTH_RADIUS * asin(sqrt(minOf(1.0, h)))).toFloat()
    }
}
