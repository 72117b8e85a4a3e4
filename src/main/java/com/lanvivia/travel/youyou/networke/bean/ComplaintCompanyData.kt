/*
 * Holds a complaint company's name, code and phone.
 */
package com.lanvivia.travel.youyou.networke.bean

/**
 * Every field defaults to an empty string, so Kotlin also generates a no-argument constructor.
 */
data class ComplaintCompanyData(
        var name: String = "",
        var code: String = "",
        var phone: String = ""
)
