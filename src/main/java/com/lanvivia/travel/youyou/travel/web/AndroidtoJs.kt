/*
 * Exposes app data and actions to pages in a WebView as a JavaScript bridge. Each method marked
 * @JavascriptInterface can be called from page script once this object is registered with
 * addJavascriptInterface. The getters read the logged-in user from UserInfoConst and the last
 * location from MapUtils.mLocation. They return 0.0 or an empty string when no location is held.
 * The action methods start intents or show toasts and dialogs, while back() steps through WebView
 * history or closes WebActivity.
 */
package com.lanvivia.travel.youyou.travel.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.DeviceInfoUtils
import com.lanvivia.travel.youyou.travel.util.MapUtils.mLocation
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.utils.IntentUtils

import org.jetbrains.anko.toast

/**
 * js接口类
 */
class AndroidtoJs(private val activity: Activity) {

    /**
     * Set only by the secondary constructor. When it is null, back() falls back to closing
     * WebActivity.
     */
    private var webView: WebView? = null


    constructor(activity: Activity, webView: WebView) : this(activity) {
        this.webView = webView
    }

    /**
     * 获取用户ID
     */
    @JavascriptInterface
    fun getUserID(): String {
        // Returns an empty string when no user is stored.
        return UserInfoConst.userInfo?.id ?: ""
    }

    /**
     * 获取经度
     */
    @JavascriptInterface
    fun getLng(): Double {
        return mLocation?.longitude ?: 0.0
    }

    /**
     * 获取纬度
     */
    @JavascriptInterface
    fun getLat(): Double {
        return mLocation?.latitude ?: 0.0
    }

    /**
     * 省份
     */
    @JavascriptInterface
    fun getProvince(): String {
        return mLocation?.province ?: ""
    }

    /**
     * 城市
     */
    @JavascriptInterface
    fun getCity(): String {
        return mLocation?.city ?: ""
    }

    /**
     * 地区
     */
    @JavascriptInterface
    fun getDistrict(): String {
        return mLocation?.district ?: ""
    }


    /**
     * 地址
     */
    @JavascriptInterface
    fun getAddress(): String {
        return mLocation?.address ?: ""
    }

    /**
     * 行政区划编码
     */
    @JavascriptInterface
    fun getAdCode(): String {
        return mLocation?.adCode ?: ""
    }

    /**
     * 获取电话
     */
    @JavascriptInterface
    fun getPhoneno(): String {
        // Falls back to a fixed number, not an empty string, when no user or phone number is
        // stored.
        return UserInfoConst.userInfo?.phoneno ?: "13800000000"
    }

    /**
     * 地图导航（依次尝试高德、百度、腾讯地图）
     * @param lng 经度
     * @param lat 纬度
     */
    @JavascriptInterface
    fun navigation(lng: Double?, lat: Double?) {
        // Tries three map apps by package name in a fixed order and launches the first one
        // installed. Each URI puts latitude before longitude, so navigation(116.4, 39.9) yields
        // coordinates 39.9,116.4. If none is installed, a toast is shown instead.
        if (DeviceInfoUtils.isPackageInstalled(activity, "com.autonavi.minimap")) {
            val naviIntent = Intent(
                "android.intent.action.VIEW", Uri.parse(
                    "androidamap://route?sourceApplication=appName&" +
                            "slat=&" +
                            "slon=&" +
                            "sname=我的位置&" +
                            "dlat=$lat&" +
                            "dlon=$lng&" +
                            "dname=目的地&" +
                            "dev=0&t=0"
                )
            )
            activity.startActivity(naviIntent)
        } else if (DeviceInfoUtils.isPackageInstalled(activity, "com.baidu.BaiduMap")) {
            val naviIntent = Intent(
                "android.intent.action.VIEW", Uri.parse(
                    "baidumap://map/geocoder?location=$lat,$lng"
                )
            )
            activity.startActivity(naviIntent)
        } else if (DeviceInfoUtils.isPackageInstalled(activity, "com.tencent.map")) {
            val naviIntent = Intent(
                "android.intent.action.VIEW", Uri.parse(
                    "qqmap://map/routeplan?" +
                            "type=drive&" +
                            "from=&" +
                            "fromcoord=&" +
                            "to=目的地&" +
                            "tocoord=$lat,$lng&" +
                            "policy=0&referer=appName"
                )
            )
            activity.startActivity(naviIntent)
        } else {
            activity.toast("您未安装任何地图软件，无法进行导航！")
        }
    }

    @JavascriptInterface
    fun back() {
        // Bridge calls arrive off the main thread, but WebView must be used on the UI thread,
        // hence runOnUiThread. It goes back in page history when it can and otherwise finishes
        // WebActivity.
        activity.runOnUiThread {
            if (webView != null) {
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                }else{
                    AppManager.getInstance().finishActivity(WebActivity::class.java)
                }
            } else {
                AppManager.getInstance().finishActivity(WebActivity::class.java)
            }

        }
    }

    @JavascriptInterface
    fun show(str:String) {
        activity.toast(str)
    }

    @JavascriptInterface
    fun showError(msg: String) {
        PopupDialog.crateErrorDialog(activity, msg).show()
    }

    /**
     * 调用拨号界面
     *
     * @param phone 电话号码
     */
    @JavascriptInterface
    fun callPhone(phone: String?) {
        // A null number and an empty number both get a toast instead of opening the dialer.
        if (!phone.isNullOrEmpty()) {
            activity.startActivity(IntentUtils.getDialIntent(phone))
        } else {
            activity.toast("您的电话号码为空！")
        }
    }

    @JavascriptInterface
    fun share(url:String) {
        // Sends the URL as plain text through ACTION_SEND. startActivity is called directly,
        // without a chooser.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        shareIntent.type = "text/plain"
        activity.startActivity(shareIntent)
    }
}
