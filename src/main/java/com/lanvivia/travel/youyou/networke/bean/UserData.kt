/*
 * Mutable user record; every one of its seven nullable fields has no default, so each must be
 * passed when constructing it.
 */
package com.lanvivia.travel.youyou.networke.bean

data class UserData(
    var id: String?,
    var username: String?,
    var nickname: String?,
    var phoneno: String?,
    var token: String?,
    var photourl:String?,
    var unionid:String?
)
