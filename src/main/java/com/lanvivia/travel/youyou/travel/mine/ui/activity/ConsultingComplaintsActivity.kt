/*
 * Shows a consultation and complaints web page in a WebView, choosing the page from the launching
 * intent's extras and giving the page an "androidJs" bridge object. When the page asks for a file,
 * the WebView's callback is stored in uploadMessageAboveL, and a dialog offers camera or album.
 * The callback is answered later from onActivityResult, onRequestPermissionsResult or the dialog's
 * cancel listener. A progress dialog is shown when a page starts and dismissed after the page's
 * getTitle script runs. detachEvent blanks, detaches and destroys the WebView.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.web.AndroidtoJs
import kotlinx.android.synthetic.main.activity_consulting_complaints.*

import java.io.File
import java.util.UUID

/**
 *    description ：咨询投诉
 */

class ConsultingComplaintsActivity : BaseActivity() {


    /**
     * PARAMETER_KEY's value says which extra to read next: "label" for a category page or
     * "problemDetails" for one answer page.
     */
    companion object {
        const val PARAMETER_KEY = "PARAMETER_KEY"
        const val PARAMETER_LABEL = "label"
        const val PARAMETER_PROBLEM_DETAILS = "problemDetails"
    }


    /**
     * Assigned in initWebSettings, so reading it before initEvent has run throws.
     */
    private lateinit var settings: WebSettings


    /**
     * Created lazily by showProgress and set to null by dismissProgress, so each page load builds
     * a fresh dialog.
     */
    private var mDialog: Dialog? = null

    // 选择图片的请求码
    private val REQUEST_CODE_ALBUM = 1
    /**
     * These request codes tell onActivityResult whether the result came from the album chooser or
     * the camera.
     */
    private val REQUEST_CODE_CAMERA = 2
    // 权限号码
    val REQUEST_CODE_PERMISSION_CAMERA = 3

    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the callback handed over by onShowFileChooser until a path here answers it with a Uri
     * array or null and clears it.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null


    /**
     * Set by takePhoto before the camera starts, then read in onActivityResult to find the
     * captured file.
     */
    private var mCurrentPhotoPath: String? = null

    /**
     * Path of the last photo delivered to the page; the next camera choice deletes that file
     * first.
     */
    var mLastPhothPath: String? = null


    /**
     * Also read by shouldOverrideUrlLoading, which compares each link's scheme and authority
     * against this URL.
     */
    private var WEB_URL = ""

    override fun bindLayout(): Int {
        return R.layout.activity_consulting_complaints
    }

    /**
     * The bridge and the WebViewClient are set up before loadUrl, so the first page load already
     * has them.
     */
    override fun initEvent(savedInstanceState: Bundle?) {

        window.addFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        consultation_WebView.addJavascriptInterface(AndroidtoJs(this), "androidJs")
        initToolbar()
        initWebSettings()

        consultation_WebView.webChromeClient = object : WebChromeClient() {

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                uploadMessageAboveL = filePathCallback
                uploadPicture()
                // Returning true takes ownership of filePathCallback, so it must later be
                // answered, even with null.
                return true
            }

        }

        // For example, key "label" with label extra "酒店" builds a URL ending in label=3. An
        // unknown label gives 1, and any other key value loads the hot-issues page with no label.
        when (intent.getStringExtra(PARAMETER_KEY)) {

            PARAMETER_LABEL -> {
                WEB_URL = "http://www.tour-site.example/#/SmallProceduresHotIssues?label=" + when (intent.getStringExtra(PARAMETER_LABEL)) {
                    "景区" -> "1"
                    "旅行社" -> "2"
                    "酒店" -> "3"
                    "年票" -> "4"
                    else -> "1"
                }
            }

            PARAMETER_PROBLEM_DETAILS -> WEB_URL = "http://www.tour-site.example/#/Answer?id=" + intent.getStringExtra(PARAMETER_PROBLEM_DETAILS)

            else -> WEB_URL = "http://www.tour-site.example/#/SmallProceduresHotIssues"
        }


