/*
 * Robolectric tests that drive the main screen's Service tab and the screens it opens (scenic
 * spots, specialties, activities, popular list, search and the city picker) against the backend
 * that TestSupport.server starts. They tap views, run the main looper until rows arrive and check
 * texts, colours and the web addresses that rows open. setUp resets the stored user and city,
 * MainActivity.index, the geocoder answer and MapUtils.mLocation, so a test does not inherit state
 * from an earlier one. serviceTab builds the main screen and waits for a location fix. home(main,
 * id) taps an entry, and open or TestSupport.follow builds the screen that the tap started. row
 * binds one adapter row on its own, and rows and waitRows read whole lists through it. City
 * changes go through changeCity and chooseCity, which set HostGeocoder.answers before tapping a
 * search hit.
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.lanvivia.travel.youyou.networke.bean.CityData
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.activity.ServiceSearchActivity
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.citypicker.PinyinUtils
import com.lanvivia.travel.youyou.travel.guide.citypicker.SideLetterBar
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeServiceFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.ViewPagerAdapter
import com.lanvivia.travel.youyou.travel.guide.weight.BannerView
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.HistoryHoteventsActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.HoteventsActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.PopularListActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.ScenicSpotItemDisplayActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.activity.SpecialtyActivity
import com.lanvivia.travel.youyou.travel.youservice.ui.fragment.HomeServicePagerWithinFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import java.io.IOException
import java.time.Duration
import java.util.Locale
import com.lanvivia.travel.youyou.travel.util.MapUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ServiceJobsTest.HostGeocoder::class])
class ServiceJobsTest {

    /** The host's geocoder answers the name lookup with [answers], or fails when it is null. */
    @Implements(Geocoder::class)
    class HostGeocoder {
        /**
         * Shared by all tests through the companion object; setUp puts it back to null, so a
         * lookup fails unless the test sets a list first.
         */
        companion object { var answers: List<Address>? = null }
        /**
         * Ignores both the name and the max count. A null answers throws IOException, while an
         * empty list is returned as it is; the city picker test relies on these two different
         * outcomes.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int): List<Address> = answers ?: throw IOException("no network")
    }

    /**
     * server() runs before anything else so the server property is set before any activity is
     * built. Storing 北京 with its coordinates gives every screen the same starting city.
     * MainActivity.index is static, so it is reset here to stop a tab choice leaking between
     * tests.
     */
    @Before fun setUp() {
        TestSupport.server()
        UserInfoConst.clearUserInfo()
        CityInfoConst.saveCityInfo("北京", 116.398488, 39.909297)
        MainActivity.index = 0
        HostGeocoder.answers = null
        // Cleared so that serviceTab has to wait for a fresh location fix instead of reusing one
        // from an earlier test.
        MapUtils.mLocation = null
        // Granted before the build, so MainActivity's permission request finds the permissions
        // already given.
        TestSupport.grantPermissions()
    }

    /** Main screen on the Service tab. */
    private fun serviceTab(): ActivityController<MainActivity> {
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<RadioButton>(R.id.tab_service).performClick()
        // Pops every intent started so far, so later calls to open or follow only see activities
        // started by the test's own taps. The loop body does nothing; the work is the pop in the
        // condition.
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        // Polls with the default 10 s limit until some code sets MapUtils.mLocation, which setUp
        // cleared.
        TestSupport.waitUntil("the location fix") { MapUtils.mLocation != null }
        return main
    }

    /**
     * Casts the second entry of MainActivity.fromList; if that slot holds another fragment type,
     * the test fails with ClassCastException.
     */
    private fun home() = MainActivity.fromList[1] as HomeServiceFragment

    /** The Service tab's four lists by their kind. */
    private fun tabs() = home().childFragmentManager.fragments.filterIsInstance<HomeServicePagerWithinFragment>()
            .associate { it.mModel!!.type to it.view!!.findViewById<RecyclerView>(R.id.rv_serviceList) }

    /** Taps the entry [id] on the Service tab of [main]; returns [main]. */
    private fun home(main: MainActivity, id: Int) = main.also { home().view!!.findViewById<View>(id).performClick() }

    /**
     * Does the same as TestSupport.follow but returns the controller, so changeCity can later
     * pause, stop, restart and resume the screen.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        // Fails at once with the expected and actual class names if the tap started a different
        // screen.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Row [pos] of [rv] as its adapter binds it. */
    private fun row(rv: RecyclerView, pos: Int): View {
        val adapter = rv.adapter!!
        // The view type is asked per position, so rows with their own layout inflate correctly.
        // The holder is never attached to the RecyclerView, so this works even before the list is
        // laid out.
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(pos))
        // Binding runs the adapter's own code, so the returned view carries the texts and click
        // listeners of that position. Each call builds a new view.
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    /**
     * If the view does not contain id, findViewById returns null and the call fails with a
     * NullPointerException.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Binds each position from 0 to itemCount and reads the same text view from each; an empty
     * adapter gives an empty list.
     */
    private fun rows(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { text(row(rv, it), id) }

    /**
     * done is checked on a fresh read after each looper pass. The list is read once more on
     * return, so the caller gets what satisfied the check.
     */
    private fun waitRows(rv: RecyclerView, id: Int, what: String, done: (List<String>) -> Boolean): List<String> {
        TestSupport.waitUntil(what) { done(rows(rv, id)) }
        return rows(rv, id)
    }

    /** Taps [v] and returns the page the started WebActivity loads. */
    private fun web(from: Activity, v: View): String {
        v.performClick()
        // follow fails unless the tap started WebActivity. The tests then compare only the end of
        // the URL that the shadow WebView last loaded.
        val page = TestSupport.follow(from, WebActivity::class.java)
        return shadowOf(page.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
    }

    /** Scrolls [list] to its end and pushes it up, as a user asks for more. */
    private fun pushUp(list: RecyclerView) {
        // A scroll far larger than any list leaves it at its end, which is where pushing up asks
        // for the next page.
        list.scrollBy(0, 1_000_000)
        // Requires the list's direct parent to be a SmartRefreshLayout; anything else throws
        // ClassCastException.
        val layout = list.parent as SmartRefreshLayout
        val t = SystemClock.uptimeMillis()
        // A down event at y 600 and an up event 100 ms later at y 100: a 500 px upward drag with
        // no move events in between.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 600f, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50f, 100f, 0))
    }

    /** Opens the menu of [button] and picks [label]; returns the colours the menu showed its rows in. */
    private fun pick(activity: Activity, button: Int, label: String): Map<String, Int> {
        Thread.sleep(650) // the app ignores a second tap on the same view within 600 ms
        activity.findViewById<View>(button).performClick()
        // Looked up only after the tap at 143, once the menu's list is in the activity.
        val menu = activity.findViewById<RecyclerView>(R.id.rv_condition)
        // Colours are read before the click at 147, so the map shows which row the menu marked as
        // chosen before this pick. Labels must match exactly, trailing spaces included.
        val colours = (0 until menu.adapter!!.itemCount).map { row(menu, it).findViewById<TextView>(R.id.item_tv_condition) }
                .associate { it.text.toString() to it.currentTextColor }
        (0 until menu.adapter!!.itemCount).map { row(menu, it) }.first { text(it, R.id.item_tv_condition) == label }.performClick()
        // Runs one second of main-looper time so the menu's delayed work finishes before the
        // caller waits for rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return colours
    }

    /**
     * Reads tv_message from the toast's custom view. Returns null when there is no toast or it has
     * no view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString()

    /**
     * Resolves a colour resource to the int that TextView.currentTextColor is compared against.
     */
    private fun colour(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    @Test fun homeServicesShowHotBannerAndFourTabsOfTheStoredCity() {
        val main = serviceTab().get()
        val home = home()
        val banner = home.view!!.findViewById<BannerView>(R.id.service_banner)
        // 北京 has 10 banner pages; the test waits for the adapter to reach that count before
        // tapping.
        TestSupport.waitUntil("banner") { banner.adapter!!.count == 10 }
        // Child 0 of the banner is tapped; it must open scenic spot 101.
        assertTrue(web(main, banner.getChildAt(0)).endsWith("#/scenicMobile/101/1"))

        val tabs = tabs()
        // The keys are the mModel type of each HomeServicePagerWithinFragment, so this checks that
        // exactly these four kinds are shown.
        assertEquals(setOf("热门景区", "周边景区", "精选活动", "特产美食"), tabs.keys)
        val expected = mapOf("热门景区" to ("故宫博物院" to "#/scenicMobile/101/1"), "周边景区" to ("故宫博物院" to "#/scenicMobile/101/1"),
                "精选活动" to ("故宫夜游灯光展" to "#/activityMobile/401/1"), "特产美食" to ("北京烤鸭" to "#/specialtyMobile/301"))
        for ((tab, item) in expected) {
            val rv = tabs.getValue(tab)
            // The tab name is the wait's label and the assertion message at 170, so a failure
            // names the list.
            val names = waitRows(rv, R.id.item_tv_name, tab) { it.isNotEmpty() }
            assertEquals(tab, item.first, names[0])
            assertTrue(tab, web(main, row(rv, 0)).endsWith(item.second))
        }
        // The hot list's order is also checked one row down.
        assertEquals("八达岭长城", rows(tabs.getValue("热门景区"), R.id.item_tv_name)[1])
    }

    @Test fun scenicSpotsFilterShowGradeAndDistanceAndPage() {
        // Kept as a controller, because changeCity at 210 pauses and restarts this screen.
        val ctl = open(home(serviceTab().get(), R.id.service_scenicSpot), ScenicSpotItemDisplayActivity::class.java)
        val list = ctl.get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_scenicSpot)
        // The region label starts at the city stored in setUp.
        assertEquals("北京", text(list.window.decorView, R.id.menu_tv_region))
        // The first page holds 10 spots.
        waitRows(rv, R.id.item_tv_name, "all spots") { it.size == 10 }
        val top = row(rv, 0)
        assertEquals("故宫博物院", text(top, R.id.item_tv_name))
        assertEquals("AAAAA", text(top, R.id.item_tv_level))
        // The distance text for 故宫博物院 from the 北京 point.
        assertEquals("距离您1KM", text(top, R.id.item_tv_distance))

        // 热门景区: grade 4 and up by visits; the menu marks the current choice in the selection colour
        pick(list, R.id.menu_tv_condition, "热门景区 ")
        // 香山公园 only appears in the hot list here (195 waits for it to go), so its presence shows
        // the filter took effect.
        val hot = waitRows(rv, R.id.item_tv_name, "hot spots") { "香山公园" in it }
        assertEquals("八达岭长城", hot[1])
        assertEquals(colour(R.color.condition_item_selection_cr), list.findViewById<TextView>(R.id.menu_tv_condition).currentTextColor)
        // Reopening the menu returns the colours from before the new pick: the previous choice
        // 热门景区 shows in the selection colour and 全部景区 in the unchecked one.
        val colours = pick(list, R.id.menu_tv_condition, "全部景区 ")
        assertEquals(colour(R.color.condition_item_selection_cr), colours["热门景区 "])
        assertEquals(colour(R.color.condition_item_unchecked_cr), colours["全部景区 "])
        waitRows(rv, R.id.item_tv_name, "all spots again") { "香山公园" !in it && it.size == 10 }

        // a load-more that fails (no network) asks for the same page the next time
        val shown = ShadowDialog.getLatestDialog()
        // While the block runs, nothing answers on the server's port; afterwards the same backend
        // listens on that port again.
        TestSupport.offline {
            pushUp(rv)
            TestSupport.waitUntil("the error dialog") { ShadowDialog.getLatestDialog().let { it !== shown && it is PopupDialog && it.isShowing } }
        }
        ShadowDialog.getLatestDialog().dismiss()
        // Two seconds of looper time let the failed load's delayed main-thread work finish before
        // the next push.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        pushUp(rv)
        // 15 rows means the second push fetched the 5 rows of page two exactly once; a skipped
        // page would not give 10 + 5.
        val all = waitRows(rv, R.id.item_tv_name, "second page") { it.size == 15 }
        assertEquals("AAA", text(row(rv, 14), R.id.item_tv_level))
        // indexOf gives -1 if 南锣鼓巷 is missing, and row then fails on that position.
        assertTrue(web(list, row(rv, all.indexOf("南锣鼓巷"))).endsWith("#/scenicMobile/114/1"))
        // the city filter: the picked city's spots on return
        changeCity(ctl, R.id.menu_tv_region, "上海", 121.47, 31.23)
        // After returning from the picker the list reloads for 上海: 5 spots with 东方明珠 first.
        waitRows(rv, R.id.item_tv_name, "Shanghai spots") { it.firstOrNull() == "东方明珠" && it.size == 5 }
    }

    @Test fun specialtiesSortByPriceBothWays() {
        val list = TestSupport.follow(home(serviceTab().get(), R.id.service_specialty), SpecialtyActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.mRecy)
        waitRows(rv, R.id.mSpecialty_title, "specialties") { it.size == 10 }
        val duck = row(rv, 0)
        assertEquals("北京烤鸭", text(duck, R.id.mSpecialty_title))
        // The first specialty shows two labels.
        assertEquals(listOf("老字号", "必吃"), listOf(text(duck, R.id.mLabel1), text(duck, R.id.mLabel2)))
        // The second row hides its second label view.
        assertEquals(View.GONE, row(rv, 1).findViewById<View>(R.id.mLabel2).visibility)

        pick(list, R.id.specialty_tv_condition, "价格由高到低  ")
        // After a descending price sort, 景泰蓝手镯 comes before 北京烤鸭.
        waitRows(rv, R.id.mSpecialty_title, "dearest first") { it.take(2) == listOf("景泰蓝手镯", "北京烤鸭") }
        // The price is shown with the " /人" suffix.
        assertEquals("268 /人", text(row(rv, 0), R.id.mPrice))
        pick(list, R.id.specialty_tv_condition, "价格由低到高  ")
        waitRows(rv, R.id.mSpecialty_title, "cheapest first") { it.take(2) == listOf("冰糖葫芦", "驴打滚") }
        // The sort label takes the selection colour once a sort is picked.
        assertEquals(colour(R.color.condition_item_selection_cr), list.findViewById<TextView>(R.id.specialty_tv_condition).currentTextColor)
        assertTrue(web(list, row(rv, 0)).endsWith("#/specialtyMobile/304"))
    }

    @Test fun activitiesByTypeAndOrderAndThePastOnes() {
        val list = TestSupport.follow(home(serviceTab().get(), R.id.service_activity), HoteventsActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.mRecy)
        // The city selector starts at the stored city.
        assertEquals("北京", text(list.window.decorView, R.id.mCity_selector))
        val newest = waitRows(rv, R.id.mTitle, "activities") { it.size == 10 }
        assertEquals("天坛祈年文化讲堂", newest[0])

        pick(list, R.id.mActivity_type, "演出 ")
        // Exactly three activities are of type 演出, newest first.
        waitRows(rv, R.id.mTitle, "shows, newest first") { it == listOf("周末古典音乐会", "京剧经典唱段专场", "长城音乐节") }
        assertEquals(colour(R.color.condition_item_selection_cr), list.findViewById<TextView>(R.id.mActivity_type).currentTextColor)
        pick(list, R.id.mRecommendation_sorting, "最快举办 ")
        // Sorting by soonest start keeps the type filter and swaps the last two.
        waitRows(rv, R.id.mTitle, "shows, soonest first") { it == listOf("周末古典音乐会", "长城音乐节", "京剧经典唱段专场") }
        assertEquals(colour(R.color.condition_item_selection_cr), list.findViewById<TextView>(R.id.mRecommendation_sorting).currentTextColor)
        // The soonest show is marked 未开始.
        assertEquals("未开始", text(row(rv, 0), R.id.item_tv_isFinish))
        assertTrue(web(list, row(rv, 0)).endsWith("#/activityMobile/404/1"))

        // The toolbar icon opens the history screen; follow checks that.
        list.findViewById<View>(R.id.toolbar_iv_complete).performClick()
        val history = TestSupport.follow(list, HistoryHoteventsActivity::class.java)
        val past = history.findViewById<RecyclerView>(R.id.rv_history_hotevents)
        waitRows(past, R.id.mTitle, "past activities") { it.size == 10 }
        // Every row on the first history page is marked 已结束.
        assertEquals(setOf("已结束"), (0 until 10).map { text(row(past, it), R.id.item_tv_isFinish) }.toSet())
        pushUp(past)
        // One push adds exactly one past activity, 11 in all, with 冰雪嘉年华 last.
        waitRows(past, R.id.mTitle, "all past activities") { it.size == 11 && it.last() == "冰雪嘉年华" }
        assertTrue(web(history, row(past, 10)).endsWith("#/activityMobile/418/1"))
    }

    @Test fun popularListShowsGradesAndFollowsThePickedCity() {
        val popular = open(home(serviceTab().get(), R.id.service_PeripheralTour), PopularListActivity::class.java)
        val rv = popular.get().findViewById<RecyclerView>(R.id.mRecy)
        // The popular list leads with the same two spots as the hot tab.
        assertEquals(listOf("故宫博物院", "八达岭长城"), waitRows(rv, R.id.mTitle, "popular") { it.size == 10 }.take(2))
        assertEquals("AAAAA", text(row(rv, 0), R.id.mGrade))
        assertTrue(web(popular.get(), row(rv, 0)).endsWith("#/scenicMobile/101/1"))

        // mCity is the city label tapped on this screen.
        changeCity(popular, R.id.mCity, "上海", 121.47, 31.23)
        assertEquals("上海", text(popular.get().window.decorView, R.id.mCity))
        waitRows(rv, R.id.mTitle, "Shanghai") { it.firstOrNull() == "东方明珠" && it.size == 5 }
    }

    /**
     * Starts with no stored city, so the city comes from the location fix, and it is then stored.
     */
    @Test fun firstStartWithNoStoredCityTakesTheLocatedOne() {
        // Clears the preferences behind CityInfoConst, undoing the 北京 that setUp stored.
        TestSupport.forgetStoredCity()
        // The old value is kept so the finally block at 280 can put it back for later tests in the
        // same JVM.
        val setting = System.getProperty(AMapLocationClient.SETTING)
        // The fix is read from the value under AMapLocationClient.SETTING. This one names 洛阳市, and
        // the label at 276 shows 洛阳 without 市.
        System.setProperty(AMapLocationClient.SETTING, "34.62,112.45,河南省,洛阳市,洛龙区,洛阳市洛龙区开元大道")
        try {
            val popular = open(home(serviceTab().get(), R.id.service_PeripheralTour), PopularListActivity::class.java)
            assertEquals("洛阳", text(popular.get().window.decorView, R.id.mCity))
            waitRows(popular.get().findViewById(R.id.mRecy), R.id.mTitle, "Luoyang") { it.firstOrNull() == "龙门石窟" }
            // The located city is also written to storage.
            assertEquals("洛阳", CityInfoConst.readCityInfo()!!.name)
        } finally {
            if (setting == null) System.clearProperty(AMapLocationClient.SETTING) else System.setProperty(AMapLocationClient.SETTING, setting)
        }
    }

    @Test fun serviceSearchTagsEachKind() {
        val search = TestSupport.follow(home(serviceTab().get(), R.id.tv_search), ServiceSearchActivity::class.java)
        val rv = search.findViewById<RecyclerView>(R.id.rv_search)
        // Sets the word, taps search and waits until a title contains it. Then it maps each title
        // to its mSign tag; when titles repeat, the last row wins.
        fun find(word: String): Map<String, String> {
            Thread.sleep(650) // the app ignores a second tap within 600 ms
            search.findViewById<EditText>(R.id.et_search).setText(word)
            search.findViewById<View>(R.id.iv_search).performClick()
            TestSupport.waitUntil(word) { rows(rv, R.id.mTitle).any { it.contains(word) } }
            return (0 until rv.adapter!!.itemCount).map { row(rv, it) }.associate { text(it, R.id.mTitle) to text(it, R.id.mSign) }
        }
        val palace = find("故宫")
        assertEquals("景区", palace["故宫博物院"])
        assertEquals("活动", palace["故宫夜游灯光展"])
        assertEquals("游记", palace["三天两夜玩转故宫和景山"])
        // A search for 烤鸭 tags 北京烤鸭 as a specialty.
        assertEquals("特产", find("烤鸭")["北京烤鸭"])
        val duck = rows(rv, R.id.mTitle).indexOf("北京烤鸭")
        assertTrue(web(search, row(rv, duck)).endsWith("#/specialtyMobile/301"))

        Thread.sleep(650)
        search.findViewById<EditText>(R.id.et_search).setText("没有这个")
        search.findViewById<View>(R.id.iv_search).performClick()
        // A word with no hits empties the list, and the toast at 306 says there is no data.
        TestSupport.waitUntil("no hits") { rv.adapter!!.itemCount == 0 }
        assertEquals("暂无数据...", toast())
    }

    /** Searches the picker for [name] and taps the hit, the geocoder answering with the given point. */
    private fun chooseCity(picker: CityPickerActivity, name: String, lng: Double, lat: Double) {
        picker.findViewById<EditText>(R.id.et_search).setText(name)
        val results = picker.findViewById<ListView>(R.id.listview_search_result)
        // Set just before the tap, so the lookup the tap starts returns this one point and the
        // picker can store it.
        HostGeocoder.answers = listOf(Address(Locale.CHINA).apply { longitude = lng; latitude = lat })
        // Clicks position 0 using a view built by the adapter, the same thing a tap on the first
        // search hit does.
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        // The picker only finishes after a lookup with a result; the failing cases at 358 and 365
        // keep it open.
        TestSupport.waitUntil("$name stored") { picker.isFinishing }
    }

    /** Taps the city label [label] of [ctl]'s screen, picks [name] and comes back. */
    private fun changeCity(ctl: ActivityController<out Activity>, label: Int, name: String, lng: Double, lat: Double) {
        ctl.get().findViewById<View>(label).performClick()
        // Pausing and stopping the caller, then restart().resume() at 323, runs the lifecycle a
        // real trip to another screen and back would run; the tests rely on that return to see the
        // new city.
        ctl.pause().stop()
        chooseCity(TestSupport.follow(ctl.get(), CityPickerActivity::class.java), name, lng, lat)
        ctl.restart().resume()
    }

    @Test fun cityPickerListsLettersSearchesAndStoresTheCityTheListsThenShow() {
        val ctl = serviceTab()
        // Tapping the city label on the Service tab opens the picker.
        home(ctl.get(), R.id.locationCity)
        ctl.pause().stop()
        val picker = TestSupport.follow(ctl.get(), CityPickerActivity::class.java)

        val all = picker.findViewById<ListView>(R.id.listview_all_city)
        // Counts the non-blank lines of the raw cities resource.
        val shipped = picker.resources.openRawResource(R.raw.cities).bufferedReader().readLines().count { it.isNotBlank() }
        // The list has one row more than the file. Row 0 is not a city, which is why 335 reads
        // from position 1.
        assertEquals(shipped + 1, all.adapter.count)
        val cities = (1 until all.adapter.count).map { all.adapter.getItem(it) as CityData }
        // Cities must already be in pinyin order.
        assertEquals(cities.map { it.pinyin }.sortedBy { it }, cities.map { it.pinyin })
        // Distinct first letters in list order, expected to match the letters on the side bar.
        val letters = cities.map { PinyinUtils.getFirstLetter(it.pinyin) }.distinct()
        val bar = picker.findViewById<SideLetterBar>(R.id.side_letter_bar)
        val s = letters.indexOf("S")
        val t = SystemClock.uptimeMillis()
        // Touches the middle of the S slot. With 20 letters, S at index 15 and a bar 800 px high,
        // y = 15.5 × 800 / 20 = 620.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, (s + 0.5f) * bar.height / letters.size, 0))
        assertEquals("S", picker.findViewById<TextView>(R.id.tv_letter_overlay).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The list jumps to the first S city, shifted by one for the leading row.
        assertEquals(cities.indexOfFirst { PinyinUtils.getFirstLetter(it.pinyin) == "S" } + 1, all.firstVisiblePosition)

        // search by name or pinyin start; nothing found shows the empty view
        val search = picker.findViewById<EditText>(R.id.et_search)
        val results = picker.findViewById<ListView>(R.id.listview_search_result)
        // A pinyin prefix finds 洛阳 and only 洛阳.
        search.setText("luoy")
        assertEquals(listOf("洛阳"), (0 until results.adapter.count).map { (results.adapter.getItem(it) as CityData).name })
        search.setText("不存在的城市")
        // A name with no match shows the empty view.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.empty_view).visibility)

        // the lookup failing keeps the picker open and the city unchanged
        search.setText("洛阳")
        // answers is still null from setUp, so the lookup throws, and 357 waits for the
        // save-failure toast.
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        TestSupport.waitUntil("lookup failure") { toast() == "保存出现了异常！" }
        assertFalse(picker.isFinishing)
        // The stored city stays 北京 after the failed lookup.
        assertEquals("北京", CityInfoConst.readCityInfo()!!.name)
        // no place by that name: the same, and the progress dialog goes
        HostGeocoder.answers = listOf()
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        TestSupport.waitUntil("no match") { toast() == "未找到该城市！" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(picker.isFinishing)

        chooseCity(picker, "洛阳", 112.45, 34.62)
        val stored = CityInfoConst.readCityInfo()!!
        // The stored coordinates are the geocoder's point.
        assertEquals(Triple("洛阳", 112.45, 34.62), Triple(stored.name, stored.lng, stored.lat))

        ctl.restart().resume()
        val home = home()
        assertEquals("洛阳", text(home.view!!, R.id.locationCity))
        val banner = home.view!!.findViewById<BannerView>(R.id.service_banner)
        // 洛阳 has 4 banner pages, against 10 for 北京, so the count shows the banner reloaded.
        TestSupport.waitUntil("Luoyang banner") { banner.adapter!!.count == 4 }
        val tabs = tabs()
        // Only three of the four tabs are checked, by their first row.
        for ((tab, first) in mapOf("热门景区" to "龙门石窟", "精选活动" to "牡丹文化节", "特产美食" to "洛阳水席")) {
            waitRows(tabs.getValue(tab), R.id.item_tv_name, tab) { it.firstOrNull() == first }
        }
    }

    @Test fun travelTabShowsTheNotesOfEachCityPickedFromItsLabel() {
        // Never switches to the Service tab, so the Travel tab from index 0 stays in front.
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val travel = MainActivity.fromList[0].view!!
        // The banner's first child is its ViewPager, whose adapter counts the pages.
        val banner = travel.findViewById<Banner>(R.id.home_banner).getChildAt(0) as ViewPager
        val chosen = (travel.findViewById<ViewPager>(R.id.vp_content).adapter as ViewPagerAdapter).getItem(0).view!!
                .findViewById<RecyclerView>(R.id.rv_TravelList)
        // Pairs the set of titles in the first page's list with the banner's page count, which is
        // null before the banner has an adapter.
        val shown = { rows(chosen, R.id.item_tv_title).toSet() to banner.adapter?.count }
        TestSupport.waitUntil("北京 notes") { shown().second == 5 && shown().first.isNotEmpty() }
        val shanghai = setOf("外滩夜景随拍", "豫园城隍庙吃吃吃", "野生动物园亲子两日游")
        // Each entry is a List, destructured through componentN, so its elements are typed Any and
        // are cast at 396 and 398.
        for ((city, lng, lat, notes) in listOf(listOf("洛阳", 112.45, 34.62, setOf("龙门石窟深度游", "牡丹花会")),
                listOf("上海", 121.47, 31.23, shanghai))) {
            // Keeps this tap more than 600 ms after the last one on the same label.
            Thread.sleep(650)
            travel.findViewById<View>(R.id.home_search_title).findViewById<View>(R.id.locationCity).performClick()
            ctl.pause().stop()
            chooseCity(TestSupport.follow(ctl.get(), CityPickerActivity::class.java), city as String, lng as Double, lat as Double)
            ctl.restart().resume()
            // A city's notes are all shown when the titles equal its set and the banner has one
            // page per note.
            TestSupport.waitUntil("$city notes") { shown() == notes to (notes as Set<*>).size }
        }
        // Half a second plus a full idle runs any late answer; the view must still show 上海, so no
        // later result for 洛阳 replaces it.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shanghai to 3, shown())
    }
}
