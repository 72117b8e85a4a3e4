/*
 * Robolectric tests for the screens behind the Mine tab, with native graphics so pictures really
 * decode and scale. mine() launches MainActivity, switches to the Mine fragment and stores the
 * activity in main, and open() clicks an entry there and follows the activity it starts. rows()
 * binds every adapter position off screen so list contents can be read without scrolling. kept()
 * reads what the backend recorded for a phone number, and View.tap() spaces clicks past the app's
 * click guard. setUp grants permissions and logs out before each test.
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.donkingliang.imageselector.ImageSelectorActivity
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.gson.JsonParser
import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeMineFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.ViewPagerAdapter
import com.lanvivia.travel.youyou.travel.mine.ui.activity.BrowseHistoryActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyCollectionActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MyMessageActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.ProposalActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.SettingsActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 25–29: proposals, browse history, collections, messages and the Mine home, from the Mine tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineJobsTest {

    /**
     * Set by mine(); open() and the logged-out test read it, so mine() must run first.
     */
    private lateinit var main: MainActivity

    @Before fun setUp() {
        TestSupport.server()
        TestSupport.grantPermissions()
        UserInfoConst.clearUserInfo()
        // Each test starts logged out, with MainActivity.index back at 0.
        MainActivity.index = 0
    }

    /** MainActivity (permissions granted) with the Mine tab shown. */
    private fun mine(): HomeMineFragment {
        // Relaunches MainActivity on every call, so each entry opens from a fresh instance.
        main = TestSupport.launch(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.tab_mine).performClick()
        TestSupport.waitUntil("the Mine tab") { MainActivity.fromList.single { !it.isHidden } is HomeMineFragment }
        // Index 3 is taken as the Mine fragment, the fourth tab.
        return MainActivity.fromList[3] as HomeMineFragment
    }

    private fun <T : Activity> open(entry: Int, cls: Class<T>): T {
        // Clicks the entry in the fragment's view, then returns the activity started from main.
        mine().view!!.findViewById<View>(entry).performClick()
        return TestSupport.follow(main, cls)
    }

    /** Every row of the list, bound through its adapter as the list binds it on screen. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(rv: RecyclerView): List<View> {
        // The unchecked cast lets each position be bound with the adapter's own holder type.
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // One new holder per position, created for that position's view type, so rows past the
        // screen and header rows are all included and nothing is recycled.
        return (0 until a.itemCount).map { i -> a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView }
    }

    /** A tap as a user taps: the app's click() ignores taps within 600 ms of the last one. */
    private fun View.tap() { Thread.sleep(650); performClick() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** What the stand-in keeps for [phone] (getAdvice, getFavourites…), read from its state in whichever class loader started it. */
    private fun kept(phone: String, what: String): List<*> {
        // The backend object is shared through a system property, so it is reachable from any
        // class loader; its class may differ from this loader's, hence reflection instead of a
        // cast.
        val backend = System.getProperties()["youyou.backend"]!!
        // first() throws if no user has that phone, which fails the test.
        val user = (backend.javaClass.getMethod("getUsers").invoke(backend) as List<*>)
                .first { it!!.javaClass.getMethod("getPhone").invoke(it) == phone }!!
        // Read under the backend's monitor and copied, so the result is a snapshot that later
        // changes cannot alter.
        return synchronized(backend) { ArrayList(user.javaClass.getMethod(what).invoke(user) as List<*>) }
    }

    /**
     * Writes a solid 64x48 PNG of one colour with java.awt and returns its path in the app cache,
     * ready to go in the picker result.
     */
    private fun picture(name: String, rgb: Int): String {
        val img = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 48) img.setRGB(x, y, rgb)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        ImageIO.write(img, "png", file)
        return file.absolutePath
    }

    @Test fun proposalUploadsTheImagesAndKeepsTheirUrls() {
        val user = TestSupport.loginNewUser()
        val settings = open(R.id.iv_settings, SettingsActivity::class.java)
        settings.findViewById<View>(R.id.ll_feedback).performClick()
        val proposal = TestSupport.follow(settings, ProposalActivity::class.java)
        val commit = proposal.findViewById<View>(R.id.btn_complaint_commit)

        // Without text the commit only shows a toast; with text but no picture it asks for a
        // picture.
        commit.tap()
        assertEquals("请您描述详细问题和意见！", ShadowToast.getTextOfLatestToast())
        proposal.findViewById<EditText>(R.id.et_complaint).setText("景区厕所太少")
        commit.tap()
        assertEquals("请您添加凭证图片！", ShadowToast.getTextOfLatestToast())

        proposal.findViewById<View>(R.id.iv_add_pic).performClick()
        val pick = shadowOf(proposal).nextStartedActivityForResult
        assertEquals(ImageSelectorActivity::class.java.name, pick.intent.component!!.className)
        // The picker is limited to 5 images.
        assertEquals(5, pick.intent.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0))
        val colours = listOf(0xd02020, 0x2040d0)
        // a damaged photo, which can't be scaled down, goes up as it is
        val damaged = File(RuntimeEnvironment.getApplication().cacheDir, "damaged.png").apply { writeText("not a picture") }
        // Two real pictures plus the damaged file, all in the picker's result list.
        val paths = arrayListOf(picture("red.png", colours[0]), picture("blue.png", colours[1]), damaged.path)
        shadowOf(proposal).receiveResult(pick.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths))
        val files = proposal.findViewById<ViewGroup>(R.id.ll_files)
        // Each picked path adds a thumbnail ahead of the add button.
        assertEquals("three thumbnails and the add button", 4, files.childCount)

        commit.tap()
        TestSupport.waitUntil("the proposal") { ShadowToast.getTextOfLatestToast() == "提交完成" }
        assertTrue(proposal.isFinishing)
        // The backend keeps one advice entry holding the text and three image URLs in picked
        // order.
        val kept = kept(user.phoneno!!, "getAdvice").single() as Map<*, *>
        assertEquals("景区厕所太少", kept["content"])
        val urls = kept["images"] as List<*>
        assertEquals(3, urls.size)
        // The damaged file comes back byte for byte, since it was sent unscaled.
        assertEquals("not a picture", URL(urls[2].toString()).readText())
        urls.take(2).forEachIndexed { i, url ->
            assertTrue("$url is served by the stand-in", url.toString().startsWith(TestSupport.server() + "files/"))
            val img = ImageIO.read(URL(url.toString()))
            // Takes the centre pixel with its alpha dropped.
            val rgb = img.getRGB(img.width / 2, img.height / 2) and 0xffffff
            // Only the red byte is compared, within 24, since scaling and compression shift
            // values: red expects 0xd0 = 208 and blue expects 0x20 = 32.
            assertEquals("image ${i + 1} uploaded as picked", (colours[i] shr 16).toDouble(), (rgb shr 16 and 0xff).toDouble(), 24.0)
        }
    }

    @Test fun browseHistoryShowsDayHeadersAndLoadsMore() {
        TestSupport.loginNewUser()
        val history = open(R.id.mBrowse_History, BrowseHistoryActivity::class.java)
        val rv = history.findViewById<RecyclerView>(R.id.mRecy)
        TestSupport.waitUntil("the history") { rv.adapter!!.itemCount > 0 }
        assertEquals("first page", 10, rv.adapter!!.itemCount)

        // push up at the end of the list: the last page comes, then "全部加载完毕"
        val layout = history.findViewById<View>(R.id.mSmartRefreshLayout)
        // Scrolls to the last row, waits until the list cannot scroll down, drags from y 600 to y
        // 100 on the refresh layout, then lets 2 s of looper time pass for the load.
        val pushUp = {
            rv.scrollToPosition(rv.adapter!!.itemCount - 1)
            TestSupport.waitUntil("the end of the list") { !rv.canScrollVertically(1) }
            for ((a, y) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_UP to 100f))
                layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 100f, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        pushUp()
        // The second page adds 2 rows, 12 in all; a further push finds nothing more and shows the
        // all-loaded toast.
        TestSupport.waitUntil("the second page") { rv.adapter!!.itemCount == 12 }
        pushUp()
        assertEquals("全部加载完毕", ShadowToast.getTextOfLatestToast())

        val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        // Each createtime is parsed with the yyyy-MM-dd HH:mm:ss pattern, in adapter order.
        val visits = (rv.adapter as BaseAdapter<*>).items.map { LocalDateTime.parse((it as BrowseHistoryData).createtime.toString(), stamp) }
        val today = LocalDate.now()
        var headers = 0
        rows(rv).forEachIndexed { i, row ->
            val day = visits[i].toLocalDate()
            val previous = if (i > 0) visits[i - 1].toLocalDate() else null
            if (previous != null) assertFalse("newest first", visits[i].isAfter(visits[i - 1]))
            val header = row.findViewById<TextView>(R.id.mTime)
            // A header shows on the first row and wherever the day differs from the row above.
            assertEquals("a header only on a day's first row", day != previous, header.visibility == View.VISIBLE)
            if (day != previous) {
                headers++
                assertEquals(when (day) { today -> "今天"; today.minusDays(1) -> "昨天"; else -> day.toString() }, header.text.toString())
            }
        }
        assertTrue("the seeded visits span several days", headers >= 3)
    }

    @Test fun collectionsShowFiveTabsEachOfItsKind() {
        val user = TestSupport.loginNewUser()
        val collection = open(R.id.mMy_Collection, MyCollectionActivity::class.java)
        val tabs = collection.findViewById<TabLayout>(R.id.travel_tab_title)
        val pager = collection.findViewById<ViewPager>(R.id.travel__vp_content)
        // Maps tab titles to the type codes the backend stores; 全部 is the unfiltered tab.
        val kinds = mapOf("景区" to "1", "游记" to "5", "活动" to "4", "特产" to "3")
        // Each favourite is a pair whose first item is its type code.
        val favourites = kept(user.phoneno!!, "getFavourites").map { (it as Pair<*, *>).first }
        assertEquals(listOf("全部") + kinds.keys, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.text(R.id.tv_title) })
        // Visits the tabs from last to first, so every select changes the pager's page.
        for (i in tabs.tabCount - 1 downTo 0) {
            val title = tabs.getTabAt(i)!!.customView!!.text(R.id.tv_title)
            tabs.getTabAt(i)!!.select()
            assertEquals(i, pager.currentItem)
            val rv = (pager.adapter as ViewPagerAdapter).getItem(i).view!!
                    .findViewById<RecyclerView>(R.id.rv_mine_collection)
            // 全部 expects every favourite; each other tab expects only the favourites with its
            // code.
            val wanted = favourites.filter { title == "全部" || it == kinds[title] }
            TestSupport.waitUntil("the $title tab") { rv.adapter!!.itemCount == wanted.size }
            // Each row's mSign label must name its kind, in stored order; a favourite with code 5,
            // for example, shows 游记.
            assertEquals(title, wanted.map { f -> kinds.entries.first { it.value == f }.key }, rows(rv).map { it.text(R.id.mSign) })
        }
    }

    @Test fun messagesShowTwoTabsOfRows() {
        TestSupport.loginNewUser()
        val messages = open(R.id.iv_message, MyMessageActivity::class.java)
        val tabs = messages.findViewById<TabLayout>(R.id.travel_tab_title)
        val pager = messages.findViewById<ViewPager>(R.id.travel__vp_content)
        assertEquals(listOf("消息", "活动"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.text(R.id.tv_title) })
        // Selects the second tab first, so selecting the first is also a change.
        for (i in listOf(1, 0)) {
            tabs.getTabAt(i)!!.select()
            assertEquals(i, pager.currentItem)
            val page = (pager.adapter as ViewPagerAdapter).getItem(i)
            // Each tab is expected to show five rows.
            assertEquals(5, page.view!!.findViewById<RecyclerView>(R.id.mRecy).adapter!!.itemCount)
        }
    }

    @Test fun mineHomeShowsTheUserAndGuessesThenAnotherBatch() {
        val user = TestSupport.loginNewUser()
        val home = mine().view!!
        assertEquals(user.nickname, home.text(R.id.tv_ickname))
        // Reads scenic names and their grades from the seed file on the test classpath.
        val grades = javaClass.getResourceAsStream("/backend/seed.json")!!.reader(Charsets.UTF_8).use { JsonParser().parse(it) }
                .asJsonObject.getAsJsonArray("scenic").associate { it.asJsonObject["name"].asString to it.asJsonObject["grade"].asInt }
        val rv = home.findViewById<RecyclerView>(R.id.rv_recommend)
        val batch = {
            rows(rv).map {
                val name = it.text(R.id.item_tv_name)
                // The level text is the grade as repeated A, so a grade of 4 gives AAAA; a name
                // missing from the seed repeats -1 times, which throws and fails the test.
                assertEquals("$name is a scenic spot with its grade", "A".repeat(grades[name] ?: -1), it.text(R.id.item_tv_level))
                name
            }
        }
        TestSupport.waitUntil("猜你喜欢") { rv.adapter!!.itemCount > 0 }
        val first = batch()
        home.findViewById<View>(R.id.mine_tv_changeBatches).performClick()
        // Waits until the names change after 换一批; the new batch must share no name with the first.
        TestSupport.waitUntil("换一批") { rows(rv).map { it.text(R.id.item_tv_name) } != first }
        assertTrue("others than ${first}", batch().none { it in first })
    }

    @Test fun loggedOutMineShowsNotLoggedInAndAnEntryAsksToLogIn() {
        val home = mine().view!!
        assertEquals("未登录", home.text(R.id.tv_ickname))
        home.findViewById<View>(R.id.mMy_Collection).performClick()
        // While logged out no activity starts; a dialog asks instead.
        assertEquals(null, shadowOf(main).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        val views = ArrayList<TextView>()
        // Collects every TextView in the dialog, depth first.
        fun walk(v: View) { if (v is TextView) views.add(v); if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c)) }
        walk(dialog.window!!.decorView)
        assertTrue(dialog.isShowing && views.any { it.text == "您还未登录，是否先进行登录" })
        views.first { it.text == "确定" }.performClick()
        // Confirming the dialog starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
