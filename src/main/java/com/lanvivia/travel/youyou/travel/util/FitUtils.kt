/*
 * Rescales the app's and an activity's display metrics so the screen width equals 360 dp while
 * keeping the user's font scale. The first call saves the original densities and registers a
 * callback that refreshes the saved scaled density when the font changes.
 */
package com.lanvivia.travel.youyou.travel.util

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration
import android.util.DisplayMetrics

object FitUtils {
    private  var sNoncompatDensity=0f
    private  var sNoncompatScaledDensity=0f

    // 按 360dp 的设计宽度修改应用和 Activity 的屏幕密度
    @JvmStatic
    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics= application.resources.displayMetrics
        // Zero marks the originals as not yet saved.
        if (sNoncompatDensity==0f){
            sNoncompatDensity=appDisplayMetrics.density
            sNoncompatScaledDensity=appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks{
                override fun onConfigurationChanged(newConfig: Configuration?) {
                    if (newConfig!=null&&newConfig.fontScale>0){
                        sNoncompatScaledDensity=application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }

            })
        }
        // For a 1080 px width, density is 3.0 and densityDpi is 3.0*160 = 480; with saved values
        // 2.75 and 3.1625 (font scale 1.15), scaledDensity = 3.1625/2.75*3.0 = 3.45.
        val targetDensity : Float=appDisplayMetrics.widthPixels/360.toFloat()
        val targetScaledDensity  : Float=sNoncompatScaledDensity/sNoncompatDensity*targetDensity
        val targetDensityDpi   : Int=(targetDensity*DisplayMetrics.DENSITY_DEFAULT).toInt()
        appDisplayMetrics.density=targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi=targetDensityDpi
        // The activity holds its own metrics, so it gets the same three values.
        val activityDisplayMetrics=activity.resources.displayMetrics
        activityDisplayMetrics.density=targetDensity
        activityDisplayMetrics.scaledDensity = targetScaledDensity
        activityDisplayMetrics.densityDpi=targetDensityDpi

    }
}
