/*
 * Holds one complaint submission, prefilling the user and location fields from UserInfoConst and
 * MapUtils when an instance is built.
 */
package com.lanvivia.travel.youyou.networke.bean

import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.MapUtils

/**
 * Defaults are read anew for each instance, so later login or location changes leave existing
 * objects as they are; a missing user or location turns into the text "null" through toString,
 * while the coordinates fall back to 0.0.
 */
data class ComplaintData(
    var userId: String = UserInfoConst.userInfo?.id.toString(),
    var userLoginName: String = UserInfoConst.userInfo?.nickname.toString(),
    var userRealName: String = "", //	用户真实姓名
    var userPhone: String = "", //	用户手机号
    var longitude: Double = MapUtils.mLocation?.longitude ?: 0.0,//	经度
    var latitude: Double = MapUtils.mLocation?.latitude ?: 0.0, //	纬度
    var location: String = MapUtils.mLocation?.address.toString(), //	地址
    var province: String = MapUtils.mLocation?.province.toString(), //	省
    var city: String = MapUtils.mLocation?.city.toString(), //	市
    var area: String = MapUtils.mLocation?.district.toString(), //	区
    var adCode: String = MapUtils.mLocation?.adCode.toString(), //	区域编码
    var content: String = "", //	投诉内容
    var title: String = "", //	投诉信息标题
    var type: String = "", //	类型
    var beingComplaintedOrgCode: String = "1151015018242768896", //	被投诉单位编码
    var imgs: MutableList<String>? = null, //	图片集合
    var audioFilePath: String = ""//	音频文件的地址
)
