// Stand-in for AMap's POI search (com.amap.api.services.poisearch.PoiSearch and PoiResult; the real
// one needs AMap's servers): searches the seed list of places in pois.txt beside this file (a
// class-path resource: id, name, types, lat, lng, province, city, district, address, tab-separated),
// by keyword (name, types or address) or type, within a city ("" = the whole country, "市" optional),
// paged (pageNum from 1), and answers searchPOIAsyn on the main looper with code 1000.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem

class PoiResult internal constructor(query: PoiSearch.Query, pois: ArrayList<PoiItem>) {
    @get:JvmName("query")
    val query = query
    @get:JvmName("pois")
    val pois = pois

    fun getQuery(): PoiSearch.Query = query
    fun getPois(): ArrayList<PoiItem> = pois
}

class PoiSearch(context: Context?, private val query: Query) {

    /** keyword, type (category) and city to search in; pageSize and pageNum (from 1) page the result. */
    class Query(val queryString: String?, val category: String?, val city: String?) {
        var pageSize = 20
        var pageNum = 1
    }

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    private var listener: OnPoiSearchListener? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    /** Searches and answers later on the main looper. */
    fun searchPOIAsyn() {
        val q = query
        Handler(Looper.getMainLooper()).post {
            if (q.queryString.isNullOrBlank() && q.category.isNullOrBlank()) {
                listener?.onPoiSearched(null, AMapException.CODE_AMAP_INVALID_USER_PARAMS)
            } else {
                listener?.onPoiSearched(search(q), AMapException.CODE_AMAP_SUCCESS)
            }
        }
    }

    private fun search(q: Query): PoiResult {
        val city = q.city.orEmpty().trim().removeSuffix("市")
        val keyword = q.queryString.orEmpty().trim()
        val category = q.category.orEmpty().trim()
        val found = places.filter {
            (city.isEmpty() || it.cityName.removeSuffix("市") == city || it.provinceName.removeSuffix("市") == city) &&
                    (keyword.isEmpty() || it.title.contains(keyword) || it.typeDes.contains(keyword) || it.snippet.contains(keyword)) &&
                    (category.isEmpty() || it.typeDes.contains(category))
        }
        val size = if (q.pageSize > 0) q.pageSize else 20
        val page = found.drop((maxOf(q.pageNum, 1) - 1) * size).take(size)
        return PoiResult(q, ArrayList(page))
    }

    private companion object {
        /** The seed list, read once. */
        val places: List<PoiItem> by lazy {
            val text = PoiSearch::class.java.getResourceAsStream("pois.txt")!!.bufferedReader(Charsets.UTF_8).use { it.readText() }
            text.lines().filter { it.isNotBlank() && !it.startsWith("#") }.map { line ->
                val f = line.split("\t")
                PoiItem(f[0], LatLonPoint(f[3].toDouble(), f[4].toDouble()), f[1], f[8]).apply {
                    typeDes = f[2]
                    provinceName = f[5]
                    cityName = f[6]
                    adName = f[7]
                }
            }
        }
    }
}
