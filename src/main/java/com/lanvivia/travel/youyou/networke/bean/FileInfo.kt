package com.lanvivia.travel.youyou.networke.bean

import java.io.Serializable

//文件类型
/**
 * 类型（文件1，其他2）
 */
data class FileInfo(
    var type: Int = 1,//type
    var headTime: String = "",//文件头
    var createTime: Long = 0,//文件修改时间
    var path: String = "",//文件路径
    var netPath: String = "",//文件线上路径（获取后台的url就好， 没有就传Url）
    var lng: Double = 0.0,//经度
    var lat: Double = 0.0,//纬度
    var province: String = "",//省份
    var city: String = "",//市
    var district: String = "",//区
    var street: String = "",//街道
    var address: String = "",//文件位置
    var checked: Boolean = false,
    var deletedSign: Boolean = false,
    var url: String = "",//服务器路径
) :
    Serializable
