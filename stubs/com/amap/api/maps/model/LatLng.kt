// Stand-in for AMap's geometry (com.amap.api.maps.model.LatLng, LatLngBounds, CameraPosition; AMap
// itself is a renderer that shows nothing here): plain values.
package com.amap.api.maps.model

class LatLng(latitude: Double, longitude: Double) {
    /** Clamped to [-90, 90], as the library does. */
    @JvmField val latitude: Double = latitude.coerceIn(-90.0, 90.0)
    /** Wrapped into [-180, 180), as the library does. */
    @JvmField val longitude: Double = if (longitude in -180.0..180.0) longitude else ((longitude - 180) % 360 + 360) % 360 - 180

    override fun equals(other: Any?) = other is LatLng && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()
    override fun toString() = "lat/lng: ($latitude,$longitude)"
}

class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {

    /**
     * Plain range checks, so bounds crossing the 180° meridian contain no point here, unlike the
     * library's bounds.
     */
    fun contains(point: LatLng) = point.latitude in southwest.latitude..northeast.latitude &&
            point.longitude in southwest.longitude..northeast.longitude

    class Builder {
        private var south = Double.NaN
        private var north = Double.NaN
        private var west = Double.NaN
        private var east = Double.NaN

        fun include(point: LatLng): Builder {
            if (south.isNaN()) {
                south = point.latitude; north = point.latitude; west = point.longitude; east = point.longitude
            } else {
                south = minOf(south, point.latitude); north = maxOf(north, point.latitude)
                west = minOf(west, point.longitude); east = maxOf(east, point.longitude)
            }
            return this
        }

        fun build(): LatLngBounds {
            check(!south.isNaN()) { "no included points" }
            return LatLngBounds(LatLng(south, west), LatLng(north, east))
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

/** Where the camera looks and how close. */
class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float) {
    /**
     * This stub keeps only target and zoom, while the library's CameraPosition also holds tilt and
     * bearing.
     */
    override fun toString() = "CameraPosition{target=$target, zoom=$zoom}"
}
