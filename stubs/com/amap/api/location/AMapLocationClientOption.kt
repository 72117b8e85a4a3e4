// Stand-in for AMap's location options (com.amap.api.location.AMapLocationClientOption): the settings
// the app makes; the stand-in client reads isOnceLocation and interval.
package com.amap.api.location

class AMapLocationClientOption {

    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    enum class AMapLocationProtocol { HTTP, HTTPS }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isGpsFirst = false
    var httpTimeOut = 30000L
    var interval = 2000L
    var isNeedAddress = true
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isSensorEnable = false
    var isWifiScan = true
    var isLocationCacheEnable = true

    companion object {
        /** Process-wide, as in the library (the stand-in asks no server). */
        var locationProtocol = AMapLocationProtocol.HTTP
            private set

        @JvmStatic
        fun setLocationProtocol(protocol: AMapLocationProtocol) {
            locationProtocol = protocol
        }
    }
}
