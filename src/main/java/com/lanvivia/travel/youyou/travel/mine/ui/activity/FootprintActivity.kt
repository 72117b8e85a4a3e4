/*
 * Plots the user's saved photos on an AMap map as footprint markers. initEvent starts the map
 * view, configures the map and loads photo entries, then initMarker adds one marker per photo at
 * its coordinates and stores its FileInfo on it. A single info-window view is shared by all
 * markers and re-rendered for the tapped one, and a map tap hides every window. The MapView's
 * lifecycle calls are forwarded in step with the activity.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_footprint.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class FootprintActivity : BaseActivity(), AMap.OnMarkerClickListener, AMap.InfoWindowAdapter ,
        AMap.OnMapClickListener{

    protected var aMap: AMap? = null
    /**
    * 标记点击后弹出的WinView
    * */
    private var infoWindow:View? = null
    /**
     * Last marker passed to getInfoWindow, whose photo the shared view currently shows.
     */
    private var marker: Marker? = null
    private var fileInfos: List<FileInfo>? = null

    /**
     * Every marker added by initMarker, kept so onMapClick can hide all their info windows.
     */
    private val markerList by lazy {
        mutableListOf<Marker>()
    }

    override fun bindLayout(): Int {
        Eyes.translucentStatusBar(this, true)
        return R.layout.activity_footprint
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // The MapView must get onCreate with the saved state before its map is read.
        mMapView.onCreate(savedInstanceState)
        if (aMap == null) {
            aMap = mMapView.map
        }

        MapUtils.setUiSettings(aMap!!,false,false,false,true)
        initToolbar()
        // Zoom level 4 is a wide view, so markers spread over a large region fit on screen.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(4f))
        aMap?.setInfoWindowAdapter(this)
        aMap?.setOnMapClickListener(this)
        /**从保存的图片文件里拿出图片信息,由于图片信息包含了自身经纬度，从而达到打点效果*/
        // The list's day/place headers (type 0) have no place of their own, so only photos are marked.
        fileInfos = ResourcesFileUtils.adjustFileList().filter { it.type != 0 }
        /**根据经纬度，绘制气泡**/
        initMarker()
    }

    override fun initViewListener() {

    }

    override fun detachEvent() {
        mMapView.onDestroy()
    }

    private fun initMarker() {
        // Warns only when the loaded list is empty; the loop below then adds nothing.
        if (fileInfos != null && fileInfos!!.size == 0) {
            toast("您暂时还没有足迹，快去拍照添加吧！")
        }
        fileInfos?.forEach {
            //转换经纬度
            val latLng = LatLng(it.lat, it.lng)
            val marker = aMap?.addMarker(MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(getBitmap(latLng.toString())))
            )
            // getInfoWindow runs before setObject, so here it only inflates the shared view and
            // render finds no FileInfo yet; the object attached next is what later taps show.
            marker?.let { mk ->
                getInfoWindow(mk)
                mk.setObject(it)
                markerList.add(mk)
            }
        }

    }

    /**
     * 自绘制infoWindow回调方法
     */
    override fun getInfoWindow(marker: Marker?): View {
        // Inflated once and reused, so every marker's window shows whichever marker was rendered
        // last.
        if (infoWindow == null){
            infoWindow = LayoutInflater.from(this).inflate(R.layout.layout_infowindow_footprint, null)
        }
        render(marker, infoWindow!!)
        this.marker = marker
        return infoWindow!!
    }

    /**
     * Loads the file at the path of the FileInfo stored by initMarker, with rounded corners; a
     * marker with no object leaves the image unchanged.
     */
    fun render(marker: Marker?, view: View) {
        val footimg = view.findViewById<ImageView>(R.id.mFootprint_image)
        val path = marker?.`object`
        path?.let {
            val file = File((it as FileInfo).path)
            footimg.loadRoundCornerImg(file)
        }
    }

    /**
     * Returning true consumes the tap so AMap skips its default of showing the info window; only
     * titles containing "No:" do this.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        val title = marker!!.title
        return title.contains("No:")
    }

    /**
     * Returning null is fine because getInfoWindow always supplies the whole window.
     */
    override fun getInfoContents(p0: Marker?): View? {
        return null
    }

    override fun onMapClick(p0: LatLng?) {
        markerList.forEach {
            it.hideInfoWindow()
        }
    }

    /**
     * Copies the foot_marker resource bitmap, so every marker shows the same icon.
     */
    protected fun getBitmap(pm_val: String): Bitmap {
        val bd = BitmapDescriptorFactory
                .fromResource(R.mipmap.foot_marker)
        val bitmap = bd.bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height)
    }

    private fun initToolbar(){
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).onClick {
            AppManager.getInstance().finishActivity(this@FootprintActivity)
        }

        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "我的足迹"
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    /**
     * Lets the MapView save its state into the bundle that initEvent later passes to
     * mMapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)

    }

}
