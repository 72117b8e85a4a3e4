package com.lanvivia.travel.youyou.travel.guide.citypicker

object PinyinUtils {

    /**
     * 拼音首字母（大写），不是字母时为 "#"，如 "beijing" -> "B"。
     */
    fun getFirstLetter(pinyin: String?): String {
        if (pinyin.isNullOrEmpty()) return "#"
        val c = pinyin[0].uppercaseChar()
        return if (c in 'A'..'Z') c.toString() else "#"
    }
}
