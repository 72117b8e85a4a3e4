/*
 * Keeps the chosen city and its coordinates in a private SharedPreferences file, falling back to
 * the live map location or a built-in default city. getLocationCity chooses between the saved
 * entry and MapUtils.mLocation. When it uses the location, it writes it back through saveCityInfo,
 * so later calls read the saved entry instead.
 */
package com.lanvivia.travel.youyou.travel.networke.bean

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import com.lanvivia.travel.youyou.networke.bean.CityData
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.util.MapUtils

object CityInfoConst {
    private var cityData: CityData? = null
    private const val CITY_CITY__KEY = "City_city"
    private const val CITY_LNG_KEY = "City_lng"
    private const val CITY_LAT_KEY = "City_lat"
    private const val SHARED_PREFERENCES_NAME = "CityInfoConst"
    /**
     * Opened lazily on first use, so BaseApplication.context must already be set when any method
     * here is first called.
     */
    private val preferences: SharedPreferences by lazy {
        BaseApplication.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getLocationCity(): String {
        // While no city is saved, a current location is used and stored without "市", as the city
        // picker stores it; with neither, readCityInfo gives the default city.
        val data = if (MapUtils.mLocation != null && !preferences.contains(CITY_CITY__KEY)) null else readCityInfo()

        return if (data != null) {
            data.name.toString()
        } else {
            val location = MapUtils.mLocation
            var city = ""
            location?.let {
                city = it.city.replace("市", "")
                saveCityInfo(city,it.longitude,it.latitude)
            }
            // Stays empty when no location is available and readCityInfo returned null.
            return city
        }
    }

    fun saveCityInfo(city: String, lng: Double, lat: Double) {
        val edit = preferences.edit()
        edit.putString(CITY_CITY__KEY,city)
        edit.putString(CITY_LNG_KEY,lng.toString())
        edit.putString(CITY_LAT_KEY,lat.toString())
        // commit writes synchronously, so a readCityInfo right after sees the new values.
        edit.commit()
    }

    fun readCityInfo(): CityData?{
        // With nothing saved, each read falls back to its default, so an unset store yields the
        // default city and its coordinates rather than null.
        val city = preferences.getString(CITY_CITY__KEY,"北京")
        val lng = preferences.getString(CITY_LNG_KEY,"116.398488")
        val lat = preferences.getString(CITY_LAT_KEY,"39.909297")
        // Only a city stored as an empty string leads to null.
        if(TextUtils.isEmpty(city)){
            return null
        }else{
            return CityData(city,"",lng.toDouble(),lat.toDouble())
        }
    }
}
