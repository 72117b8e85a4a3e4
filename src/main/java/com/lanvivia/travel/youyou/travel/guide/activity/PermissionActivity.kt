package com.lanvivia.travel.youyou.travel.guide.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * A translucent screen that asks for runtime permissions and reports the answer to a
 * PermissionCallback, then finishes.
 */
class PermissionActivity : Activity() {

    companion object {
        private const val PERMISSIONS_KEY = "PermissionActivity_permissions"
        private const val REQUEST_CODE = 0x51
        // The callback can't travel in the Intent, so it is held here until the answer arrives.
        private var mCallback: PermissionCallback? = null

        /**
         * When every permission is already granted the callback is told at once and no screen
         * opens.
         */
        @JvmStatic
        fun request(context: Context, permissions: Array<String>, callback: PermissionCallback) {
            if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                callback.onPermissionGranted()
                return
            }
            mCallback = callback
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtra(PERMISSIONS_KEY, permissions)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(PERMISSIONS_KEY)
        if (permissions == null || permissions.isEmpty()) {
            finish()
            return
        }
        // After a recreation the request is still pending, so it isn't asked again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        }
    }

    /**
     * All granted: onPermissionGranted. Otherwise each refused permission is reported on its own:
     * shouldShowRational when the system would show a rationale, onPermissonReject when not
     * (refused with "don't ask again").
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val callback = mCallback
        mCallback = null
        if (callback != null) {
            val refused = permissions.filterIndexed { index, _ ->
                index >= grantResults.size || grantResults[index] != PackageManager.PERMISSION_GRANTED
            }
            if (permissions.isNotEmpty() && refused.isEmpty()) {
                callback.onPermissionGranted()
            } else {
                for (permission in refused) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        callback.shouldShowRational(permission)
                    } else {
                        callback.onPermissonReject(permission)
                    }
                }
            }
        }
        finish()
    }
}
