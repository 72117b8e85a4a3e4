/*
 * Holds the form input and result flags for the account screens, and sends each account request
 * through HttpUtil. Every request method builds a ProgressSubscriber. Its success callback writes
 * to a LiveData field, mostly tag, and observers watch that field to react. Its error callback
 * shows an error dialog with the server's message. login and bindingPhone also save the returned
 * user through UserInfoConst. The view must fill username, password and code before login or
 * register reads them.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class UserViewModel : ViewModel() {

    /**
     * Each LiveData property is created on first read, so its getter never returns null. After
     * onCleared sets a property to null, the next read builds a new, empty LiveData.
     */
    var username: MutableLiveData<String>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }
    var password: MutableLiveData<String>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }

    var code: MutableLiveData<String>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }
    var tag: MutableLiveData<Boolean>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }
    var codeSuccess: MutableLiveData<Boolean>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }

    var mResponses: MutableLiveData<String>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }
    var mGuessResponses: MutableLiveData<List<ScenicSpotData>>? = null
        get() {
            if (field == null)
                field = MutableLiveData()
            return field
        }


    /**
     * Reads username and password through non-null assertions, so either one being unset throws
     * before any request is sent. tag turns true and the user is saved only when the response body
     * is non-null.
     */
    fun login(context: Context, isOpen: Boolean = true) {
        val process = object : ProgressSubscriber<UserData?>(context, isOpen = isOpen) {
            override fun _onNext(retData: UserData?) {
                if (null != retData) {
                    tag?.value = true
                    UserInfoConst.saveUserInfo(retData)
                }
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        HttpUtil.getInstance().login(username?.value!!, password?.value!!, process)
    }

    fun register(context: Context, isOpen: Boolean = true) {
        val process = object : ProgressSubscriber<String?>(context, isOpen = isOpen) {
            override fun _onNext(retData: String?) {
                // Any successful response sets tag, even one with a null body.
                tag?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        // code, like username and password, must hold a value or its non-null assertion throws.
        HttpUtil.getInstance().register(username?.value!!, password?.value!!, code?.value!!, process)
    }

    /**
     * isOpen defaults to false here, unlike login and register, and is handed straight to
     * ProgressSubscriber.
     */
    fun queryGuess(context: Context, isOpen: Boolean = false) {
        val process = object : ProgressSubscriber<PagingData<ScenicSpotData>?>(context, isOpen = isOpen) {
            // Publishes the page's list, or null when the response body itself is null.
            override fun _onNext(retData: PagingData<ScenicSpotData>?) {
                //获取景区列表数据成功调用
                mGuessResponses?.value = retData?.list

            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        HttpUtil.getInstance().guessYouLikeIt(process)
    }

    fun forgetPs(context: Context, iphone: String, code: String, newPwd: String, oldPwd: String) {
        val process = object : ProgressSubscriber<String?>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                tag?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        // newPwd and oldPwd arrive in that order but are passed to userForgetPs as oldPwd then
        // newPwd.
        HttpUtil.getInstance().userForgetPs(iphone, code, oldPwd, newPwd, process)
    }

    fun sendVerificationCode(context: Context, iphone: String) {
        val process = object : ProgressSubscriber<String?>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                // Reports success through codeSuccess rather than tag, so a screen can watch the
                // code step apart from the final submit.
                codeSuccess?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        HttpUtil.getInstance().sendVerificationCode(iphone, process)
    }

    fun bindingPhone(context: Context, unionid: String, iphone: String, code: String) {
        val process = object : ProgressSubscriber<UserData?>(context, isOpen = true) {
            override fun _onNext(retData: UserData?) {
                // As in login, a null body leaves tag and the stored user untouched.
                retData?.let {
                    tag?.value = true
                    UserInfoConst.saveUserInfo(it)
                }
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        HttpUtil.getInstance().bindingPhone(unionid, iphone, code, process)
    }

    /**
     * Drops only tag, username and password. code, codeSuccess and the response fields keep their
     * values.
     */
    override fun onCleared() {
        super.onCleared()
        tag = null
        username = null
        password = null
    }
}
