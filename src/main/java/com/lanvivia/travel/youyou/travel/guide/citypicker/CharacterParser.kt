/*
 * Turns a string into lowercase, toneless pinyin by walking it from left to right. A known place
 * name at the current position is written from a fixed table and skipped whole; otherwise one
 * character is converted through pinyin4j. A single shared instance, reached through getInstance,
 * holds the output format.
 */
package com.lanvivia.travel.youyou.travel.guide.citypicker

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * 汉字转拼音（小写、无声调），如 "北京" -> "beijing"；非汉字原样保留（转小写）。
 */
class CharacterParser private constructor() {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        // WITH_V writes ü as v, so 绿 gives lv.
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * A character with several readings takes pinyin4j's first one, except in the place names of
     * [PLACE_READINGS].
     */
    fun getSelling(chs: String?): String {
        if (chs == null) return ""
        val buffer = StringBuilder()
        var i = 0
        while (i < chs.length) {
            // Every table entry is checked at each position, so "重庆市" gives "chongqing" for its
            // first two characters and then "shi".
            val place = PLACE_READINGS.keys.firstOrNull { chs.startsWith(it, i) }
            if (place != null) {
                buffer.append(PLACE_READINGS[place])
                i += place.length
                continue
            }
            val c = chs[i]
            val readings = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // pinyin4j gives no reading for a non-Chinese character, so that character is kept in
            // lowercase: "A1" becomes "a1".
            buffer.append(if (readings.isNullOrEmpty()) c.lowercase() else readings[0])
            i++
        }
        return buffer.toString()
    }

    companion object {
        private val instance = CharacterParser()

        /** Place names whose first character reading from pinyin4j is not the one used in them. */
        private val PLACE_READINGS = mapOf(
            "重庆" to "chongqing", "长沙" to "changsha", "长春" to "changchun", "厦门" to "xiamen",
            "成都" to "chengdu", "蚌埠" to "bengbu", "六安" to "luan", "喀什" to "kashi"
        )

        fun getInstance(): CharacterParser = instance
    }
}
