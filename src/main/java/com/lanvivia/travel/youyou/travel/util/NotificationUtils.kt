/*
 * Posts a system notification that opens the given activity class when tapped. The object keeps
 * the NotificationManager and a channel-created flag between calls, so both are set up on the
 * first call and reused after that. On Android O and later, the first call registers one channel
 * and builds the notification against it. Older versions use the builder without a channel. Each
 * post gets an id from a Random seeded with the current time, so a new notification normally does
 * not replace an earlier one.
 */
package com.lanvivia.travel.youyou.travel.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.app.AppCompatActivity
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import java.util.Random

public object NotificationUtils {
    /**
     * Set on every Android O or later call, before the channel and the builder read it.
     */
    @JvmField
    var msgChannelId: String? =null
    /**
     * In-memory flag that limits channel registration to once per process.
     */
    @JvmField
    var isMsgCreateChannel : Boolean = false
    @JvmField
    var notificationManager : NotificationManager? =null
    private val requestCode = 100

    @JvmStatic
    public fun createNotif(imageId : Int , title : String , content :String , activity : AppCompatActivity , clazz : Class<*>) {

        val builder : Notification.Builder
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            if(notificationManager==null){
                notificationManager= BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }
            msgChannelId="com.example.demouser.kotlindemo"
            // Runs only once per process, so later changes to these channel settings take no
            // effect until the process restarts.
            if(!isMsgCreateChannel) {
                val channel = NotificationChannel(msgChannelId,"Demo",NotificationManager.IMPORTANCE_DEFAULT)
                channel.enableLights(true)
                channel.lightColor =Color.BLUE
                channel.setShowBadge(true)
                channel.enableVibration(true)
                // Android reads this pattern as 1000 ms wait, 500 ms vibration, then 2000 ms off.
                channel.vibrationPattern= longArrayOf(1000,500,2000)
                notificationManager?.createNotificationChannel(channel)
                isMsgCreateChannel=true
            }
            builder = Notification.Builder(BaseApplication.instance,msgChannelId)

        }else{
            builder = Notification.Builder(BaseApplication.instance)
        }
        // The request code is fixed, so each call reuses the pending intent of an earlier call for
        // the same class, and an earlier notification still opens it.
        val pi = PendingIntent.getActivity(activity, requestCode, Intent(activity,clazz), PendingIntent.FLAG_UPDATE_CURRENT)

        builder.setSmallIcon(imageId)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pi) //设置点击之后执行的动作

        // Needed for versions below O, where the branch above never fetched the manager.
        if(notificationManager==null){
            notificationManager= BaseApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            // Two calls in the same millisecond seed the same Random and get the same id, so the
            // second replaces the first.
            notificationManager?.notify(Random(System.currentTimeMillis()).nextInt(),builder.build())
        }else{
            notificationManager?.notify(Random(System.currentTimeMillis()).nextInt(),builder.notification)
        }

    }


}
