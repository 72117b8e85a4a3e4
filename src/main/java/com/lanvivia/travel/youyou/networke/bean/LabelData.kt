/*
 * Label entry whose nullable id and lable default to empty strings; checked starts false.
 */
package com.lanvivia.travel.youyou.networke.bean

data class LabelData(var id: String? = "", var lable: String? = "", var checked: Boolean = false)
