package com.lanvivia.travel.youyou.travel.util

/**
 * Input checks.
 */
object RegexUtils {

    // Mainland mobile number: 11 digits, 1 then 3-9 then nine digits.
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic
    fun isPhone(input: CharSequence?): Boolean = input != null && PHONE.matches(input)
}
