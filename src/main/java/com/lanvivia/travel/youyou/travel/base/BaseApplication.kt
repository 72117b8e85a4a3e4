/*
 * Application that publishes its context and itself through companion properties at startup. It
 * registers a lifecycle callback that logs an activity's class name when the activity is created,
 * started and destroyed; the other callbacks do nothing.
 */
package com.lanvivia.travel.youyou.travel.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.util.Log
import kotlin.properties.Delegates

class BaseApplication : MultiDexApplication() {
    companion object {
        private val TAG = "BaseApplication"
        // application's global context
        var context: Context by Delegates.notNull()
        /**
         * Both context and instance are notNull delegates, so reading either before onCreate
         * assigns it throws IllegalStateException.
         */
        var instance: BaseApplication by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        context = this.applicationContext
        instance = this
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
    }

    /**
     * This property initializer runs during construction, before onCreate, so the object is
     * already set when onCreate registers it.
     */
    private val mActivityLifecycleCallbacks:Application.ActivityLifecycleCallbacks = object:Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG,"onCreated: ${activity.componentName.className}")
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG,"onStart: ${activity.componentName.className}")
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG,"onDestroy: ${activity.componentName.className}")
        }

    }

}
