/*
 * Persists the logged-in user's profile and token in a private SharedPreferences file and mirrors
 * it in the public userInfo field. saveUserInfo writes every field plus a login flag. readUserInfo
 * rebuilds a UserData only while that flag is set. isLogin re-reads storage on each call, and
 * clearUserInfo wipes both the file and the field.
 */
package com.lanvivia.travel.youyou.travel.networke.bean

import android.content.Context
import android.content.SharedPreferences

import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.travel.base.BaseApplication

import kotlin.jvm.JvmField

object UserInfoConst{

    private const val USER_ICON_URL_KEY = "User_Icon_Url"
    private const val USER_NICK_NAME_KEY = "User_Nick_Name"
    private const val USER_COOKIE_KEY = "User_Cookie"
    private const val USER_LOGIN_KEY = "User_Is_Login"
    private const val USER_ID_KEY = "USER_ID_KEY"
    private const val USER_NAME_KEY = "User_Name"
    private const val USER_PHONENO = "USER_PHONENO"
    private const val USER_WXID_KEY = "User_WXID"
    private const val SHARED_PREFERENCES_NAME = "UserInfoConst"
    @JvmField
    var userInfo:UserData? = null
    private val preferences: SharedPreferences by lazy {
        BaseApplication.context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    //判断是否登录
    fun isLogin(): Boolean {
        // Replaces userInfo with what storage holds on every call, so a UserData assigned to
        // userInfo without saveUserInfo is overwritten, or set to null when the flag is absent.
        userInfo= readUserInfo()
        return userInfo != null
    }

    //清除登录信息
    fun clearUserInfo() {
        val edit = preferences.edit()
        // Removes every key in this file, the login flag included, so readUserInfo returns null
        // from then on.
        edit.clear()
        edit.commit()
        userInfo = null
    }

    //保存登录信息
    fun saveUserInfo(userInfo: UserData) {
         val edit = preferences.edit()
         edit.putString(USER_COOKIE_KEY, userInfo.token)
         // This flag alone decides whether readUserInfo treats the user as logged in; the other
         // fields are not checked.
         edit.putBoolean(USER_LOGIN_KEY, true)
         edit.putString(USER_NICK_NAME_KEY, userInfo.nickname)
         edit.putString(USER_ICON_URL_KEY, userInfo.photourl)
         edit.putString(USER_ID_KEY, userInfo.id)
         edit.putString(USER_NAME_KEY, userInfo.username)
         edit.putString(USER_PHONENO, userInfo.phoneno)
         edit.putString(USER_WXID_KEY,userInfo.unionid)
         // Synchronous commit, so an isLogin call straight after already sees the saved user.
         edit.commit()
     }

    //读取用户信息
    fun readUserInfo(): UserData? {
         // Fields missing from storage come back as empty strings, and the rebuilt object is also
         // cached in userInfo.
         val login = preferences.getBoolean(USER_LOGIN_KEY, false)
         if (login) {
             userInfo = UserData(
                     preferences.getString(USER_ID_KEY, ""),
                     preferences.getString(USER_NAME_KEY, ""),
                     preferences.getString(USER_NICK_NAME_KEY, ""),
                     preferences.getString(USER_PHONENO, ""),
                     preferences.getString(USER_COOKIE_KEY, ""),
                     preferences.getString(USER_ICON_URL_KEY, ""),
                     preferences.getString(USER_WXID_KEY,""))
             return userInfo
         }
         return null
     }
 }
