/*
 * Binds a phone number to the account whose unionid arrives in the launching intent, after the
 * user requests and enters an SMS verification code. The send button checks the number and asks
 * UserViewModel for a code. A true codeSuccess value disables the button and starts a one-second
 * Timer countdown, and a false value re-enables it. The bind button checks the number and code
 * before calling bindingPhone, and any non-null tag value then opens MainActivity.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_binding_phone_number.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.Timer
import java.util.TimerTask

class BindingPhoneNumberActivity : BaseActivity() {
    private var mModel: UserViewModel? = null
    /**
     * Created afresh on each successful send; detachEvent cancels the latest one.
     */
    var timer: Timer? = null
    /**
     * Remaining countdown seconds, shared between the timer thread and the UI thread.
     */
    var recLen=60
    override fun bindLayout(): Int {
        Eyes.translucentStatusBar(this, true)
        Eyes.setStatusBarLightMode(this, Color.WHITE)
        return R.layout.activity_binding_phone_number
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        mModel?.tag?.observe(this, Observer {
            if (it != null) {
                startActivity<MainActivity>()
            }
        })
        mModel?.codeSuccess?.observe(this, Observer {
            if (it != null) {
                if (it) {
                    toast("验证码发送成功，请注意查看！")
                    // Blocks repeat code requests while the countdown runs.
                    tv_binding_sendcode.isClickable=false
                    // Countdown shown on the send button until it can be pressed again
                    recLen = 60
                    timer= Timer()
                    val task= object : TimerTask() {
                        // Runs on the Timer's background thread, so view changes are posted to the
                        // UI thread below.
                        override fun run() {
                            recLen -= 1
                            this@BindingPhoneNumberActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    when {
                                        // The two-argument fromHtml overload exists only from API
                                        // 24; older devices use the single-argument form.
                                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ->
                                            tv_binding_sendcode.text = Html.fromHtml(
                                                    "<font color='#CC0000'>$recLen</font> S",
                                                    Html.FROM_HTML_MODE_COMPACT
                                            )
                                        else -> tv_binding_sendcode.text = Html.fromHtml("<font color='#CC0000'>$recLen</font> S ")
                                    }
                                    // With recLen starting at 60, ticks show 59 down to 0. On the
                                    // 61st tick recLen is -1, so the timer stops and the button
                                    // label is restored.
                                    if (recLen < 0) {
                                        timer?.cancel()
                                        tv_binding_sendcode.isClickable=true
                                        tv_binding_sendcode.text = "获取验证码"
                                    }
                                }
                            })
                        }
                    }
                    // First tick after one second, then every second.
                    timer?.schedule(task,1000,1000)
                } else  {
                    toast("获取验证码出错了，请您重新获取！")
                    tv_binding_sendcode.isClickable=true
                    tv_binding_sendcode.text = "获取验证码"
                }
            }
        })
    }

    override fun detachEvent() {
        // Stops any running countdown so no further UI updates are posted.
        timer?.cancel()
    }

    override fun initViewListener() {
        tv_binding_sendcode.click {
            val iphone = et_iphone.text.toString().trim()
            if (iphone.isNotEmpty() && RegexUtils.isPhone(iphone)) {
                mModel?.sendVerificationCode(this, iphone)
            } else {
                toast("请您输入正确的手机号!")
            }
        }
        tv_binding.click {
            // This is null when the extra is absent, and it is passed on unchanged.
            val unionid = intent.getStringExtra(UNIONID_KEY)
            val iphone = et_iphone.text.toString().trim()
            val code = et_binding_code.text.toString().trim()
            when {
                (iphone.isNotEmpty() && RegexUtils.isPhone(iphone)) -> when {
                    // The code needs at least six characters; longer codes also pass.
                    code.isNotEmpty() && code.length >= 6 -> mModel?.bindingPhone(this, unionid, iphone, code)
                    else -> toast("请您输入正确的验证码!")
                }
                else -> toast("请您输入手机号!")
            }
        }
    }

    companion object {
        const val UNIONID_KEY = "unionid"
    }
}
