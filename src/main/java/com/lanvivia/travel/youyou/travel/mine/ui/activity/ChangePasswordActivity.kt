/*
 * Lets the user change their password after requesting a verification code: the activity gets an
 * UpdateUserViewModel, observes its two LiveData flags, and runs a 60-second countdown on the code
 * button. Button taps call the view model, and results come back through the observers registered
 * in initEvent. mModel stays null until initEvent runs, so calls through it are skipped until
 * then. The countdown state, timer and recLen, is shared by the codeSuccess observer and
 * detachEvent, which cancels the timer.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.viewmodel.UpdateUserViewModel

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_change_password.*
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.toast

/**
 * 修改密码
 */

class ChangePasswordActivity : BaseActivity() {

    private var mModel: UpdateUserViewModel? = null


    override fun bindLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(UpdateUserViewModel::class.java)

        // A true tag means the password update succeeded, so the screen is closed through
        // AppManager; null or false does nothing.
        mModel?.tag?.observe(this, android.arch.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it) {
                AppManager.getInstance().finishActivity(this)
                toast("修改密码成功！")
            }
        })

        mModel?.codeSuccess?.observe(this, android.arch.lifecycle.Observer {
            if (it == null) {
                return@Observer
            }
            if (it) {
                toast("验证码发送成功，请注意查看！")

                // The button stays disabled during the countdown, so no new code can be requested
                // until recLen drops below zero.
                register_et_tele_code.isClickable = false

                // Restart the countdown for every new code request
                recLen = 60
                timer = Timer()
                // The task first runs after one second and then every second on the timer thread,
                // so view updates are posted with runOnUiThread.
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        recLen--

                        runOnUiThread {

                            // The two-argument Html.fromHtml is only available from API 24, so
                            // older versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                findViewById<TextView>(R.id.register_et_tele_code).text =
                                    Html.fromHtml("<font color='#CC0000'>" + recLen + "</font> S", Html.FROM_HTML_MODE_COMPACT)

                            } else {

                                findViewById<TextView>(R.id.register_et_tele_code).text =
                                    Html.fromHtml("<font color='#CC0000'>" + recLen + "</font> S ")

                            }

                            // With recLen starting at 60, the ticks show 59 down to 0. On the 61st
                            // tick, -1 is set and then replaced in the same runnable by the
                            // original label.
                            if (recLen < 0) {
                                timer?.cancel()
                                register_et_tele_code.isClickable = true
                                register_et_tele_code.text = "获取验证码"
                            }
                        }

                    }
                }, 1000, 1000)

            } else {
                toast("获取验证码出错了，请您重新获取！")

                // On failure, the button is re-enabled at once so the user can retry.
                register_et_tele_code.isClickable = true
                register_et_tele_code.text = "获取验证码"
            }
        })

        initToolbar()

    }

    override fun initViewListener() {

        mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).click {
            val oldPsd = et_oldPwd.text.toString().trim()
            val newPsd = et_newPwd.text.toString().trim()
            val code = et_code.text.toString().trim()

            // Any code under six characters is rejected. The checks stop at the first failure, in
            // the order code, old password, new password.
            if (code.isEmpty() || code.length < 6) {

                toast("请您输入正确的验证码!")
                return@click
            }
            if (oldPsd.isEmpty()) {
                toast("请您输入原始密码!")
                return@click
            }
            if (newPsd.isEmpty()) {
                toast("请您输入新密码!")
                return@click
            }

            mModel?.updatePassword(this, newPsd, oldPsd, code)

        }

        /**
         * 验证码
         */
        register_et_tele_code.click {
            mModel?.sendVerificationCode(this)
        }

    }

    override fun detachEvent() {
        // Stops the countdown so the task no longer posts view updates after the activity
        // detaches.
        timer?.cancel()
    }

    private fun initToolbar() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "修改密码"
        mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).text = "提交"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).onClick { AppManager.getInstance().finishActivity(this@ChangePasswordActivity) }
    }

    var timer: Timer? = null

    /**
     * Seconds left in the countdown; it is decremented on the timer thread and checked on the UI
     * thread.
     */
    var recLen = 60

}
