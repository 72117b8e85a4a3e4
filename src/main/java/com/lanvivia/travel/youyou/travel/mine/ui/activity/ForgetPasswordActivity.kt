/*
 * Runs a password-reset screen that checks a phone number, verification code and a password typed
 * twice. initEvent registers observers on the UserViewModel's LiveData. A tag emission shows a
 * success toast and closes the screen. A codeSuccess emission either starts a countdown on the
 * code button or resets the button. The click handlers in initViewListener validate input before
 * calling forgetPs or sendVerificationCode, and they skip those calls while mModel is null.
 * detachEvent cancels the countdown timer.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.viewmodel.UserViewModel

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.toast

class ForgetPasswordActivity : BaseActivity() {

    override fun bindLayout(): Int {
        Eyes.setStatusBarLightMode(this, Color.WHITE)//白色
        return R.layout.activity_forget_password

    }
    private var mModel: UserViewModel? = null
    var timer: Timer? = null
    /**
     * Seconds left on the code-button countdown, set back to 60 on every successful send.
     */
    var recLen = 60
    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // The emitted value is ignored, so any emission, even null or false, shows the success
        // toast and finishes the activity.
        mModel?.tag?.observe(this, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                toast("修改密码成功")
                AppManager.getInstance().finishActivity(this@ForgetPasswordActivity)
            }
        })

        mModel?.codeSuccess?.observe(this, object : Observer<Boolean?> {
            override fun onChanged(it: Boolean?) {
                // A null value does nothing, leaving the button in whatever state it was in.
                if (it != null) {
                    if (it) {
                        toast("验证码发送成功，请注意查看！")
                        // Disabling the button stops repeat requests while the countdown runs.
                        register_et_tele_code.isClickable = false
                        recLen = 60
                        timer = Timer()
                        val task = object : TimerTask() {
                            override fun run() {
                                // This runs on the Timer's background thread, so view updates are
                                // posted through runOnUiThread.
                                --recLen
                                runOnUiThread {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        register_et_tele_code.text = Html.fromHtml("<font color='#CC0000'>$recLen</font> S", Html.FROM_HTML_MODE_COMPACT)
                                    } else {
                                        register_et_tele_code.text = Html.fromHtml("<font color='#CC0000'>$recLen</font> S ")
                                    }
                                    // Ticks show 59, 58 … 0, and on the 61st tick, about 61 s
                                    // after the send, recLen reaches -1 and the button text and
                                    // clickability are restored.
                                    if (recLen < 0) {
                                        timer?.cancel()
                                        register_et_tele_code.isClickable = true
                                        register_et_tele_code.text = "获取验证码"
                                    }
                                }
                            }
                        }

                        // The first tick comes 1000 ms after scheduling, then one every 1000 ms.
                        timer?.schedule(task, 1000, 1000)

                    } else {
                        toast("获取验证码出错了，请您重新获取！")
                        register_et_tele_code.isClickable = true
                        register_et_tele_code.text = "获取验证码"
                    }
                }
            }
        })
    }

    override fun initViewListener() {
        mForget.click {
            val iphone = et_tele.text.toString().trim()
            val code = tc_code.text.toString().trim()
            val oldPsd = et_oldPwd.text.toString().trim()
            val newPsd = et_newPwd.text.toString().trim()
            if (iphone.isEmpty() || !RegexUtils.isPhone(iphone)) {
                toast("请您输入正确的手机号!")
                return@click
            }
            // The length check alone already rejects an empty code, since anything shorter than 6
            // characters fails.
            if (code.isEmpty() || code.length < 6) {
                toast("请您输入正确的验证码!")
                return@click
            }
            if (oldPsd.isEmpty() || newPsd.isEmpty()) {
                toast("请您输入密码!")
                return@click

            }
            // Both fields hold the new password entered twice, and both values are passed to
            // forgetPs.
            if (oldPsd != newPsd){
                toast("您两次输入的密码不一致!")
                return@click
            }
            mModel?.forgetPs(this,iphone,code,newPsd,oldPsd)
        }
        register_et_tele_code.click {
            val iphone = et_tele.text.toString().trim()
            if (iphone.isEmpty() || !RegexUtils.isPhone(iphone)) {
                toast("请您输入正确的手机号!")
                return@click
            }
            mModel?.sendVerificationCode(this@ForgetPasswordActivity, iphone)

        }
        forget_tv_back.click {
            AppManager.getInstance().finishActivity(this)
        }
    }

    override fun detachEvent() {
        // Cancelling keeps the timer task from updating the button after the screen is detached.
        timer?.cancel()
    }
}
