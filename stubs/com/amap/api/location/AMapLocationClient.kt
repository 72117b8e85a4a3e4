// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient; the device here has
// no location): on startLocation it reports, on the main looper, the location given by the JVM
// system property "amap.location" = "lat,lng,province,city,district,address[,street[,adCode]]"
// (default: Tiananmen, 北京市东城区). Once, or every option.interval ms until stopLocation unless
// the option is isOnceLocation. A setting that does not parse gives errorCode 13 (a failed fix).
package com.amap.api.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class AMapLocationClient(context: Context?) {

    private val handler = Handler(Looper.getMainLooper())
    private var option = AMapLocationClientOption()
    private var listener: AMapLocationListener? = null
    var isStarted = false
        private set

    private val report = object : Runnable {
        override fun run() {
            if (!isStarted) return
            val location = currentLocation()
            if (option.isOnceLocation) isStarted = false else handler.postDelayed(this, option.interval)
            listener?.onLocationChanged(location)
        }
    }

    fun setLocationOption(option: AMapLocationClientOption?) {
        option?.let { this.option = it }
    }

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun startLocation() {
        handler.removeCallbacks(report)
        isStarted = true
        handler.post(report)
    }

    fun stopLocation() {
        isStarted = false
        handler.removeCallbacks(report)
    }

    companion object {
        const val SETTING = "amap.location"
        const val DEFAULT_SETTING = "39.908692,116.397477,北京市,北京市,东城区,北京市东城区东长安街,东长安街,110101"

        /** The fix the setting describes. */
        @JvmStatic
        fun currentLocation(): AMapLocation {
            val setting = System.getProperty(SETTING) ?: DEFAULT_SETTING
            val parts = setting.split(",").map { it.trim() }
            val lat = parts.getOrNull(0)?.toDoubleOrNull()
            val lng = parts.getOrNull(1)?.toDoubleOrNull()
            return AMapLocation("lbs").apply {
                time = System.currentTimeMillis()
                if (lat == null || lng == null || parts.size < 6) {
                    errorCode = 13
                    errorInfo = "定位失败"
                    locationDetail = "$SETTING=$setting"
                } else {
                    latitude = lat
                    longitude = lng
                    accuracy = 30f
                    province = parts[2]
                    city = parts[3]
                    district = parts[4]
                    address = parts[5]
                    street = parts.getOrElse(6) { "" }
                    adCode = parts.getOrElse(7) { "" }
                }
            }
        }
    }
}
