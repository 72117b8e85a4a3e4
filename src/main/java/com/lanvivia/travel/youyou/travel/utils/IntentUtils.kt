/*
 * Builds system intents for dialing, opening a web page, taking a photo, picking an album image
 * and opening settings. Most methods only return the intent so the caller decides how to start it,
 * while startSysSetting and installAPK start it themselves.
 */
package com.lanvivia.travel.youyou.travel.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import java.io.File

/**
 *
 * 与intent 相关的活动回调
 *
 */
object IntentUtils {


    //拨号
    @JvmStatic
    fun getDialIntent(phoneNumber: String): Intent {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNumber")
        intent.data = data
        return intent
    }

    @JvmStatic
    fun getExternalWebPagerIntent(webURL: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val data = Uri.parse(webURL)
        intent.data = data
        return intent
    }


    /**
     * The camera app saves the photo to outUri instead of handing back a thumbnail, and the flag
     * lets the receiving app read the URIs the intent carries.
     */
    @JvmStatic
    fun getCaptureIntent(outUri: Uri): Intent {

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    @JvmStatic
    fun getSysAlbum(): Intent {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        return intent
    }

    @JvmStatic
    fun openGPS(): Intent {
        return Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    }

    /**
     * The result comes back to the activity's onActivityResult with requestCode once the user
     * leaves the settings screen.
     */
    @JvmStatic
    fun startSysSetting(activity: Activity, requestCode: Int) {
        val intent = Intent(Settings.ACTION_SETTINGS)
        activity.startActivityForResult(intent, requestCode)
    }


    /**
     * fileName is turned into a file URI and handed to the package installer, which is started
     * from the given context.
     */
    @JvmStatic
    fun installAPK(fileName: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.fromFile(File(fileName)), "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

}
