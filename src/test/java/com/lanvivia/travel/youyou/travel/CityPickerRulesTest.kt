/*
 * Checks the pinyin conversion and first-letter grouping that the city picker uses. It also checks
 * that the city database, once copied into place, reads back ordered by pinyin.
 */
package com.lanvivia.travel.youyou.travel

import com.lanvivia.travel.youyou.travel.guide.citypicker.CharacterParser
import com.lanvivia.travel.youyou.travel.guide.citypicker.DBManager
import com.lanvivia.travel.youyou.travel.guide.citypicker.PinyinUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pinyin rules the city picker's letter bar and the preselected places' grouping rest on. */
@RunWith(RobolectricTestRunner::class)
class CityPickerRulesTest {

    @Test fun pinyinAndFirstLetters() {
        val parser = CharacterParser.getInstance()
        // getSelling returns lowercase pinyin without tones, run together. Each result here is one
        // word for the whole name.
        assertEquals("beijing", parser.getSelling("北京"))
        assertEquals("chongqing", parser.getSelling("重庆"))
        assertEquals("henansheng", parser.getSelling("河南省"))
        assertEquals("B", PinyinUtils.getFirstLetter(parser.getSelling("北京")))
        // Text that does not start with a letter falls into the "#" group, and so does an empty
        // string.
        assertEquals("#", PinyinUtils.getFirstLetter("1city"))
        assertEquals("#", PinyinUtils.getFirstLetter(""))
    }

    @Test fun shippedCitiesComeBackSortedByPinyin() {
        val db = DBManager(RuntimeEnvironment.getApplication())
        // The copy runs before the read. More than 100 rows rules out an empty table.
        db.copyDBFile()
        val cities = db.allCities
        assertTrue(cities.size > 100)
        assertTrue(cities.any { it.name == "北京" && it.pinyin == "beijing" })
        // The order is checked by comparing the pinyin list with its own sorted copy.
        assertEquals(cities.map { it.pinyin }.sortedBy { it }, cities.map { it.pinyin })
    }
}
