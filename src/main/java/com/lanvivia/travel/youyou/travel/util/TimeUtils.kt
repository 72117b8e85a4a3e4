package com.lanvivia.travel.youyou.travel.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Time helpers. Days and years are those of the device's time zone.
 */
object TimeUtils {

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * The time in millis as a Date, cut to what the pattern keeps (whole seconds for
     * "yyyy-MM-dd HH:mm:ss").
     */
    @JvmStatic
    fun long2Date(millis: Long, pattern: String): Date? {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        return string2Date(format.format(Date(millis)), pattern)
    }

    /**
     * Null when the text doesn't match the pattern.
     */
    @JvmStatic
    fun string2Date(time: String, pattern: String): Date? {
        return try {
            SimpleDateFormat(pattern, Locale.getDefault()).parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * -1 when the text doesn't match the pattern.
     */
    @JvmStatic
    fun string2Long(time: String, pattern: String): Long = string2Date(time, pattern)?.time ?: -1L

    @JvmStatic
    fun isSameDay(millis1: Long, millis2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = millis1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = millis2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic
    fun getYear(): Int = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * The day of the date as a list header: "今天", "昨天", else "yyyy-MM-dd"; "" for no date.
     */
    @JvmStatic
    fun getStandardDate(date: Date?): String {
        if (date == null) return ""
        val now = currentTimeMillis()
        val yesterday = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, -1)
        }.timeInMillis
        return when {
            isSameDay(date.time, now) -> "今天"
            isSameDay(date.time, yesterday) -> "昨天"
            else -> SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }
    }
}
