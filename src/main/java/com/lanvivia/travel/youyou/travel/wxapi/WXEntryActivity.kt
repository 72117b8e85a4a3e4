/*
 * Receives the result WeChat sends back after an authorization request and turns it into an app
 * login. onCreate and onNewIntent pass the incoming intent to the WeChat API object, which calls
 * back onResp or onReq on this activity. On success, the returned code is exchanged through
 * HttpUtil.WXLogin. Users without a phone number go to the phone-binding screen with their
 * unionid; others have their info saved and go to MainActivity. Every other outcome shows a toast
 * and closes the activity.
 */
package com.lanvivia.travel.youyou.travel.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.BindingPhoneNumberActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    // The app's WeChat app id, shared with LoginActivity (a config value to fill in).
    companion object { const val WX_APP_ID = "WX_APP_ID_PLACEHOLDER" }
    /**
     * Created in onCreate and null until then, which is why every later use goes through a safe
     * call.
     */
    private var api: IWXAPI? = null
    /**
     * Holds the last response given to onResp; nothing else in this class reads it.
     */
    private var resp: BaseResp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The false argument turns off the SDK's signature check when the API object is created.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false)
        // The launching intent carries WeChat's payload; handleIntent decodes it and dispatches to
        // onResp or onReq on this handler.
        this.api?.handleIntent(this.intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        if (resp !== null) {
            this.resp = resp
            var result = ""
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    //用户同意
                    //获取用户信息
                    val code = (resp as SendAuth.Resp).code
                    HttpUtil.getInstance().WXLogin(code, object : ProgressSubscriber<UserData>(this@WXEntryActivity, isOpen = true) {
                        override fun _onNext(retData: UserData?) {
                            if (retData !== null) {
                                // A missing or empty phone number means the account still needs
                                // binding, so the unionid is passed under the "unionid" extra key.
                                if (retData.phoneno.isNullOrEmpty()) {
                                    startActivity<BindingPhoneNumberActivity>("unionid" to retData.unionid.toString())
                                    finish()
                                } else {
                                    // User info is stored only on this branch; accounts sent to
                                    // phone binding are not saved here.
                                    UserInfoConst.saveUserInfo(retData)
                                    startActivity<MainActivity>()
                                    finish()
                                }
                            }
                            // Also reached when retData is null, so in that case the activity
                            // closes without navigating anywhere.
                            finish()
                        }
                        // Any failure reported by the login request shows a login-failed toast and
                        // closes the screen.
                        override fun _onError(errorCode: Int, msg: String) {
                            result = "登录失败"
                            toast(result)
                            finish()
                        }
                    })
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    result = "登录取消"
                    toast(result)
                    finish()
                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    result = "登录被拒绝"
                    toast(result)
                    finish()
                }
                else -> {
                    // Any other error code gets a generic toast.
                    result = "发送返回"
                    toast(result)
                    finish()
                }
            }
        }else{
            // A null response gets an error toast, and the activity is closed either way.
            finish()
            toast("微信返回错误！")
        }
    }

    /**
     * Requests that start from WeChat are not handled; the activity just closes.
     */
    override fun onReq(p0: BaseReq?) {
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later getIntent calls see the new payload
        // before it is dispatched.
        setIntent(intent)
        this.api?.handleIntent(intent, this)
        finish()
    }


}
