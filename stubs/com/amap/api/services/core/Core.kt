// Stand-in for AMap's search core (com.amap.api.services.core: AMapException, LatLonPoint, PoiItem;
// the search SDK needs AMap's servers): the result codes and the place values, parcelable as in the
// library.
package com.amap.api.services.core

import android.os.Parcel
import android.os.Parcelable

/**
 * Only a message is kept here, while the library's exception also carries an error code.
 */
class AMapException(message: String?) : Exception(message) {
    companion object {
        const val CODE_AMAP_SUCCESS = 1000
        const val CODE_AMAP_INVALID_USER_PARAMS = 1901
    }
}

class LatLonPoint(var latitude: Double, var longitude: Double) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0
    override fun equals(other: Any?) = other is LatLonPoint && other.latitude == latitude && other.longitude == longitude
    override fun hashCode() = latitude.hashCode() * 31 + longitude.hashCode()
    override fun toString() = "$latitude,$longitude"

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLonPoint> {
            override fun createFromParcel(source: Parcel) = LatLonPoint(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLonPoint>(size)
        }
    }
}

/** A place: title is its name, snippet its address; enter is its entrance point. */
class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String) : Parcelable {
    /**
     * This stub has only these fields, while the library's PoiItem carries more, such as phone
     * number and distance.
     */
    var enter: LatLonPoint = latLonPoint
    var typeDes = ""
    var provinceName = ""
    var cityName = ""
    var adName = ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(poiId)
        latLonPoint.writeToParcel(dest, flags)
        dest.writeString(title)
        dest.writeString(snippet)
        enter.writeToParcel(dest, flags)
        dest.writeString(typeDes)
        dest.writeString(provinceName)
        dest.writeString(cityName)
        dest.writeString(adName)
    }

    override fun describeContents() = 0
    override fun toString() = title

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PoiItem> {
            override fun createFromParcel(source: Parcel) = PoiItem(source.readString()!!,
                    LatLonPoint.CREATOR.createFromParcel(source), source.readString()!!, source.readString()!!).apply {
                enter = LatLonPoint.CREATOR.createFromParcel(source)
                typeDes = source.readString()!!
                provinceName = source.readString()!!
                cityName = source.readString()!!
                adName = source.readString()!!
            }

            override fun newArray(size: Int) = arrayOfNulls<PoiItem>(size)
        }
    }
}
