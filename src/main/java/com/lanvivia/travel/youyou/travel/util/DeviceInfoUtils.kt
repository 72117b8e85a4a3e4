/*
 * Reads device and app facts from Build, TelephonyManager and PackageManager, and opens the soft
 * keyboard for a field. Lookups that can fail catch the exception and return a fallback, so
 * callers get an empty string, 0 or false instead of a throw.
 */
package com.lanvivia.travel.youyou.travel.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.lanvivia.travel.youyou.travel.base.BaseApplication

object DeviceInfoUtils {

    /**
     * 手机的生产厂商：xiaomi、huawei
     *
     * @return 手机的生产厂商：xiaomi、huawei
     */
    val manufacturer: String
        @JvmStatic
        get() {
            return Build.MANUFACTURER

        }

    /**
     * 手机品牌：xiaomi、Huawei...
     *
     * @return 手机品牌：xiaomi、Huawei...
     */
    @JvmStatic
    fun getMobileBrand(context: Context): String {
        // The context parameter is not read; the value comes from Build alone.
        return Build.BRAND
    }

    /**
     * 手机型号：MI5、Mate9....
     *
     * @return 手机型号：MI5、Mate9....
     */
    @JvmStatic
    fun getMobileModel(context: Context): String? {
        return Build.MODEL
    }

    /**
     * 手机的SDK版本
     *
     * @return 手机的SDK版本
     */
    @JvmStatic
    fun getSystemSdkVersion(): String {
        return Build.VERSION.RELEASE
    }


    /**
     * 获取手机IMEI(需要“android.permission.READ_PHONE_STATE”权限)
     *
     * @return 手机IMEI
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getIMEI(context: Context): String? {

        // Any exception, such as a denied phone-state permission, is caught and gives an empty
        // string; a null deviceId turns into the text "null" through toString.
        try {

            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return tm.deviceId.toString()

        } catch (e: Exception) {
            e.printStackTrace()

        }


        return ""
    }

    @JvmStatic
    fun getDeviceUUID(context: Context): String {

        // getIMEI never returns null here, so the result is the IMEI text or an empty string.
        var uuid = getIMEI(context)

        return uuid.toString()
    }


    /**
     * 获取当前版本号名字
     *
     * @return 当前版本号
     */
    @JvmStatic
    fun getVersionName(context: Context): String {

        val pm = context.packageManager
        var versionName = ""

        try {
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            // A null versionName makes the !! throw, and the catch below then leaves the empty
            // default.
            versionName = packageInfo.versionName!!

        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(e.message.toString())

        }

        return versionName
    }


    /**
     * 获取当前版本号code
     *
     * @return 当前版本号
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {

        val pm = context.packageManager
        var versionCode = 0

        try {

            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            // The int versionCode field is read; any failure leaves the result at 0.
            versionCode = packageInfo.versionCode

        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(e.message.toString())

        }

        return versionCode
    }


    fun isPackageInstalled(mContext: Context, packagename: String): Boolean {

        try {
            // A missing package throws NameNotFoundException and gives false; any other throwable
            // is swallowed by the outer catch and also ends in false.
            try {
                val packageInfo = mContext.packageManager.getPackageInfo(packagename, 0)
                return packageInfo != null
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return false
            }

        } catch (t: Throwable) {

        }

        return false

    }

    //让 edittext 获取焦点并弹出软键盘
    fun showInput(et: EditText) {
        // Focus is requested first because the input method shows only for the focused view;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        et.requestFocus()
        var imm = BaseApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE)  as InputMethodManager
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
    }

}
