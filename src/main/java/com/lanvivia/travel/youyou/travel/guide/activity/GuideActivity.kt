/*
 * Full-screen welcome screen that loads the saved user info, shows a background image and a skip
 * label with a seconds countdown, then opens MainActivity when the countdown runs out or the label
 * is tapped. A Timer ticks once per second on a background thread and decrements recLen. Each tick
 * posts the label update and the end check to the UI thread. The same timer is cancelled when the
 * countdown ends and in detachEvent.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.WindowManager
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.decodeString
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import kotlinx.android.synthetic.main.activity_guide.*
import java.util.Timer
import java.util.TimerTask

//欢迎页面
class GuideActivity : BaseActivity() {
    /**
     * Seconds shown on the skip label; it is decremented on the timer thread and read on the UI
     * thread.
     */
    var recLen: Int = 5
    var timer = Timer()
    override fun bindLayout() = R.layout.activity_guide

    override fun initEvent(savedInstanceState: Bundle?) {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UserInfoConst.readUserInfo()
        //检测本地是否存在用户信息，存在获取用户信息，没有不操作

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The fromHtml overload with a mode flag exists from API 24 (N); older versions use
            // the single-argument form. The font tag colours the number.
            tv_skip.setText(Html.fromHtml("（<font color='#CC0000'>" + recLen + "</font>秒）" + decodeString(R.string.guide_sjip), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_skip.setText(Html.fromHtml("（<font color='#CC0000'>" + recLen + "</font>秒）" + decodeString(R.string.guide_sjip)));
        }
        // 每秒倒计时一次，结束后进入主页面
        val task1 = object : TimerTask() {
            override fun run() {
                recLen--;
                runOnUiThread {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Tick text appends ") ", which the initial text lacks, so the label changes
                    // slightly after the first tick.
                    tv_skip.setText(Html.fromHtml("（<font color='#CC0000'>" + recLen + "</font>秒）" +decodeString(R.string.guide_sjip)+") ", Html.FROM_HTML_MODE_COMPACT));
                }else  {
                        tv_skip.setText(Html.fromHtml("（<font color='#CC0000'>" + recLen + "</font>秒）" +decodeString(R.string.guide_sjip)+") "));

                    }
                    // Starting at 5, the ticks at 1 s to 5 s show 4 down to 0. The sixth tick,
                    // about 6 s in, drops recLen to -1 and starts MainActivity.
                    if (recLen < 0) {
                        tv_skip.gone()
                        // Cancelling stops further ticks so the countdown starts MainActivity
                        // once; this activity is not finished here.
                        timer.cancel();
                        startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                    }

                }

            }
        }
        // The first tick comes after one second, then one every second.
        timer.schedule(task1, 1000, 1000)
        iv_welcome.loadImageFromUrl("http://img2.imgtn.bdimg.com/it/u=1871642680,1642093990&fm=26&gp=0.jpg")
    }

    override fun initViewListener() {
        // Tapping skip starts MainActivity without cancelling the timer, which keeps ticking until
        // the countdown end or detachEvent cancels it.
        tv_skip.click {
            startActivity(Intent(this@GuideActivity, MainActivity::class.java))
        }
        // The debounced listener has an empty block, so taps on the image do nothing.
        iv_welcome.click {

        }
    }

    override fun detachEvent() {
        // A cancelled Timer cannot be scheduled again, and calling cancel on one that is already
        // cancelled has no effect.
        timer.cancel()
    }

}
