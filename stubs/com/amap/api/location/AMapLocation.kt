// Stand-in for AMap's location fix (com.amap.api.location.AMapLocation; the location SDK is a device
// and never answers here): a Location with the address fields and the error code.
package com.amap.api.location

import android.location.Location

class AMapLocation(provider: String) : Location(provider) {
    /** 0 for a good fix. */
    var errorCode = 0
    var errorInfo = "success"
    var locationDetail = ""
    var province = ""
    var city = ""
    var district = ""
    var street = ""
    var address = ""
    var adCode = ""

    override fun toString() = "AMapLocation(lat=$latitude, lng=$longitude, errorCode=$errorCode, $province$city$district $address)"
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
