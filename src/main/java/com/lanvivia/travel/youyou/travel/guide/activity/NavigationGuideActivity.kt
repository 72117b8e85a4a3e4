/*
 * Shows an AMap map of the picked city where six category check boxes search for nearby points of
 * interest and drop tappable markers, plus one marker for a place picked on a separate search
 * screen. A click sets markerTag and identificationType, then queryOrDelete either starts an
 * asynchronous POI search or removes that category's markers. onPoiSearched tags each new marker
 * with its query keyword and keeps it in categoryMarkers, so clearMarkers can later remove one
 * category by tag. Tapping a marker fills the rl_marker panel with name, distance and snippet, and
 * any map touch hides it again. The activity forwards its lifecycle calls to mapView, and onResume
 * re-centres the map on each return.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.ScaleAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.web.WebActivity
import kotlinx.android.synthetic.main.activity_navigation_guide.*
import org.jetbrains.anko.startActivity

class NavigationGuideActivity : BaseActivity(), PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener {
    private var aMap: AMap? = null
    /**
     * Icon index 0 to 5 of the last clicked category, matching the cases in categoryIcon.
     */
    private var identificationType: Int = 0
    private val checkList = booleanArrayOf(false, false, false, false, false, false)
    /**
     * Keyword of the last clicked category; it is the search keyword, the tag stored on new
     * markers and the default tag for clearMarkers.
     */
    private var markerTag = ""
    // The category and chosen-place markers on the map, off screen ones included.
    private val categoryMarkers = mutableListOf<Marker>()
    // The icon type of each category keyword searched for.
    private val categoryTypes = HashMap<String?, Int>()
    override fun bindLayout(): Int {
        Eyes.translucentStatusBar(this@NavigationGuideActivity, true)
        return R.layout.activity_navigation_guide
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // The map view must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = mapView.getMap()
        }
        MapUtils.setUiSettings(aMap!!, false, false, false, true)
        rl_marker.visibility = View.GONE
    }

    override fun initViewListener() {
        // Each handler sets markerTag and identificationType before queryOrDelete, because
        // doSearchQuery and clearMarkers read those fields.
        tv_hotel.click {
            markerTag = "酒店"
            identificationType = 0
            queryOrDelete(tv_hotel)
        }
        tv_park.click {
            markerTag = "停车场"
            identificationType = 1
            queryOrDelete(tv_park)
        }
        tv_diet.click {
            markerTag = "餐饮"
            identificationType = 2
            queryOrDelete(tv_diet)
        }
        tv_hospital.click {
            markerTag = "医院"
            identificationType = 3
            queryOrDelete(tv_hospital)
        }
        tv_wc.click {
            markerTag = "厕所"
            identificationType = 4
            queryOrDelete(tv_wc)
        }
        tv_spotview.click {
            markerTag = "景点"
            identificationType = 5
            queryOrDelete(tv_spotview)
        }
        tv_map_city_pick.click { startActivity<CityPickerActivity>() }
        // Sends the city label's text to the search screen; the picked place comes back in
        // onActivityResult under REQUEST_CODE.
        tv_map_scenic_search.click {
            val intent = Intent(this@NavigationGuideActivity, ScenicSelectActivity::class.java)
            intent.putExtra(ScenicSelectActivity.CITY_KEY, tv_map_city_pick.text.toString())
            startActivityForResult(intent, ScenicSelectActivity.REQUEST_CODE)
        }
        // Any touch on the map hides the marker info panel.
        aMap?.setOnMapTouchListener { rl_marker.visibility = View.GONE }
        aMap?.setOnMarkerClickListener(this)

        //点击回到当前定位
        mLocation.click {
            // The 市 suffix is dropped so the label matches the short city form that setPosition
            // compares against.
            val city = MapUtils.mLocation?.city?.replace("市", "")
            MapUtils.setTheLocationIcon(aMap)
            tv_map_city_pick.text = city
        }
        // The help page opens only for a logged-in user; otherwise the login screen opens.
        iv_help.click {
            if (UserInfoConst.isLogin()) {
                startActivity<WebActivity>("WEB_TYPE_KEY" to "999")
            } else startActivity<LoginActivity>()
        }
    }

    override fun detachEvent() {
        mapView.onDestroy()
    }

    /**
     * 开始进行poi搜索
     */
    public fun doSearchQuery(keyWord: String) {
        // Remembers the icon type per keyword so a late reply still gets its own category's icon;
        // searching the same keyword again just overwrites the entry.
        categoryTypes[keyWord] = identificationType
        // The city label's text is the search region, so results follow the city currently shown.
        val query = PoiSearch.Query(keyWord, "", tv_map_city_pick.text.toString())// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.pageSize = 50// 设置每页最多多少条poiitem
        query.pageNum = 1// 设置查第一页
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        // Runs in the background; the reply arrives in onPoiSearched.
        poiSearch.searchPOIAsyn()
    }

    /** 地点检索回调接口 */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // A failed search shows nothing and leaves existing markers in place.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result?.query != null) {
                val pois = result.pois
                if (pois.size == 0) {
                    ToastUtils.showTextToas("对不起，没有搜索到相关数据！")
                } else {
                    // Icon and tag follow the category this reply was asked for (its keyword), even
                    // when another category was clicked meanwhile.
                    val tag = result.query.queryString
                    val type = categoryTypes[tag] ?: identificationType
                    // Removes only the previous results of this category, so markers of other
                    // checked categories stay on the map.
                    clearMarkers(tag)
                    // Only items with an entrance point get a marker; those whose enter is null
                    // are skipped.
                    pois.filterNotNull().forEach {
                        val enter = it.enter
                        enter?.apply {
                            val markerOption = MarkerOptions()
                                    .icon(categoryIcon(type))
                                    .position(LatLng(enter.latitude, enter.longitude))
                                    .draggable(true)//是否可以拖拽
                            val marker = aMap?.addMarker(markerOption)
                            // Scales from 0 to 1 on both axes over 1000 ms.
                            val markerAnimation = ScaleAnimation(0.toFloat(), 1.toFloat(), 0.toFloat(), 1.toFloat())
                            markerAnimation.setDuration(1000)
                            marker?.setAnimation(markerAnimation)
                            marker?.title = it.title
                            marker?.snippet = it.snippet
                            // This keyword is what clearMarkers compares against when the category
                            // is unchecked.
                            marker?.`object` = tag
                            marker?.let { categoryMarkers.add(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks a copy of the list so removing from categoryMarkers inside the loop is allowed. Only
     * markers whose String tag equals the given tag are removed from both the map and the list,
     * and markers with any other object are kept. Without an argument it uses markerTag, the
     * category just clicked.
     */
    private fun clearMarkers(tag: String? = markerTag) {
        val markers = categoryMarkers.toMutableList()
        markers.forEach {
            it.`object`?.apply {
                if (this is String) {
                    if (this == tag) {
                        it.remove()
                        categoryMarkers.remove(it)
                    }
                }
            }
        }
    }

    /**
     * Maps the category index to its icon; for example type 2, set by tv_diet, gives scenic_foot.
     * Any value outside 0 to 5 returns null.
     */
    fun categoryIcon(type: Int): BitmapDescriptor? {
        var bitmapDescriptor: BitmapDescriptor? = null
        when (type) {
            0 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_hotel)
            1 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_stop)
            2 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_foot)
            3 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_hospital)
            4 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_restroom)
            5 -> bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.scenic_marker)
        }
        return bitmapDescriptor
    }

    /** POI查询或删除 */
    public fun queryOrDelete(checked: CheckBox) {
        // The box's checked state decides whether to search for the category or remove it.
        if (checked.isChecked) {
            doSearchQuery(markerTag)
        } else {
            clearMarkers()
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, rCode: Int) {}

    /**
     * Shows the tapped marker's details in the panel and lets a tap on the description start
     * navigation to it. The distance line is written only when MapUtils.mLocation is known;
     * otherwise the description keeps its earlier text.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.apply {
            startAnimation()
            tv_name.text = title
            MapUtils.mLocation?.apply {
                val nowLatLng = LatLng(latitude, longitude)
                val distance = AMapUtils.calculateLineDistance(nowLatLng, position).toInt()
                // Above 1000 m the distance is rounded to whole kilometres: 1499 gives "1 KM | "
                // and 2600 gives "3 KM | ", while exactly 1000 still gives "1000 M | ".
                val mDistance = if (distance > 1000)
                    Math.round(distance / 1000f).toString() + " KM | "
                else "$distance M | "
                tv_description.text = "$mDistance$snippet"
            }
            // The listener is replaced on every tap, so navigation always targets the last tapped
            // marker.
            tv_description.click {
                position?.apply { MapUtils.navigation(longitude, latitude, this@NavigationGuideActivity, title) }
            }
        }
        rl_marker.visibility = View.VISIBLE
        // Returning true tells AMap the click is handled, so its default marker click behaviour
        // does not run.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == ScenicSelectActivity.REQUEST_CODE) {
                val poi: PoiItem? = data?.getParcelableExtra(ScenicSelectActivity.DATA_KEY)
                poi?.apply {
                    // clear removes every overlay, category markers included, so the tracking list
                    // is emptied to stay in step.
                    aMap?.clear()
                    categoryMarkers.clear()
                    // A place without an entrance point gets no camera move and no marker.
                    enter?.let { aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 12F)) }
                    enter?.apply {
                        val markerOption = MarkerOptions()
                                .icon(categoryIcon(5))
                                .position(LatLng(latitude, longitude))
                                .draggable(true)//是否可以拖拽
                        val marker = aMap?.addMarker(markerOption)
                        val markerAnimation = ScaleAnimation(0.toFloat(), 1.toFloat(), 0.toFloat(), 1.toFloat())
                        markerAnimation.setDuration(1000)
                        marker?.setAnimation(markerAnimation)
                        marker?.title = poi.title
                        marker?.snippet = poi.snippet
                        // Tagged with the current markerTag, so unchecking the last clicked
                        // category also removes this marker.
                        marker?.`object` = markerTag
                        marker?.let { categoryMarkers.add(it) }
                    }
                }
            }
        }
    }

    /**
     * Runs on every return to the screen, for example after the city picker, so the map re-centres
     * on the chosen city and the stale info panel is hidden.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        setPosition()
        rl_marker.visibility = View.GONE
    }

    /**
     * If saved city info exists and names the same city as the device location (suffix stripped,
     * e.g. 杭州市 becomes 杭州), the map centres on the user's location. Otherwise it shows the saved
     * city and animates to its stored coordinates at zoom 11. Without saved info it uses the
     * located city name unchanged, suffix included.
     */
    fun setPosition() {
        val data = CityInfoConst.readCityInfo()
        if (data != null) {
            val city = if (MapUtils.mLocation?.city?.contains("市") == true)
                MapUtils.mLocation?.city?.replace("市", "")
            else MapUtils.mLocation?.city
            val locationCity = CityInfoConst.getLocationCity()
            if (locationCity == city) {
                MapUtils.setTheLocationIcon(aMap)
                tv_map_city_pick.text = city
            } else {
                tv_map_city_pick.text = CityInfoConst.getLocationCity()
                val data = CityInfoConst.readCityInfo()
                // Missing coordinates fall back to 0.0.
                val lat = data?.lat ?: 0.0
                val lng = data?.lng ?: 0.0
                aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 11F))
            }
        } else {
            MapUtils.setTheLocationIcon(aMap)
            tv_map_city_pick.text = MapUtils.mLocation?.city
        }
    }

    /**
     * MapView needs pause, resume, destroy and save-state forwarded from the activity to manage
     * its own rendering and state.
     */
    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
}
