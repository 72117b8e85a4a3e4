/*
 * Drives the travel app's trip screens under Robolectric: the trip tab and Mine trip lists by
 * year, the preselected places list, creating a trip with a cover, title and labels, and editing a
 * trip's days and nodes. Tests seed data through HttpUtil with call(), launch an activity, tap
 * views, and wait for asynchronous answers. They then assert both what the screen shows and what
 * the server returns. The helpers share one pattern: pause before each tap, lay out lists large
 * enough that every row is bound, and find views by their shown text.
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.maps.MapView
import com.lanvivia.travel.youyou.networke.bean.TripDayData
import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.networke.bean.TripNode1Data
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyTripActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.trip.ui.activity.PreselectionTripActivity
import com.lanvivia.travel.youyou.travel.trip.ui.activity.Successful_PreservationActivity
import com.lanvivia.travel.youyou.travel.trip.ui.activity.TripEditActivity
import com.lanvivia.travel.youyou.travel.trip.ui.activity.TripPreservationActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.TimeUtils
import com.lanvivia.travel.youyou.travel.viewmodel.PreselectionTripViewModel
import com.lanvivia.travel.youyou.travel.viewmodel.TripPreservationViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import io.reactivex.Observer
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w420dp-h2400dp")
class TripJobsTest {

    /**
     * Runs before every test: calls TestSupport.server(), clears the stored user so each test
     * starts logged out, and resets the class-level MainActivity.index to 0 so no tab choice
     * carries over from an earlier test.
     */
    @Before fun setUp() {
        TestSupport.server()
        UserInfoConst.clearUserInfo()
        MainActivity.index = 0
    }

    // ------------------------------------------------------------------ helpers

    /** Runs one HttpUtil call and waits for its answer. */
    private fun <T> call(send: (Observer<in T>) -> Unit): T {
        // Filled by the subscriber callbacks below; the wait ends once either one is set. A null
        // retData leaves value null, so it cannot end the wait on its own.
        var value: Any? = null
        var failed: String? = null
        send(object : HttpSimpleSubscriber<T>() {
            override fun _onNext(retData: T?) { value = retData }
            override fun _onError(errorCode: Int, msg: String) { failed = "$errorCode $msg" }
        })
        TestSupport.waitUntil("answer") { value != null || failed != null }
        // Returns the answer cast to T, or throws an AssertionError carrying "code message" from
        // _onError. The cast is unchecked, so a wrong T only shows up where the caller uses the
        // value.
        @Suppress("UNCHECKED_CAST") return value as T? ?: throw AssertionError(failed)
    }

    /**
     * Every node is sourcetype "1" in 北京 on dayindex 0. Its sourceid is what the edit test later
     * expects as WEB_ID_KEY.
     */
    private fun node(title: String, sourceid: String, lat: Double, lng: Double) =
            TripNode1Data(title = title, sourceid = sourceid, sourcetype = "1", lat = lat, lng = lng, city = "北京", dayindex = 0)

    /**
     * These are getters, so each access builds a new TripNode1Data and no node instance is shared
     * between trips or tests.
     */
    private val gugong get() = node("故宫博物院", "101", 39.918, 116.397)
    private val yiheyuan get() = node("颐和园", "103", 39.999, 116.275)
    private val badaling get() = node("八达岭长城", "102", 40.356, 116.016)

    /** Saves a trip for the logged-in user with one day per node list; returns its id. */
    private fun newTrip(title: String, vararg days: List<TripNode1Data>): String = call<String> {
        // Each vararg list becomes one TripDayData numbered i + 1. For example, newTrip("三天", a,
        // b, c) creates days 1, 2 and 3. The cover path "img/101.png" and label "山清水秀" are fixed
        // for every seeded trip.
        HttpUtil.getInstance().createTrip(TripListData(null, "img/101.png", title, null, "山清水秀", "",
                days.mapIndexed { i, d -> TripDayData(null, "北京", i + 1, d.toMutableList()) }), it)
    }

    /**
     * Queries page 1 of the logged-in user's trips for the year and returns its list. The !! fails
     * the test if the page has no list.
     */
    private fun tripsOf(year: Int) = call<com.lanvivia.travel.youyou.networke.bean.PagingData<TripListData>> {
        HttpUtil.getInstance().queryTrip("$year", 1, it) }.list!!

    private fun details(id: String) = call<TripListData> { HttpUtil.getInstance().queryTripDetails(id, it) }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. Subclasses such as
     * EditText and Button match too, and it returns null when nothing matches.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Takes the last shown dialog that is still showing and contains text, so an older dialog with
     * the same words cannot be picked. last() throws if no dialog qualifies.
     */
    private fun dialogWith(text: String): Dialog =
            ShadowDialog.getShownDialogs().last { it.isShowing && find(it.window!!.decorView, text) != null }

    private fun tap(v: View?) {
        Thread.sleep(650) // the app's click() lets one tap a view through per 600 ms
        v!!.performClick()
        // The condition is already true, so this waits for nothing beyond whatever waitUntil
        // itself does before its first check.
        TestSupport.waitUntil("idle") { true }
    }

    /**
     * Scopes the lookup to the mToolbr view, so an id such as toolbar_iv_complete resolves to the
     * toolbar's own view.
     */
    private fun toolbar(a: Activity, id: Int): View = a.findViewById<View>(R.id.mToolbr).findViewById(id)

    /**
     * Reads tv_message from the latest toast's custom view. This is used for toasts built with a
     * layout; plain-text toasts are read with getTextOfLatestToast instead.
     */
    private fun customToast() = (ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_message)).text.toString()

    /**
     * Counts the pager's attached child views, not adapter.count, so it sees only cards already
     * created as views.
     */
    private fun cards(pager: ViewPager) = (0 until pager.childCount).map { pager.getChildAt(it) }

    /**
     * first() throws if no attached card has that mTitle.
     */
    private fun card(pager: ViewPager, title: String) = cards(pager).first { it.findViewById<TextView>(R.id.mTitle).text == title }

    private fun rowsOf(recy: RecyclerView): List<String> {
        // Measuring with zero specs and laying out a 100000 px tall box binds every row. That way
        // findViewHolderForAdapterPosition is non-null for each position and the !! below holds.
        recy.measure(0, 0); recy.layout(0, 0, 1000, 100000)
        return (0 until recy.adapter!!.itemCount).map { p -> recy.findViewHolderForAdapterPosition(p)!!.itemView.let { v ->
            if (v.findViewById<View>(R.id.mHead).visibility == View.VISIBLE)
                // A row with a visible mHead is a day header and gives "mDay mCity", for example
                // "DAY: 1 北京". Any other row gives its node title.
                v.findViewById<TextView>(R.id.mDay).text.toString() + " " + v.findViewById<TextView>(R.id.mCity).text
            else v.findViewById<TextView>(R.id.mTitle).text.toString() } }
    }

    /**
     * Only valid after a layout, such as the one in rowsOf or pick, has bound position p;
     * otherwise the !! throws.
     */
    private fun row(recy: RecyclerView, p: Int): View = recy.findViewHolderForAdapterPosition(p)!!.itemView

    /**
     * Returns the view model's rows as the adapter shows them, header rows of type 0 included, so
     * list indexes equal adapter positions.
     */
    private fun places(pre: FragmentActivity) = ViewModelProviders.of(pre).get(PreselectionTripViewModel::class.java).mResponses!!.value!!

    private fun openPreselection(intent: Intent? = null): PreselectionTripActivity {
        val pre = if (intent == null) TestSupport.launch(PreselectionTripActivity::class.java) else TestSupport.launch(PreselectionTripActivity::class.java, intent)
        // Waits until the list has at least one row, so pick() can find rows by name.
        TestSupport.waitUntil("preselected places") { pre.findViewById<RecyclerView>(R.id.mRecy).adapter!!.itemCount > 0 }
        return pre
    }

    /** Taps the check icon of the place row named [name]. */
    private fun pick(pre: PreselectionTripActivity, name: String) {
        val recy = pre.findViewById<RecyclerView>(R.id.mRecy)
        recy.measure(0, 0); recy.layout(0, 0, 1000, 100000)
        // If name is absent, indexOfFirst gives -1, and row() then fails on the missing view
        // holder.
        tap(row(recy, places(pre).indexOfFirst { it.name == name }).findViewById(R.id.isChoice))
    }

    /**
     * Writes a 64×48 ARGB_8888 bitmap as a PNG to a temp file, whose path is returned to the
     * screen as the chosen cover.
     */
    private fun pngFile(): File = File.createTempFile("cover", ".png").also { f ->
        FileOutputStream(f).use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // ------------------------------------------------------------------ job 14

    @Test fun tripsByYearOnTheTripTabAndInMine() {
        TestSupport.loginNewUser()
        // Both trips fall in the current year. The expected order below puts the trip created
        // later, 北京一日, first.
        newTrip("洛阳两日", listOf(gugong))
        val beijing = newTrip("北京一日", listOf(yiheyuan))
        val year = TimeUtils.getYear()
        val main = TestSupport.launch(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.tab_trip).performClick()
        // After the tab click, fromList[2] is the trip tab fragment whose view holds the pager and
        // the year controls.
        val root = MainActivity.fromList[2].view!!
        val pager = root.findViewById<ViewPager>(R.id.home_vp_trip)
        val yearLabel = root.findViewById<TextView>(R.id.mYear)
        TestSupport.waitUntil("this year's trips") { cards(pager).size == 2 }
        assertEquals(" ${year}年", yearLabel.text.toString())
        assertEquals(listOf("北京一日", "洛阳两日"), cards(pager).map { it.findViewById<TextView>(R.id.mTitle).text.toString() })

        tap(root.findViewById(R.id.mUpYear))
        // Stepping back to a year with no trips empties the pager and shows the custom "暂无数据..."
        // toast.
        TestSupport.waitUntil("last year") { pager.adapter!!.count == 0 && yearLabel.text.toString() == " ${year - 1}年" }
        assertEquals("暂无数据...", customToast())
        tap(root.findViewById(R.id.mNextYear))
        TestSupport.waitUntil("this year again") { cards(pager).size == 2 && yearLabel.text.toString() == " ${year}年" }
        // a year that fails to load (no network) leaves the shown year as the one to step from
        val shown = ShadowDialog.getLatestDialog()
        TestSupport.offline {
            // Inside offline the next-year request fails. The later mUpYear then lands on year -
            // 1, which shows the shown year, not year + 1, stayed the base.
            tap(root.findViewById(R.id.mNextYear))
            TestSupport.waitUntil("the error dialog") { ShadowDialog.getLatestDialog().let { it !== shown && it is PopupDialog && it.isShowing } }
        }
        ShadowDialog.getLatestDialog().dismiss()
        tap(root.findViewById(R.id.mUpYear))
        TestSupport.waitUntil("last year after the failure") { pager.adapter!!.count == 0 && yearLabel.text.toString() == " ${year - 1}年" }
        tap(root.findViewById(R.id.mNextYear))
        TestSupport.waitUntil("this year once more") { cards(pager).size == 2 }

        // A plain tap on a card opens TripEditActivity with that trip's id as the "id" extra.
        card(pager, "北京一日").performClick()
        assertEquals(beijing, TestSupport.follow(main, TripEditActivity::class.java).intent.getStringExtra("id"))

        card(pager, "洛阳两日").performLongClick()
        // Long click asks for confirmation. Pressing 确定 deletes the trip, which the pager and the
        // server query both confirm.
        find(dialogWith("您是否要删除该条行程？").window!!.decorView, "确定")!!.performClick()
        TestSupport.waitUntil("deleted") { cards(pager).size == 1 }
        assertEquals(listOf(beijing), tripsOf(year).map { it.id })

        // Mine → 行程 shows the same trips; its delete asks first too
        main.findViewById<RadioButton>(R.id.tab_mine).performClick()
        // fromList[3] is the Mine fragment, and its mTrip entry opens MyTripActivity with the same
        // year paging.
        tap(MainActivity.fromList[3].view!!.findViewById(R.id.mTrip))
        val mine = TestSupport.follow(main, MyTripActivity::class.java)
        val minePager = mine.findViewById<ViewPager>(R.id.home_vp_trip)
        TestSupport.waitUntil("my trips") { cards(minePager).size == 1 }
        tap(mine.findViewById(R.id.mUpYear))
        TestSupport.waitUntil("my trips last year") { minePager.adapter!!.count == 0 && mine.findViewById<TextView>(R.id.mYear).text.toString() == " ${year - 1}年" }
        tap(mine.findViewById(R.id.mNextYear))
        TestSupport.waitUntil("my trips this year") { cards(minePager).size == 1 }
        card(minePager, "北京一日").performLongClick()
        // Pressing 取消 keeps the trip, as the server count of 1 shows. The second long click then
        // deletes it with 确定.
        find(dialogWith("您是否要删除该条行程？").window!!.decorView, "取消")!!.performClick()
        assertEquals(1, tripsOf(year).size)
        card(minePager, "北京一日").performLongClick()
        find(dialogWith("您是否要删除该条行程？").window!!.decorView, "确定")!!.performClick()
        TestSupport.waitUntil("my trip deleted") { minePager.adapter!!.count == 0 }
        assertEquals(0, tripsOf(year).size)
    }

    // ------------------------------------------------------------------ job 15

    @Test fun preselectedPlacesGroupedManagedAndSelected() {
        val main = TestSupport.launch(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.tab_trip).performClick()
        // Starts logged out, so tapping the new-trip icon first asks to log in, and 确定 starts
        // LoginActivity.
        val newTrip = MainActivity.fromList[2].view!!.findViewById<View>(R.id.toolbar_iv_complete)
        tap(newTrip)
        find(dialogWith("您还未登录，是否先进行登录").window!!.decorView, "确定")!!.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        TestSupport.loginNewUser()
        tap(newTrip)
        val pre = TestSupport.follow(main, PreselectionTripActivity::class.java)
        // Eleven rows are expected: three city headers plus eight places.
        TestSupport.waitUntil("preselected places") { pre.findViewById<RecyclerView>(R.id.mRecy).adapter!!.itemCount == 11 }
        // headers (type 0) by city in pinyin order, each followed by its places
        assertEquals(listOf("0 北京市 北京", "1 北京", "1 北京", "1 北京", "1 北京", "0 河南省 洛阳", "1 洛阳", "1 洛阳",
                "0 上海市 上海", "1 上海", "1 上海"),
                places(pre).map { if (it.type == 0) "0 ${it.province} ${it.city}" else "1 ${it.city}" })

        // With nothing picked, 完成 only shows this toast and starts nothing.
        tap(pre.findViewById(R.id.mComplete))
        assertEquals("请您先选择将要保存的行程，再进行保存操作！", ShadowToast.getTextOfLatestToast())

        // manage: delete one picked place
        pick(pre, "颐和园")
        // toolbar_iv_complete enters manage mode, where mDelete becomes visible.
        // toolbar_iv_complete1 leaves manage mode again.
        tap(toolbar(pre, R.id.toolbar_iv_complete))
        assertEquals(View.VISIBLE, pre.findViewById<View>(R.id.mDelete).visibility)
        tap(pre.findViewById(R.id.mDelete))
        TestSupport.waitUntil("place deleted") { places(pre).size == 10 }
        assertTrue(places(pre).none { it.name == "颐和园" })
        // The server query returns places only, without headers, so removing one of the eight
        // leaves 7.
        val left = call<List<TripNodeData>> { HttpUtil.getInstance().queryPreselectionTrip(it) }
        assertEquals(7, left.size)
        tap(toolbar(pre, R.id.toolbar_iv_complete1))

        // select all → 完成 takes the places only, not the header rows
        tap((pre.findViewById<View>(R.id.mComplete).parent as ViewGroup).findViewById(R.id.isChoice))
        tap(pre.findViewById(R.id.mComplete))
        val picked = shadowOf(pre).nextStartedActivity
        assertEquals(TripPreservationActivity::class.java.name, picked.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val list = picked.getSerializableExtra(TripPreservationActivity.PARAMETER_KEY) as List<TripNodeData>
        // Compared as sets of ids: the selection passed on must be exactly the server's seven
        // places, without header rows, in any order.
        assertEquals(left.map { it.id }.toSet(), list.map { it.id }.toSet())
    }

    @Test fun placesGroupUnderOneHeaderPerCityWithEachProvinceShownOnce() {
        fun place(province: String, city: String) = TripNodeData(province = province, city = city)
        // The expected rows show the grouping: cities in 北京, 洛阳, 郑州, 上海 order, one type-0 header
        // per city, and the province only on the first header of each province. Place rows carry
        // an empty province, so 郑州's header reads "0  郑州".
        val rows = PreselectionTripViewModel().machiningData(mutableListOf(place("上海市", "上海"), place("河南省", "郑州"),
                place("北京市", "北京"), place("河南省", "洛阳"), place("河南省", "郑州"), place("河南省", "洛阳")))
        assertEquals(listOf("0 北京市 北京", "1  北京", "0 河南省 洛阳", "1  洛阳", "1  洛阳", "0  郑州", "1  郑州", "1  郑州",
                "0 上海市 上海", "1  上海"), rows.map { "${it.type} ${it.province} ${it.city}" })
    }

    // ------------------------------------------------------------------ job 16

    @Test fun createTripWithCoverTitleAndLabels() {
        TestSupport.loginNewUser()
        val pre = openPreselection()
        // Two places from different cities are picked, yet the saved trip below has a single day
        // holding both.
        pick(pre, "故宫博物院")
        pick(pre, "东方明珠")
        tap(pre.findViewById(R.id.mComplete))
        val save = TestSupport.follow(pre, TripPreservationActivity::class.java)
        val done = toolbar(save, R.id.toolbar_iv_complete)

        // Saving validates the cover first and the title second, so each toast appears only once
        // the earlier check passes.
        tap(done)
        assertEquals("请您选择封面图片！", ShadowToast.getTextOfLatestToast())

        val cover = save.findViewById<ImageView>(R.id.preservation_trip_cover)
        tap(cover)
        // Tapping the cover starts the image selector. The test answers with RESULT_OK and a
        // "select_result" list holding the temp PNG path.
        val picker = shadowOf(save).nextStartedActivity
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.component!!.className)
        shadowOf(save).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(pngFile().path)))
        val model = ViewModelProviders.of(save).get(TripPreservationViewModel::class.java)
        // photourl turning into an http URL marks the upload's answer as stored in the view model.
        TestSupport.waitUntil("cover uploaded") { model.photourl.startsWith("http") }
        // the upload's answer is loaded (Glide's transformed bitmap), not the placeholder/error resource
        TestSupport.waitUntil("the uploaded cover shown") { (cover.drawable as? BitmapDrawable)?.bitmap?.let {
            shadowOf(it).description == "Bitmap (${cover.width} x ${cover.height})" } == true }

        tap(done)
        assertEquals("请您添加行程标题！", ShadowToast.getTextOfLatestToast())

        save.findViewById<EditText>(R.id.preservation_trip_Title).setText("京沪行")
        save.findViewById<EditText>(R.id.tripPreservation_et_memocontent).setText("带好相机")
        val labels = save.findViewById<RecyclerView>(R.id.preservation_trip_rv_label)
        // Laid out 100000 px wide so every label item is bound and find() can reach it by text.
        labels.measure(0, 0); labels.layout(0, 0, 100000, 1000)
        tap(find(labels, "山清水秀"))
        tap(find(labels, "浪漫七夕"))
        tap(find(labels, "亲子乐园"))
        tap(find(labels, "浪漫七夕")) // ticked and unticked: not saved
        tap(done)
        // Waits until the save has started its next activity, not for a fixed time.
        TestSupport.waitUntil("saved") { shadowOf(save).peekNextStartedActivity() != null }
        val success = TestSupport.follow(save, Successful_PreservationActivity::class.java)
        assertEquals("京沪行", success.findViewById<TextView>(R.id.tv_title).text.toString())
        val id = success.intent.getStringExtra("id")
        val trip = details(id)
        // lable holds the still-ticked labels joined by a comma in tick order, "山清水秀,亲子乐园".
        // photourl equals the uploaded URL.
        assertEquals(listOf("京沪行", "带好相机", "山清水秀,亲子乐园", model.photourl),
                listOf(trip.title, trip.memocontent, trip.lable, trip.photourl))
        assertEquals(listOf("故宫博物院", "东方明珠"), trip.tripDayList!!.single().tripNodeList!!.map { it.title })

        tap(success.findViewById(R.id.tv_see_details))
        assertEquals(id, TestSupport.follow(success, TripEditActivity::class.java).intent.getStringExtra("id"))
    }

    // ------------------------------------------------------------------ job 17

    private fun openEdit(id: String): Pair<TripEditActivity, RecyclerView> {
        // Opens the edit screen for a trip id and waits until the details have filled the list.
        val edit = TestSupport.launch(TripEditActivity::class.java, Intent().putExtra("id", id))
        val recy = edit.findViewById<RecyclerView>(R.id.mRecy)
        TestSupport.waitUntil("trip details") { recy.adapter!!.itemCount > 0 }
        return edit to recy
    }

    @Test fun editTripDaysNodesMapReorderAddDayAndSave() {
        TestSupport.loginNewUser()
        val id = newTrip("北京三景", listOf(gugong, yiheyuan, badaling))
        val (edit, recy) = openEdit(id)
        assertEquals(listOf("DAY: 1 北京", "故宫博物院", "颐和园", "八达岭长城"), rowsOf(recy))
        val map = edit.findViewById<MapView>(R.id.map).map
        // Each marker carries its TripNode1Data in `object`, and a single polyline joins the three
        // nodes in list order.
        assertEquals(listOf("故宫博物院", "颐和园", "八达岭长城"), map.mapScreenMarkers.map { (it.`object` as TripNode1Data).title })
        assertEquals(3, map.polylineList.single().points.size)

        // a node opens its place's page
        tap(row(recy, 1))
        val web = shadowOf(edit).nextStartedActivity
        assertEquals(listOf(WebActivity::class.java.name, "101", "1"),
                listOf(web.component!!.className, web.getStringExtra("WEB_ID_KEY"), web.getStringExtra("WEB_TYPE_KEY")))

        // drag 八达岭长城 above 故宫博物院: list and map follow
        val touch = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
        // An attached ItemTouchHelper is registered as an item decoration, so it is found among
        // the list's decorations.
        val callback = (0 until recy.itemDecorationCount).map { recy.getItemDecorationAt(it) }
                .filterIsInstance<ItemTouchHelper>().single().let { touch.get(it) as ItemTouchHelper.Callback }
        // Moving position 3 onto 1 puts 八达岭长城 first. A true return means the move was accepted,
        // and the map markers reorder with it.
        assertTrue(callback.onMove(recy, recy.findViewHolderForAdapterPosition(3)!!, recy.findViewHolderForAdapterPosition(1)!!))
        assertEquals(listOf("DAY: 1 北京", "八达岭长城", "故宫博物院", "颐和园"), rowsOf(recy))
        assertEquals("八达岭长城", (map.mapScreenMarkers.first().`object` as TripNode1Data).title)

        // delete 故宫博物院 (now the second node)
        tap(row(recy, 2).findViewById(R.id.item_iv_delete))
        assertEquals(listOf("DAY: 1 北京", "八达岭长城", "颐和园"), rowsOf(recy))
        assertEquals(2, map.mapScreenMarkers.size)

        // add a day from the preselected places
        tap(edit.findViewById(R.id.mAddTrip))
        // mAddTrip starts PreselectionTripActivity for a result with REQUEST_CODE. That same
        // intent launches the screen here.
        val forResult = shadowOf(edit).nextStartedActivityForResult
        assertEquals(listOf(PreselectionTripActivity::class.java.name, TripEditActivity.REQUEST_CODE),
                listOf(forResult.intent.component!!.className, forResult.requestCode))
        val pre = openPreselection(forResult.intent)
        pick(pre, "北京烤鸭")
        tap(pre.findViewById(R.id.mComplete))
        // The preselection screen returns REQUEST_CODE as its result code and finishes, and the
        // test feeds that result into the edit screen by hand.
        assertEquals(TripEditActivity.REQUEST_CODE, shadowOf(pre).resultCode)
        assertTrue(pre.isFinishing)
        shadowOf(edit).receiveResult(forResult.intent, shadowOf(pre).resultCode, shadowOf(pre).resultIntent)
        // The added place forms a new day 2, numbered after the existing days.
        assertEquals(listOf("DAY: 1 北京", "八达岭长城", "颐和园", "DAY: 2 北京", "北京烤鸭"), rowsOf(recy))
        // The new node's mCreateTime shows only the "开放：" prefix with nothing after it.
        assertEquals("开放：", row(recy, 4).findViewById<TextView>(R.id.mCreateTime).text.toString())

        // 完成 saves and closes; reopening shows the saved trip
        tap(toolbar(edit, R.id.toolbar_iv_complete))
        // Finishing follows the save. The server then holds two days in the edited order.
        TestSupport.waitUntil("saved") { edit.isFinishing }
        assertEquals(listOf(listOf("八达岭长城", "颐和园"), listOf("北京烤鸭")),
                details(id).tripDayList!!.map { d -> d.tripNodeList!!.map { it.title } })
        assertEquals(listOf("DAY: 1 北京", "八达岭长城", "颐和园", "DAY: 2 北京", "北京烤鸭"), rowsOf(openEdit(id).second))
    }

    /**
     * Deleting the only node of a day removes that day's header, and the days after it are
     * renumbered.
     */
    @Test fun deletingTheOnlyNodeOfADayDropsTheDayAndRenumbers() {
        TestSupport.loginNewUser()
        val id = newTrip("三天", listOf(gugong), listOf(yiheyuan), listOf(badaling))
        val (edit, recy) = openEdit(id)
        assertEquals(listOf("DAY: 1 北京", "故宫博物院", "DAY: 2 北京", "颐和园", "DAY: 3 北京", "八达岭长城"), rowsOf(recy))
        // Row 1 is 故宫博物院, the only node of day 1. After it goes, 颐和园 and 八达岭长城 become days 1 and
        // 2, and row 3 is 八达岭长城.
        tap(row(recy, 1).findViewById(R.id.item_iv_delete))
        assertEquals(listOf("DAY: 1 北京", "颐和园", "DAY: 2 北京", "八达岭长城"), rowsOf(recy))
        tap(row(recy, 3).findViewById(R.id.item_iv_delete))
        assertEquals(listOf("DAY: 1 北京", "颐和园"), rowsOf(recy))
        tap(toolbar(edit, R.id.toolbar_iv_complete))
        TestSupport.waitUntil("saved") { edit.isFinishing }
        // The save keeps only the single remaining day.
        assertEquals(listOf(listOf("颐和园")), details(id).tripDayList!!.map { d -> d.tripNodeList!!.map { it.title } })
    }
}
