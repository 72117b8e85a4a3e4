/*
 * Drives profile edits for the current user: nickname, password, portrait, and sending a
 * verification code. Each method builds a ProgressSubscriber, passes it to HttpUtil, and reports
 * the result through a LiveData field, while errors show the server message in a dialog.
 * Successful nickname and portrait responses are also persisted with UserInfoConst.saveUserInfo,
 * and the portrait and code requests read the stored user. The same tag LiveData signals success
 * for both the nickname and the password flows, so an observer cannot tell which of the two
 * finished.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class UpdateUserViewModel : ViewModel() {
    var photourl: MutableLiveData<String>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<String>()
            }
            return field
        }
    var nickname: MutableLiveData<String>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<String>()
            }
            return field
        }
    /**
     * Set to true after a nickname or password update succeeds.
     */
    var tag: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<Boolean>()
            }
            return field
        }
    /**
     * Set to true when the code request succeeds.
     */
    var codeSuccess: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<Boolean>()
            }
            return field
        }
    var mResponses: MutableLiveData<UserData>? = null
        get() {
            if (field == null) {
                field = MutableLiveData<UserData>()
            }
            return field
        }

    /**
     * The getter recreates mResponses on its next read, so clearing it here does not leave a null
     * for later callers.
     */
    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }

    /**
     * The caller must set nickname's value first. The !! throws a NullPointerException if that
     * value is null.
     */
    fun updataNickName(context: Context, isOpen: Boolean = true) {
        val sub = object : ProgressSubscriber<UserData>(context, isOpen = isOpen) {
            override fun _onNext(retData: UserData?) {
                // A null body does nothing: tag is not set and nothing is saved.
                if (retData != null) {
                    tag?.value = true
                    UserInfoConst.saveUserInfo(retData)
                }
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }


        HttpUtil.getInstance().userUpdateNikeName(nickname?.value!!, sub)
    }

    fun updatePassword(context: Context,newPwd:String,oldPwd:String,code:String){
        val sub = object : ProgressSubscriber<String>(context, isOpen = true) {
            // Any successful response, including a null body, counts as success.
            override fun _onNext(retData: String?) {
                tag?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        // HttpUtil takes the old password first, which is the reverse of this method's parameter
        // order.
        HttpUtil.getInstance().userUpdatePassword(oldPwd, newPwd, code, sub)
    }

    fun updatePortrait(context: Context, url: String) {
        val sub = object : ProgressSubscriber<UserData>(context, isOpen = true) {
            override fun _onNext(retData: UserData?) {
                if (retData != null) {
                    // The displayed portrait comes from the server's returned user, not from the
                    // url argument.
                    photourl?.value = retData.photourl
                    UserInfoConst.saveUserInfo(retData)

                }

            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }

        // If no user is stored, the safe call gives null and toString() turns it into the string
        // "null".
        HttpUtil.getInstance().updatePortrait(UserInfoConst.userInfo?.id.toString(), url, sub)

    }

    fun sendVerificationCode(context: Context) {
        val sub = object : ProgressSubscriber<String>(context, isOpen = true) {
            override fun _onNext(retData: String?) {
                codeSuccess?.value = true
            }

            override fun _onError(errorCode: Int, msg: String) {
                PopupDialog.crateErrorDialog(context, msg).show()
            }
        }
        // The phone number is read from the stored user and passed as is. It is null when no user
        // is stored.
        HttpUtil.getInstance().sendVerificationCode(UserInfoConst.userInfo?.phoneno, sub)
    }
}
