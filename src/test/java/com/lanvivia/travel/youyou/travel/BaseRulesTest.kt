/*
 * Robolectric tests for three helpers: RegexUtils.isPhone, which must accept only a well-formed
 * eleven-digit mobile number; TimeUtils parsing, same-day comparison and day labels; and
 * AppManager, which closes tracked screens first by class and then all at once. The tests share no
 * state. The last one needs real activities started through TestSupport.launch.
 */
package com.lanvivia.travel.youyou.travel

import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.mine.ui.activity.AboutActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.FeedbackActivity
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.util.TimeUtils
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the login/register checks, the history day headers and the screen stack rest on. */
@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

    @Test fun phoneIsAnElevenDigitMobileNumber() {
        assertTrue(RegexUtils.isPhone("13912345678"))
        assertFalse(RegexUtils.isPhone("1391234567"))   // 10 digits
        assertFalse(RegexUtils.isPhone("12912345678"))  // no such prefix
        assertFalse(RegexUtils.isPhone("1391234567a"))
        assertFalse(RegexUtils.isPhone(""))
    }

    @Test fun dayRules() {
        // The instants sit on boundaries. Morning and night are 23h40m apart on one date. Night
        // plus 20 minutes is 00:10 on the next date. nextYear keeps month and day but changes the
        // year, so the same-day check must compare the year as well.
        val morning = TimeUtils.string2Long("2020-03-01 00:10:00", "yyyy-MM-dd HH:mm:ss")
        val night = TimeUtils.string2Long("2020-03-01 23:50:00", "yyyy-MM-dd HH:mm:ss")
        val nextYear = TimeUtils.string2Long("2021-03-01 00:10:00", "yyyy-MM-dd HH:mm:ss")
        assertTrue(TimeUtils.isSameDay(morning, night))
        assertFalse(TimeUtils.isSameDay(night, night + 20 * 60_000))
        assertFalse(TimeUtils.isSameDay(morning, nextYear))
        // Text that does not match the pattern gives -1 instead of throwing.
        assertEquals(-1L, TimeUtils.string2Long("yesterday", "yyyy-MM-dd HH:mm:ss"))

        // The date comes from the real clock. apply changes the same Calendar in place, so the
        // second call sees a date one day earlier.
        val today = Calendar.getInstance()
        assertEquals("今天", TimeUtils.getStandardDate(today.time))
        assertEquals("昨天", TimeUtils.getStandardDate(today.apply { add(Calendar.DAY_OF_YEAR, -1) }.time))
        assertEquals("2020-03-01", TimeUtils.getStandardDate(TimeUtils.long2Date(night, "yyyy-MM-dd HH:mm:ss")))
        // A null date gives an empty label.
        assertEquals("", TimeUtils.getStandardDate(null))
    }

    @Test fun appManagerFinishesByClassThenAll() {
        val about = TestSupport.launch(AboutActivity::class.java)
        val feedback = TestSupport.launch(FeedbackActivity::class.java)
        // Finishing by class must close only screens of that class.
        AppManager.getInstance().finishActivity(AboutActivity::class.java)
        assertTrue(about.isFinishing)
        assertFalse(feedback.isFinishing)
        AppManager.getInstance().finishAllActivity()
        assertTrue(feedback.isFinishing)
    }
}
