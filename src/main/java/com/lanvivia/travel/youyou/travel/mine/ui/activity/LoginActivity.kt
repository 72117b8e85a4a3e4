/*
 * Runs the login screen. It switches between a password form and a phone-code form, checks the
 * phone number and password, and passes them to a shared UserViewModel. It starts MainActivity
 * whenever the model's tag LiveData emits a non-null value. WeChat login builds an IWXAPI only
 * when tapped, sends it an authorization request, and unregisters it when the activity detaches.
 * The login click reaches the model through safe calls, so it does nothing until initEvent has set
 * mModel.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.animation.AlphaAnimation

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.viewmodel.UserViewModel
import com.lanvivia.travel.youyou.travel.web.UserAgreementActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.lanvivia.travel.youyou.travel.wxapi.WXEntryActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {

    private val WX_APP_ID = WXEntryActivity.WX_APP_ID
    /**
     * Stays null unless WeChat login is tapped, so the unregister call in detachEvent is skipped
     * in that case.
     */
    private var WXapi: IWXAPI? = null
    private var mModel: UserViewModel? = null
    /**
     * False shows the password form. The switch button flips it, and setViewState reads it to pick
     * which form is visible.
     */
    private var isShowTeleLogin = false
    override fun bindLayout(): Int {
        Eyes.setStatusBarLightMode(this, Color.WHITE)
        return R.layout.activity_login
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // Applies the starting password-form state before the model is fetched and observed.
        setViewState()
        mModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // Any non-null value, true or false, starts MainActivity, and null is ignored. This
        // activity is not finished here, so it stays on the back stack.
        mModel?.tag?.observe(this, Observer<Boolean> {
            if (it != null) {
                startActivity<MainActivity>()
            }
        })
    }

    override fun initViewListener() {
        login_tv_back.onClick {
            AppManager.getInstance().finishActivity(this)
        }
        login_accountNumber_tv_hide.setOnClickListener {
            // The tag marks plain-text mode. The other eye button masks the field again and sets
            // the tag back to null.
            login_accountNumber_et_ps.tag = "ciphertext"
            login_accountNumber_et_ps.transformationMethod = HideReturnsTransformationMethod.getInstance()
            login_accountNumber_tv_hide.gone()
            login_accountNumber_tv_hide1.visible()
        }
        login_accountNumber_tv_hide1.setOnClickListener {
            login_accountNumber_tv_hide1.gone()
            login_accountNumber_tv_hide.visible()
            login_accountNumber_et_ps.tag = null
            login_accountNumber_et_ps.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        login_tv_login.click {
            val inputTele = login_et_inputTele.text.toString().trim()
            val password = login_accountNumber_et_ps.text.toString().trim()
            when {
                // Checks run in order, so a bad phone number is reported before the password is
                // looked at. For example, "12345" fails the length check and "123456" passes it.
                inputTele.isEmpty() || !RegexUtils.isPhone(inputTele) -> toast("请您输入手机号!")
                password.isEmpty() || password.length < 6 -> toast("请您输入不少于6位的密码!")
                else -> {
                    // Both values are set before login so the model reads the current input.
                    mModel?.username?.value = inputTele
                    mModel?.password?.value = password
                    mModel?.login(this)
                }
            }
        }
        mRegister.click { startActivity<RegisterActivity>() }
        login_tv_switchState.click {
            isShowTeleLogin = !isShowTeleLogin
            setViewState()
            // Fades the content from half to full opacity over 300 ms to show that the form
            // changed.
            val alphaAnimation = AlphaAnimation(0.5f, 1.0f)
            alphaAnimation.duration = 300
            mContentView?.animation = alphaAnimation
            alphaAnimation.start()
        }
        login_tv_psOrCode.click {
            startActivity<ForgetPasswordActivity>()
        }
        iv_weixin_login.click {
            WXLogin()
        }
        tv_user_agreement.click {
            startActivity<UserAgreementActivity>()
        }
    }

    override fun detachEvent() {
        WXapi?.unregisterApp()
    }

    private fun setViewState() {
        if (isShowTeleLogin) {
            loogin_ll_tele.visible()
            login_ll_accountNumber.gone()
            login_tv_switchState.text = "密码登录"
            // Only the link text changes here. Its click opens ForgetPasswordActivity in both
            // modes.
            login_tv_psOrCode.text = "收不到验证码？"
            login_tv_tips.text = "未注册过的手机号将自动创建账号"
        } else {
            loogin_ll_tele.gone()
            login_ll_accountNumber.visible()
            login_tv_switchState.text = "验证码登录"
            login_tv_psOrCode.text = "忘记密码？"
            login_tv_tips.text = ""
        }
    }

    private fun WXLogin() {
        // Each tap creates and registers a new instance, which replaces any earlier one held in
        // WXapi.
        WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true)
        WXapi?.registerApp(WX_APP_ID)
        // 将用户授权的请求命令传递给微信进行处理。
        if (WXapi?.isWXAppInstalled == true) {
            val req = SendAuth.Req()
            //授权读取用户信息
            req.scope = "snsapi_userinfo"
            //自定义信息
            req.state = "wechat_sdk_demo"
            //向微信发送请求
            WXapi?.sendReq(req)
        } else {
            toast("您未安装微信！")
        }
    }
}
