/*
 * Runs a phone-number registration screen: it checks the inputs, writes them into a UserViewModel,
 * and reacts to the view model's LiveData results. The flag in `tag` closes the screen when it
 * becomes true. The flag in `codeSuccess` either starts a 60-second resend countdown on the code
 * button or resets the button. The countdown runs on a java.util.Timer whose ticks are posted to
 * the UI thread. `detachEvent` cancels that timer.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.viewmodel.UserViewModel
import com.lanvivia.travel.youyou.travel.web.UserAgreementActivity
import kotlinx.android.synthetic.main.activity_register.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.Timer
import java.util.TimerTask

class RegisterActivity : BaseActivity() {
    override fun bindLayout(): Int {
        Eyes.setStatusBarLightMode(this, Color.WHITE)
        return R.layout.activity_register
    }

    private var mModel: UserViewModel? = null
    override fun initEvent(savedInstanceState: Bundle?) {
        // The view model is scoped to this activity, so it survives configuration changes while
        // the activity lives.
        mModel = ViewModelProviders.of(this)[UserViewModel::class.java]
        mModel?.let {
            // Only a true value acts: the activity is then finished through AppManager. Null and
            // false are ignored.
            it.tag?.observe(
                    this,
                    Observer<Boolean> {
                        it?.let {
                            if (it) {
                                AppManager.getInstance().finishActivity(this)
                            }
                        }
                    }
            )
        }
        mModel?.let {
            it.codeSuccess?.observe(
                    this,
                    Observer {
                        it?.let {
                            if (it) {
                                toast("验证码发送成功，请注意查看！")
                                // The button stays unclickable during the countdown, so no further
                                // code requests go out until it is re-enabled at the end of the
                                // countdown or on failure.
                                register_et_tele_code.isClickable = false
                                // restart the countdown for every new code request
                                recLen = 60
                                timer = Timer()
                                // TimerTask.run executes on the Timer's background thread. That is
                                // why every view update is wrapped in runOnUiThread.
                                val task = object : TimerTask() {
                                    override fun run() {
                                        // The decrement happens on the timer thread before the UI
                                        // post. For example, the first tick after 1 s changes 60
                                        // to 59, and 59 is what gets displayed.
                                        --recLen
                                        runOnUiThread {
                                            // The two-argument Html.fromHtml overload with
                                            // FROM_HTML_MODE_COMPACT exists only from API 24 (N).
                                            // Older devices use the single-argument form.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                register_et_tele_code.text = Html.fromHtml(
                                                        "<font color='#CC0000'>$recLen</font> S",
                                                        Html.FROM_HTML_MODE_COMPACT
                                                )
                                            } else {
                                                register_et_tele_code.text = Html.fromHtml(
                                                        "<font color='#CC0000'>" + recLen + "</font> S "
                                                )
                                            }
                                            // Ticks 1 to 60 display 59 down to 0. On tick 61,
                                            // recLen becomes -1, so the timer is cancelled and the
                                            // label is restored, about 61 s after the code was
                                            // sent.
                                            if (recLen < 0) {
                                                timer?.cancel()
                                                register_et_tele_code.isClickable = true
                                                register_et_tele_code.text = "获取验证码"
                                            }
                                        }
                                    }
                                }
                                // The first run is delayed 1000 ms and then repeats every 1000 ms,
                                // so the initial 60 is never drawn by the task.
                                timer?.schedule(task, 1000, 1000)
                            } else {
                                // On a failed request the button is re-enabled at once, and no
                                // timer is started.
                                toast("获取验证码出错了，请您重新获取！")
                                register_et_tele_code.isClickable = true
                                register_et_tele_code.text = "获取验证码"
                            }
                        }
                    }
            )
        }
    }

    /**
     * `timer` and `recLen` are shared by the codeSuccess observer, the timer task, and
     * detachEvent. `recLen` is written on the timer thread and read in the UI posts.
     */
    var timer: Timer? = null

    var recLen = 60
    override fun initViewListener() {

        // The checks run in this order: phone, password, code. The first failure shows a toast and
        // aborts, so only one message appears per tap.
        mRegister.click {

            val phone = register_et_inputTele.text.toString().trim()
            val password = register_accountNumber_et_ps.text.toString().trim()
            val code = register_et_tele_co.text.toString().trim()

            //验证手机号
            if (phone.isNullOrEmpty() || !RegexUtils.isPhone(phone)) {
                toast("请您输入正确的手机号!")
                return@click
            } else if (password.isNullOrEmpty() || password.length < 6) {
                toast("请您输入不少于6位的密码!")
                return@click
            } else if (code.isNullOrEmpty() || code.length < 6) {
                toast("请您输入正确的验证码!")
                return@click
            }

            // All three LiveData values are set before register is called with this activity.
            mModel?.username?.value = phone
            mModel?.password?.value = password
            mModel?.code?.value = code
            mModel?.register(this)
        }

        register_et_tele_code.click {
            val phone = register_et_inputTele.text.toString().trim()
            if (phone.isNullOrEmpty() || !RegexUtils.isPhone(phone)) {
                toast("请您输入正确的手机号!")
            } else {
                // The phone is validated with the same rule as registration before a code is
                // requested for it.
                mModel?.sendVerificationCode(this, phone)
            }
        }

        login_tv_back.click {
            AppManager.getInstance().finishActivity(this)
        }

        // Showing the password sets the tag to "ciphertext" and swaps the two toggle views. The
        // other toggle reverses both changes.
        login_accountNumber_tv_hide.click {
            register_accountNumber_et_ps.tag = "ciphertext"
            register_accountNumber_et_ps.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            login_accountNumber_tv_hide.gone()
            login_accountNumber_tv_hide1.visible()
        }

        login_accountNumber_tv_hide1.setOnClickListener {
            login_accountNumber_tv_hide1.gone()
            login_accountNumber_tv_hide.visible()
            register_accountNumber_et_ps.tag = null
            register_accountNumber_et_ps.transformationMethod =
                    PasswordTransformationMethod.getInstance()
        }

        tv_user_agreement.click {
            startActivity<UserAgreementActivity>()
        }
    }

    /**
     * Cancelling here stops further ticks from posting updates to this activity's views after it
     * detaches.
     */
    override fun detachEvent() {
        timer?.cancel()
    }

}
