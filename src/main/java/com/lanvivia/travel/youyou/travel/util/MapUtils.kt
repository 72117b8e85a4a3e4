/*
 * Keeps one shared location client that stores the latest successful fix in mLocation, and offers
 * map helpers that read it. startLocation asks for a fix; the listener set in init stores it or
 * logs the failure. getLatLng, calculateLineDistance and setTheLocationIcon then use that stored
 * fix, and do nothing useful until one arrives. The remaining helpers set up map controls, fit the
 * camera to a list of points, and hand a destination to whichever of three navigation apps is
 * installed.
 */
package com.lanvivia.travel.youyou.travel.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MyLocationStyle
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import kotlin.jvm.JvmStatic

object MapUtils {

    /**
     * Initialised on first access to the object, so BaseApplication.context must already be set by
     * then.
     */
    @Volatile
    private var locationClient: AMapLocationClient = AMapLocationClient(BaseApplication.context)
    @Volatile
    private var  locationOption: AMapLocationClientOption = getDefaultOption()
    @Volatile
    var  mLocation: AMapLocation? = null

    /**
     * Runs after the property initialisers, so locationClient and locationOption already exist
     * when the listener is attached.
     */
    init {
        locationClient.setLocationOption(locationOption)
        locationClient.setLocationListener {
            if (null != it) {
                // Only errorCode 0 replaces mLocation; a failed fix is logged, and the previous
                // good location stays.
                if (it.errorCode == 0) {
                    mLocation = it
                } else {
                    //定位失败
                    val sb = StringBuffer()
                    sb.append("定位失败" + "\n")
                    sb.append("错误码:" + it.errorCode + "\n")
                    sb.append("错误信息:" + it.errorInfo + "\n")
                    sb.append("错误描述:" + it.locationDetail + "\n")
                    LogUtils.e(sb.toString())
                }
            }
        }
    }


    @JvmStatic
    fun startLocation() {
        // The option is applied again on each start; with single-shot mode, each call yields at
        // most one new fix.
        locationClient.setLocationOption(locationOption)
        locationClient.startLocation()
    }

    @JvmStatic
    fun stopLocation() {
        locationClient.stopLocation()
    }


    /**
     * 获取默认的定位参数配置
     */

    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//可选，设置定位模式
        mOption.isGpsFirst = false//可选，设置是否gps优先
        mOption.httpTimeOut = 30000//可选，设置网络请求超时时间
        mOption.interval = 10000//可选，设置定位间隔
        mOption.isNeedAddress = true//可选，设置是否返回逆地理地址信息
        // Single-shot mode means the 10000 ms interval does not cause repeated updates;
        // isOnceLocationLatest waits for the most recent Wi-Fi scan.
        mOption.isOnceLocation = true//可选，设置是否单次定位
        mOption.isOnceLocationLatest = true//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.isSensorEnable = true//可选，设置是否使用传感器
        mOption.isWifiScan = true //可选，设置是否开启wifi扫描
        mOption.isLocationCacheEnable = false //可选，设置是否使用缓存定位
        return mOption
    }


    fun setUiSettings(aMap: AMap,
                      zoomControls:Boolean = false,
                      compass:Boolean=false,
                      locationButton:Boolean=false,
                      scaleControls:Boolean=false) {
        aMap.uiSettings.apply {
            isZoomControlsEnabled =zoomControls //设置地图默认的缩放按钮是否显示
            isCompassEnabled = compass //设置地图默认的指南针是否显示
            isMyLocationButtonEnabled = locationButton //设置地图默认的定位按钮是否显示
            isScaleControlsEnabled = scaleControls //设置地图默认的比例尺是否显示
        }
    }



    /**
     * 计算当前位置到指定经纬度的距离
     *
     * @param lat 纬度
     * @param lng 经度
     */
    fun calculateLineDistance(lat:Double?,lng:Double?):String{
       return  if(null==lat ||null==lng) " " else{
           // The straight-line distance in metres is divided by 1000 and truncated, so 2500 m
           // reads as 2 KM and anything under 1000 m as 0.
           var f:Int = (AMapUtils.calculateLineDistance(getLatLng(), LatLng(lat, lng))/ 1000).toInt()
           String.format("距离您%sKM",f)
       }
    }


    fun getLatLng(): LatLng?{
        // Returns null until the listener has stored a successful fix.
        return if (mLocation != null) {
            val lat = mLocation!!.latitude
            val lng = mLocation!!.longitude
            LatLng(lat, lng)
        } else {
            null
        }
    }




    /**
     * 调整中心点定位
     *
     * @param aMap
     */
    fun setTheLocationIcon(aMap: AMap?) {
        getLatLng()?.run location@{
            // run returns Unit when aMap is present and null otherwise, so the let below sets the
            // blue-dot style only for a non-null map; with no stored fix nothing happens at all.
            aMap?.run {
                animateCamera(CameraUpdateFactory.newLatLngZoom(this@location, 11f))

            }?.let {
                val myLocationStyle  = MyLocationStyle().apply {
                    myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)//连续定位，视角不移动到地图中心点
                    interval(2000)
                }
                aMap?.setMyLocationStyle(myLocationStyle)
                aMap?.setMyLocationEnabled(true)//true,显示蓝点
            }
        }
    }

    /**
     * 变换镜头，缩放到合适的大小显示
     *
     * @param pointList
     * @param aMap
     */
    fun zoomToSpan(pointList:List<LatLng>?, aMap:AMap?) {
        // Null or empty lists and a null map return early, because LatLngBounds needs at least one
        // point.
        if(null==pointList || pointList?.size!! <= 0)return
        aMap?: return
        if (pointList.size > 0) {
            val bounds = getLatLngBounds(pointList)
            // 50 is the padding in pixels kept between the bounding box and the map edge.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        }
    }

    private fun getLatLngBounds(pointList: List<LatLng>): LatLngBounds {
        // The builder grows to the smallest box that contains every point.
        var b = LatLngBounds.builder()
        for (i in pointList.indices) {
            b.include(pointList[i])
        }
        return b.build()
    }

    /**
     * 根据经纬度进行导航，自适应导航
     */
    fun navigation(lng:Double?,lat:Double?,activity: Activity,title:String="目的地") {
        // The apps are tried in a fixed order, and only the first one installed is launched; note
        // that the parameters arrive as lng then lat.
        if (DeviceInfoUtils.isPackageInstalled(activity, "com.autonavi.minimap")) {
            val naviIntent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=&sname=我的位置&dlat=$lat&dlon=$lng&dname=$title&dev=0&t=0"))

            activity.startActivity(naviIntent)// 启动调用
        } else if (DeviceInfoUtils.isPackageInstalled(activity, "com.baidu.BaiduMap")) {
            // This app gets only the destination coordinates as a location, not a route request.
            val naviIntent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("baidumap://map/geocoder?location=$lat,$lng"))
            activity.startActivity(naviIntent) // 启动调用
        } else if (DeviceInfoUtils.isPackageInstalled(activity, "com.tencent.map")) {
            // The title is joined into this query as it stands, while the other two apps get it
            // through a string template.
            val naviIntent = Intent(
                "android.intent.action.VIEW",
                Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to="+title+"&tocoord=$lat,$lng&policy=0&referer=appName"))

            activity.startActivity(naviIntent) // 启动调用
        } else {
            // Shown when none of the three apps is installed; no intent is started.
            ToastUtils.showTextToas("您的手机中未安装导航应用，不能进行导航！")
        }

    }


}
