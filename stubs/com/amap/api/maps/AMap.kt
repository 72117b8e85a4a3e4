// Stand-in for AMap's map (com.amap.api.maps.AMap, with UiSettings; the real one renders nothing
// here): keeps the markers, polylines, info window, camera and listeners it is given and hands them
// back; MapView draws them and turns taps into marker/map clicks.
package com.amap.api.maps

import android.location.Location
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class UiSettings {
    var isZoomControlsEnabled = true
    var isCompassEnabled = false
    var isMyLocationButtonEnabled = false
    var isScaleControlsEnabled = false
}

class AMap internal constructor(private val mapView: MapView) {

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    fun interface OnMapTouchListener {
        fun onTouch(event: MotionEvent?)
    }

    /** getInfoWindow's view is the whole window; else getInfoContents' view; else title and snippet. */
    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker?): View?
        fun getInfoContents(marker: Marker?): View?
    }

    val uiSettings = UiSettings()
    private val markers = ArrayList<Marker>()
    private val polylines = ArrayList<Polyline>()
    private var nextId = 0
    var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
        private set
    var myLocationStyle: MyLocationStyle? = null
        private set
    var isMyLocationEnabled = false
        private set
    /** The device location shown as the blue dot, once the my-location layer is on. */
    var myLocation: Location? = null
        private set
    internal var infoWindowAdapter: InfoWindowAdapter? = null
    internal var markerClickListener: OnMarkerClickListener? = null
    internal var mapClickListener: OnMapClickListener? = null
    internal var mapTouchListener: OnMapTouchListener? = null
    internal var shownInfoWindowMarker: Marker? = null
    internal var infoWindowView: View? = null

    /** Every marker on the map (the stand-in has no off-screen culling). */
    val mapScreenMarkers: List<Marker> get() = ArrayList(markers)

    val polylineList: List<Polyline> get() = ArrayList(polylines)

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(this, options, "Marker${nextId++}")
        markers.add(marker)
        invalidate()
        return marker
    }

    fun addPolyline(options: PolylineOptions): Polyline {
        val polyline = Polyline(this, options)
        polylines.add(polyline)
        invalidate()
        return polyline
    }

    /** Removes every marker, polyline and the info window. */
    fun clear() {
        hideInfoWindow()
        markers.clear()
        polylines.clear()
        invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition, mapView.width, mapView.height)
        invalidate()
    }

    /** No animation here: the camera lands at once. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) { infoWindowAdapter = adapter }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun setOnMapTouchListener(listener: OnMapTouchListener?) { mapTouchListener = listener }
    fun setMyLocationStyle(style: MyLocationStyle?) { myLocationStyle = style }

    /** Turns the blue dot on at the device location (the location setting, see AMapLocationClient). */
    fun setMyLocationEnabled(enabled: Boolean) {
        isMyLocationEnabled = enabled
        myLocation = if (enabled) AMapLocationClient.currentLocation() else null
        invalidate()
    }

    internal fun removeMarker(marker: Marker) {
        marker.hideInfoWindow()
        markers.remove(marker)
        invalidate()
    }

    internal fun removePolyline(polyline: Polyline) {
        polylines.remove(polyline)
        invalidate()
    }

    internal fun showInfoWindow(marker: Marker) {
        hideInfoWindow()
        val view = infoWindowAdapter?.getInfoWindow(marker) ?: infoWindowAdapter?.getInfoContents(marker)
                ?: TextView(mapView.context).apply { text = if (marker.snippet.isEmpty()) marker.title else "${marker.title}\n${marker.snippet}" }
        shownInfoWindowMarker = marker
        infoWindowView = view
        mapView.placeInfoWindow(marker, view)
    }

    internal fun hideInfoWindow() {
        infoWindowView?.let { mapView.removeView(it) }
        infoWindowView = null
        shownInfoWindowMarker = null
    }

    internal fun invalidate() = mapView.invalidate()

    // Web Mercator projection of the camera onto the view, in pixels.
    private fun worldSize() = 256.0 * mapView.resources.displayMetrics.density * 2.0.pow(cameraPosition.zoom.toDouble())

    private fun worldX(lng: Double) = (lng + 180) / 360 * worldSize()

    private fun worldY(lat: Double): Double {
        val r = Math.toRadians(lat.coerceIn(-85.0, 85.0))
        return (1 - ln(tan(r) + 1 / cos(r)) / PI) / 2 * worldSize()
    }

    internal fun toScreen(point: LatLng): FloatArray = floatArrayOf(
            (worldX(point.longitude) - worldX(cameraPosition.target.longitude) + mapView.width / 2.0).toFloat(),
            (worldY(point.latitude) - worldY(cameraPosition.target.latitude) + mapView.height / 2.0).toFloat())

    internal fun fromScreen(x: Float, y: Float): LatLng {
        val wx = worldX(cameraPosition.target.longitude) + x - mapView.width / 2.0
        val wy = worldY(cameraPosition.target.latitude) + y - mapView.height / 2.0
        return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * wy / worldSize())))), wx / worldSize() * 360 - 180)
    }

    internal fun restoreCamera(position: CameraPosition) { cameraPosition = position }
}