        consultation_WebView.loadUrl(WEB_URL)


    }


    //弹出对话框，让用户选择去相册或者去照相
    fun uploadPicture() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择图片上传方式")
        // Closing the dialog without a choice answers the pending callback with null, so the page
        // is not left waiting.
        builder.setOnCancelListener { _ ->
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }

            if (uploadMessageAboveL != null) {
                uploadMessageAboveL!!.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        }
        builder.setPositiveButton("相机" , object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // When an earlier photo exists, it is deleted on a background thread, and
                // takePhoto then runs back on the UI thread.
                if (!TextUtils.isEmpty(mLastPhothPath)) {
                    Thread(Runnable {
                        val lastPhoto = File(mLastPhothPath)
                        lastPhoto.delete()
                        runOnUiThread { takePhoto() }
                    }).start()
                } else {
                    //请求拍照权限
                    if (ActivityCompat.checkSelfPermission(
                            this@ConsultingComplaintsActivity,
                            android.Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        takePhoto()
                    } else {
                        // The answer arrives in onRequestPermissionsResult under
                        // REQUEST_CODE_PERMISSION_CAMERA.
                        ActivityCompat.requestPermissions(
                            this@ConsultingComplaintsActivity,
                            arrayOf(android.Manifest.permission.CAMERA),
                            REQUEST_CODE_PERMISSION_CAMERA
                        )
                    }

                }
            }

        })


        // The album choice returns through onActivityResult with REQUEST_CODE_ALBUM.
        builder.setNegativeButton("相册", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                chooseAlbumPic()
            }
        })

        builder.create().show()
    }



    // The camera permission asked for in uploadPicture: granted takes the photo, refused answers the page with nothing.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
                uploadMessageAboveL?.onReceiveValue(null)
                uploadMessageAboveL = null
            }
        }
    }

    /**
     * Returns early when no callback is pending. A cancelled or failed result answers null. On
     * success, the album Uri comes from data, and the camera Uri comes from the file path stored
     * by takePhoto.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ALBUM || requestCode == REQUEST_CODE_CAMERA) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return
            }

            if (resultCode != RESULT_OK) {
                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(null)
                    uploadMessage = null
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL!!.onReceiveValue(null)
                    uploadMessageAboveL = null
                }
            }

            if (resultCode == RESULT_OK) {

                var pictureUri: Uri? = null
                if (requestCode == REQUEST_CODE_ALBUM) {
                    pictureUri = data?.data

                } else if (requestCode == REQUEST_CODE_CAMERA && !TextUtils.isEmpty(mCurrentPhotoPath)) {

                    val curPhoth = File(mCurrentPhotoPath)

                    val localUri = Uri.fromFile(curPhoth)
                    // The media-scan broadcast makes the new photo file known to other apps such
                    // as the gallery.
                    val localIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri)
                    this@ConsultingComplaintsActivity.sendBroadcast(localIntent)
                    pictureUri = Uri.fromFile(curPhoth)
                    // Remembered so the next camera choice deletes this file before taking another
                    // photo.
                    mLastPhothPath = mCurrentPhotoPath
                }

                if (uploadMessage != null) {
                    uploadMessage!!.onReceiveValue(pictureUri)
                    uploadMessage = null
                }

                if (uploadMessageAboveL != null) {
                    // An album result with no data leaves pictureUri null, so the page receives
                    // null rather than an empty array.
                    val pictureUris: Array<Uri>? = if (pictureUri != null) arrayOf(pictureUri) else null
                    uploadMessageAboveL!!.onReceiveValue(pictureUris)
                    uploadMessageAboveL = null
                }
            }
        }
    }



    /*
      拍照直接返回图片位置
     */
    fun takePhoto() {

        // A random UUID name keeps each capture from overwriting an earlier one. The file sits in
        // the app's own external pictures directory.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val fileName = UUID.randomUUID().toString()
        val tempFile = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "${fileName}_upload.png")

        var uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION        //添加这一句表示对目标应用临时授权该Uri所代表的文件
            uri = FileProvider.getUriForFile(mActivity!!, "${mActivity!!.packageName}.fileprovider", tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {
            uri = Uri.fromFile(tempFile)

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        // The path is stored before the camera starts because the result is matched to this file,
        // not read from the returned intent.
        mCurrentPhotoPath = tempFile.absolutePath
        startActivityForResult(intent, REQUEST_CODE_CAMERA)

    }


    /*
        去相册选择
     */
    private fun chooseAlbumPic() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), REQUEST_CODE_ALBUM)
    }


    override fun initViewListener() {


    }

    /**
     * The WebView is blanked and its history cleared, then removed from its parent before destroy
     * is called.
     */
    override fun detachEvent() {
        dismissProgress()
        if (consultation_WebView != null) {
            consultation_WebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            consultation_WebView.clearHistory()

            (consultation_WebView.parent as ViewGroup).removeView(consultation_WebView)
            consultation_WebView.destroy()
        }
    }

    private fun initWebSettings() {


        // The settings below control scrolling, JavaScript, DOM storage, viewport fitting, zoom
        // and saved form data.
        settings = consultation_WebView.settings
        consultation_WebView.isVerticalScrollBarEnabled = false
        consultation_WebView.isHorizontalScrollBarEnabled = false
        //开启javascript支持
        settings.javaScriptEnabled = true
        //设置是否开启DOM存储API权限，默认false，未开启，设置为true，WebView能够使用DOM storage API
        settings.domStorageEnabled = true

        consultation_WebView.requestFocus()
        //设置是否使用其WideViewPort方式，一般都设为true，让HTML自适应屏幕
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        //设置是否开启触摸缩放功能
        settings.setSupportZoom(true)
        //设置是否应该使用其内置的缩放机制时 ，使用屏幕上的缩放控件 ，默认为false
        settings.builtInZoomControls = true
        // 不保存密码
        settings.setSavePassword(false)
        // 不保存表单数据
        settings.setSaveFormData(false)
        // 不支持缩放
        settings.setSupportZoom(false)
        // 支持JavaScript
        settings.javaScriptEnabled = true

        consultation_WebView.setWebViewClient(object : WebViewClient() {
            // Links to another site are not opened here, so only the platform's own pages reach the androidJs bridge.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) =
                    Uri.parse(url).let { it.scheme != Uri.parse(WEB_URL).scheme || it.authority != Uri.parse(WEB_URL).authority }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The dismissProgress callback runs once the getTitle script finishes, whatever
                // the script returns, so the dialog closes after each page load.
                consultation_WebView.evaluateJavascript("javascript:getTitle()") { dismissProgress() }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // This fires for each page start, and showProgress reuses a dialog that already
                // exists.
                showProgress()
            }
        })


    }

    private fun initToolbar() {
        // The toolbar back button steps back through web history first, and finishes the activity
        // through AppManager only when there is no history left.
        mToolbr!!.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            if (consultation_WebView.canGoBack()) {
                consultation_WebView.goBack()
            } else {
                AppManager.getInstance().finishActivity(this)
            }

        }
        mToolbr!!.findViewById<TextView>(R.id.toolbar_tv_title).text = "咨询"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key while web history remains, so the activity stays
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && consultation_WebView.canGoBack()) {
            consultation_WebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun showProgress() {
        // The dialog is built only when none exists, so repeated page starts do not stack dialogs.
        if (mDialog == null) {
            mDialog = ProgressSubscriber.createProgressDialog(this, "正在加载...")
        }
        mDialog?.show()
    }

    fun dismissProgress() {
        // The reference is cleared even when the dialog is not showing, so the next showProgress
        // creates a new one.
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog = null
        }
    }


}
