/*
 * Walks from the guide screen into MainActivity and checks the four bottom tabs. Skipping the
 * guide must finish it and start MainActivity. Its static fromList holds the tab fragments, and
 * each tab click must leave exactly one of them unhidden.
 */
package com.lanvivia.travel.youyou.travel

import android.widget.RadioButton
import com.lanvivia.travel.youyou.travel.guide.activity.GuideActivity
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeMineFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeServiceFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeTravelFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeTripFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Test fun guideOpensMainAndEachTabShowsItsFragment() {
        TestSupport.server()
        val guide = TestSupport.launch(GuideActivity::class.java)
        guide.findViewById<android.view.View>(R.id.tv_skip).performClick()
        val main = TestSupport.follow(guide, MainActivity::class.java)
        assertTrue("the guide is finished through AppManager", guide.isFinishing)

        val fragments = MainActivity.fromList
        // All four fragments count as added before any tab is clicked, so a tab switch is expected
        // to hide and show them rather than add or replace them.
        assertEquals(4, fragments.count { it.isAdded })
        val tabs = listOf(R.id.tab_travel to HomeTravelFragment::class.java, R.id.tab_service to HomeServiceFragment::class.java,
                R.id.tab_trip to HomeTripFragment::class.java, R.id.tab_mine to HomeMineFragment::class.java)
        // Going from last to first means the first tab is clicked only after another tab has been
        // shown.
        for ((tab, shown) in tabs.reversed()) {
            main.findViewById<RadioButton>(tab).performClick()
            // single() fails when no fragment or several fragments are unhidden, so this also
            // checks that only one is visible.
            TestSupport.waitUntil("tab switch") { fragments.single { !it.isHidden }.javaClass == shown }
        }
    }
}
