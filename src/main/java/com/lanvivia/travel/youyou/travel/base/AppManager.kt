package com.lanvivia.travel.youyou.travel.base

import android.app.Activity
import java.util.Stack

/**
 * Title: Stack of the open activities.
 * <p>
 * Description: BaseActivity adds itself in onCreate and removes itself in onDestroy, so the stack
 * holds every live screen, the newest on top.
 */
class AppManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        private val INSTANCE: AppManager by lazy { AppManager() }

        @JvmStatic
        fun getInstance(): AppManager = INSTANCE
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Removes the activity from the stack and finishes it, unless it is already finishing or
     * destroyed (BaseActivity calls this from onDestroy).
     */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.finish()
        }
    }

    /**
     * Finishes every open activity of this class.
     */
    fun finishActivity(cls: Class<*>) {
        for (activity in activityStack.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    fun finishAllActivity() {
        for (activity in activityStack.toList()) {
            finishActivity(activity)
        }
        activityStack.clear()
    }
}
