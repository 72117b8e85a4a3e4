/*
 * Holds one hot consultation question and its id, both empty by default.
 */
package com.lanvivia.travel.youyou.networke.bean

data class ConsultingHotIssuesData(
    var id: String = "", //	热门问题主键Id
    var question: String = "" //	热门问题
)
