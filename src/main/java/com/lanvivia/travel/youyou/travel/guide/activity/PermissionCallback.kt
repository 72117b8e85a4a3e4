/*
 * Callbacks reporting the outcome of a runtime permission request.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

interface PermissionCallback {

    fun onPermissionGranted()

    fun shouldShowRational(permisson: String)

    fun onPermissonReject(permisson: String)
}
