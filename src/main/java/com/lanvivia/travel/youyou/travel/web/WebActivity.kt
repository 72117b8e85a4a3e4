/*
 * Hosts a WebView that builds a page address from the intent's id and type extras, loads it, and
 * exposes an AndroidtoJs object to page scripts as androidJs. The WebViewClient keeps navigation
 * on the starting page's scheme and authority. It also ties a loading dialog to page start, finish
 * and error: showProgress creates the dialog lazily, and dismissProgress drops it so the next page
 * start builds a new one. The back key walks the WebView history before falling through to
 * inherited handling.
 */
package com.lanvivia.travel.youyou.travel.web

import android.app.Dialog
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.util.Eyes
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // Null between loads: dismissProgress clears it, so each onPageStarted after a finish or error
    // creates a fresh dialog.
    private var mDialog: Dialog? = null
    private lateinit var  settings:WebSettings
    // Set once in initEvent before loadUrl, because shouldOverrideUrlLoading compares every
    // navigation against it; any type without a when branch, including SCRNIC_SPOT_CODE, leaves it
    // empty.
    private var webUrl=""

    companion object {
        const val WEB_ID_KEY="WEB_ID_KEY"
        const val WEB_TYPE_KEY="WEB_TYPE_KEY"//景点"1"  玩法"2"  特产"3" 活动"4" 游记"5" 一键求助"999"
        const val SCRNIC_CODE="1"//景点"1"  玩法"2"  特产"3" 活动"4" 游记"5" 一键求助"999"
        const val SCRNIC_SPOT_CODE="2"
        const val SPECIALTY_CODE="3"
        const val ACTIVITY_CODE="4"
        const val TRAVEL_CODE="5"
        const val HELP_CODE="999"
    }

    override fun bindLayout(): Int {
        Eyes.translucentStatusBar(this, true)
        return R.layout.activity_web
    }


    override fun initEvent(savedInstanceState: Bundle?) {
         window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Registered before the first loadUrl so scripts on the first page already see androidJs.
        webView.addJavascriptInterface(AndroidtoJs(this,webView), "androidJs")
        initWebSettings()

        val id=intent.getStringExtra(WEB_ID_KEY)
        val type=intent.getStringExtra(WEB_TYPE_KEY)
        // -Dyouyou.server=http://host:port/ points the pages at that server, as UriConsts does
        val host=System.getProperty("youyou.server") ?: "http://www.trip-portal.example/"
        // Example: type "3" and id "42" give host + "#/specialtyMobile/42". The route sits after
        // #, so the server only receives the host root and the page's own script picks the view.
        when(type){
            SCRNIC_CODE-> webUrl="${host}#/scenicMobile/${id}/1"
            SPECIALTY_CODE-> webUrl="${host}#/specialtyMobile/${id}"
            ACTIVITY_CODE-> webUrl="${host}#/activityMobile/${id}/1"
            TRAVEL_CODE-> webUrl="${host}#/travelMobile/${id}/1"
            HELP_CODE-> webUrl="${host}#/OneClickHelp"
        }
        webView.loadUrl(webUrl)
    }

    private fun initWebSettings() {
        settings = webView.settings
        webView.setVerticalScrollBarEnabled(false)
        webView.setHorizontalScrollBarEnabled(false)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webView.requestFocus()
        // Lays the page out at its viewport width, then zooms out so it fits the screen.
        settings.useWideViewPort=true
        settings.loadWithOverviewMode=true
        settings.setSupportZoom(true)
        settings.builtInZoomControls=true
        settings.savePassword=false
        settings.saveFormData=false
        // This call comes after the earlier true, so the WebView ends with zoom support off.
        settings.setSupportZoom(false)
        settings.setJavaScriptEnabled(true)
        webView.setWebViewClient(
                object : WebViewClient() {
                    // Links to another site are not opened here, so only the app's own pages reach the androidJs bridge.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) =
                            Uri.parse(url).let { it.scheme != Uri.parse(webUrl).scheme || it.authority != Uri.parse(webUrl).authority }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        dismissProgress()
                    }
                    // Fires for each new main-frame load, and together with dismissProgress keeps
                    // one dialog per load.
                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        showProgress()
                    }
                    // This overload can also fire for failing subresources, so an error in one
                    // image or frame hides the dialog too.
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        super.onReceivedError(view, request, error)
                        dismissProgress()
                    }
                })
    }

    override fun initViewListener() {

    }

    override fun detachEvent() {

    }

    fun showProgress() {
        if (mDialog == null)
            this.mDialog = ProgressSubscriber.createProgressDialog(this, "正在加载...")
        // Covers the case where createProgressDialog returns null.
        if (mDialog != null)
            this.mDialog?.show()
    }

    fun dismissProgress() {
        mDialog?.run {
            if (isShowing)
                dismiss()
            // Inside run the receiver is the dialog, so this assignment clears the activity's
            // field, not the dialog.
            mDialog = null
        }
    }

    // Returns true to consume back while the WebView has history; otherwise the key goes to the
    // inherited handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack() //返回上一页面
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
}
