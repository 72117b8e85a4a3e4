/*
 * Robolectric tests for travel notes: browsing the Travel tab, searching, writing a note from
 * album photos, the editor's checks, album grouping and selection, the photo viewer and the user's
 * own notes. setUp resets user, city, tab index and permissions and empties the app's image
 * folder, so album content comes only from photo(). Screens are read through lay, which measures
 * and lays out a ViewGroup so its children exist; items and titles build on it. Notes come either
 * from the editor or from publish, which calls HttpUtil directly after TestSupport.loginNewUser. A
 * finished screen's result is handed back with result().
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.EditingTravelData
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.TestSupport.follow
import com.lanvivia.travel.youyou.travel.TestSupport.launch
import com.lanvivia.travel.youyou.travel.TestSupport.waitUntil
import com.lanvivia.travel.youyou.travel.guide.activity.GuideActivity
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.fragment.ViewPagerAdapter
import com.lanvivia.travel.youyou.travel.mine.ui.PhotoView.PhotoViewActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MediaAlbumActivity
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.travels.ui.activity.EditingTravelActivity
import com.lanvivia.travel.youyou.travel.travels.ui.activity.MineTravelsActivity
import com.lanvivia.travel.youyou.travel.travels.ui.activity.TravelSearchActivity
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils
import com.lanvivia.travel.youyou.travel.viewmodel.EditingTravelViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.youth.banner.Banner
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 3–7: travel notes (browse, search, write from the album, photo viewer, my notes). */
@RunWith(RobolectricTestRunner::class)
class TravelNoteJobsTest {

    @Before fun setUp() {
        TestSupport.server()
        UserInfoConst.clearUserInfo()
        CityInfoConst.saveCityInfo("北京", 116.398488, 39.909297)
        MainActivity.index = 0
        TestSupport.grantPermissions()
        // mkdirs makes sure the folder exists, so listFiles returns an array and the !! holds.
        // Every file left by an earlier test is deleted.
        File(ResourcesFileUtils.getImagesPath()).apply { mkdirs() }.listFiles()!!.forEach { it.delete() }
    }

    private fun main(): MainActivity {
        // Starts the app at GuideActivity and skips it, the way a user reaches MainActivity.
        val guide = launch(GuideActivity::class.java)
        guide.tap(R.id.tv_skip)
        return follow(guide, MainActivity::class.java)
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun rv(root: View, id: Int) = root.findViewById<RecyclerView>(id)
    private fun rv(a: Activity, id: Int) = rv(a.window.decorView, id)
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * Uses AT_MOST limits, so the view takes only the size it needs up to w by h. A RecyclerView
     * then attaches the rows that fit; the 40000 px default lets long lists lay out every row.
     */
    private fun lay(v: ViewGroup, w: Int, h: Int = 40000): List<View> {
        v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST))
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)
        return (0 until v.childCount).map { v.getChildAt(it) }
    }

    /**
     * Horizontal lists, such as the label chips, get 40000 px of width so every chip is attached;
     * vertical lists get 480.
     */
    private fun items(list: RecyclerView) = lay(list, if (list.layoutManager!!.canScrollHorizontally()) 40000 else 480)

    private fun titles(list: RecyclerView) = items(list).map { it.text(R.id.item_tv_title) }

    /** A finger moving [dy] pixels; the refresh header/footer close 2 s later. */
    private fun swipe(view: View, dy: Float) {
        // A down at y 300 and an up dy pixels away 50 ms later: a positive dy pulls down to
        // refresh, a negative one pushes up for more.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 300f + dy, 0))
        // Three seconds of looper time cover the 2 s before the header or footer closes.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
    }

    /**
     * Child 0 of TabLayout holds the tab views; clicking the i-th one selects that tab.
     */
    private fun tapTab(tabs: TabLayout, i: Int) = (tabs.getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    private fun tabTexts(tabs: TabLayout) = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    /**
     * view!! fails unless the pager has created each page's fragment view.
     */
    private fun pages(pager: ViewPager) = (0 until pager.adapter!!.count).map { (pager.adapter as ViewPagerAdapter).getItem(it).view!! }

    /**
     * Makes each photo one pixel larger than the one before, so no two files hold the same bytes;
     * 804 relies on that.
     */
    private var shots = 0

    /** A photo as the camera leaves it in the app's image folder: a small JPEG, each of another size. */
    private fun photo(time: Long, province: String, city: String, district: String): File {
        // Every photo gets the same coordinates and street; only the time and the province, city
        // and district differ.
        val file = File(ResourcesFileUtils.createImagePath("$time", 116.39, 39.9, province, city, district, "东长安街", "地址"))
        // Width is read before the increment and height after it, so the first photo is 16×16 and
        // the next 17×17.
        ImageIO.write(BufferedImage(16 + shots, 16 + shots++, BufferedImage.TYPE_INT_RGB), "jpg", file)
        return file
    }

    private fun noon(daysAgo: Int) = Calendar.getInstance().run {
        // Goes back daysAgo days, sets 12:00:00 and cuts the milliseconds, so noon(2) is
        // 12:00:00.000 two days ago.
        add(Calendar.DAY_OF_YEAR, -daysAgo); set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 12, 0, 0); timeInMillis / 1000 * 1000
    }

    /**
     * Hands to's result code and data to from's onActivityResult, with to's intent as the request.
     */
    private fun result(from: Activity, to: Activity) = shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)

    /**
     * Depth-first search for a TextView whose text is exactly text; returns null if none is found.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), text) }.firstOrNull() }

    private fun dialogTap(text: String) = find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()

    /**
     * Posts a note straight through HttpUtil, with no nodes and city 北京, so a test can create
     * notes without the editor. Needs a logged-in user. ispublic 1 is public and 0 private, as the
     * my-notes test shows.
     */
    private fun publish(title: String, public: Int) {
        var done: String? = null
        HttpUtil.getInstance().uploadTravel(EditingTravelData(title = title, city = "北京", ispublic = public, travelNodeList = mutableListOf()),
                object : HttpSimpleSubscriber<String>() {
            override fun _onNext(retData: String?) { done = "ok" }
            override fun _onError(errorCode: Int, msg: String) { done = msg }
        })
        waitUntil("publish $title") { done != null }
        assertEquals("ok", done)
    }

    /**
     * Gets the same EditingTravelViewModel the activity uses, so tests read the editor's live
     * data.
     */
    private fun model(editing: Activity) = ViewModelProviders.of(editing as EditingTravelActivity).get(EditingTravelViewModel::class.java).mEditingTravelData!!.value!!

    /** [button] → album → photo [index] ticked → handed back. */
    private fun pickFor(editing: EditingTravelActivity, button: Int, index: Int) {
        editing.tap(button)
        val album = follow(editing, MediaAlbumActivity::class.java)
        // index counts the album's laid-out rows, headers included.
        items(rv(album, R.id.album_rv_photos))[index].tap(R.id.item_tv_choice)
        album.tap(R.id.album_tv_confirm)
        assertTrue(album.isFinishing)
        // Without this the editor never gets the picked photos, because Robolectric does not
        // deliver results by itself.
        result(editing, album)
    }

    private fun publishTap(editing: Activity) = editing.findViewById<View>(R.id.mToolbr).tap(R.id.toolbar_iv_complete)

    private fun myNotes(main: MainActivity): MineTravelsActivity {
        main.tap(R.id.tab_mine)
        // The fourth fragment holds the travel entry.
        MainActivity.fromList[3].view!!.tap(R.id.mine_tv_travel)
        return follow(main, MineTravelsActivity::class.java)
    }

    @Test fun browseNotes() {
        val main = main()
        val root = MainActivity.fromList[0].view!!
        val pager = root.findViewById<ViewPager>(R.id.vp_content)
        // Waits for the three pages to exist and for each of their lists to have rows.
        waitUntil("three pages") { pager.adapter!!.count == 3 && pages(pager).all { rv(it, R.id.rv_TravelList).adapter!!.itemCount > 0 } }
        val pages = pages(pager)
        val first = rv(pages[0], R.id.rv_TravelList)

        // banner: the city's public notes with covers; a page opens the note's web page (type 5)
        val banner = root.findViewById<Banner>(R.id.home_banner).getChildAt(0) as ViewPager
        // The 北京 banner shows 5 notes.
        waitUntil("banner") { (banner.adapter?.count ?: 0) == 5 }
        // The banner is laid out 480×200 so its first page view exists to click.
        lay(banner, 480, 200)[0].performClick()
        assertEquals("5", follow(main, WebActivity::class.java).intent.getStringExtra("WEB_TYPE_KEY"))

        // label chips: the labels of the city's notes, split on "," and each shown once
        val labels = rv(pages[0], R.id.rv_LabelList)
        waitUntil("labels") { labels.adapter!!.itemCount > 0 }
        val chips = items(labels).map { it.text(R.id.item_cb_labelName) }
        // No chip is repeated.
        assertEquals(chips.distinct(), chips)
        assertTrue(chips.containsAll(listOf("亲子", "历史", "摄影", "美食")))

        // three tabs; 官方 lists the official notes only, 热门 the most viewed first
        val tabs = root.findViewById<TabLayout>(R.id.tab_title)
        assertEquals(listOf("精选", "官方", "热门"), tabTexts(tabs))
        tapTab(tabs, 1)
        assertEquals(1, pager.currentItem)
        // The 官方 tab lists exactly these three notes in this order.
        assertEquals(listOf("中轴线一日游", "长城徒步：八达岭到慕田峪", "天坛晨练记"), titles(rv(pages[1], R.id.rv_TravelList)))
        tapTab(tabs, 2)
        assertEquals("烤鸭哪家强", titles(rv(pages[2], R.id.rv_TravelList))[0])
        tapTab(tabs, 0)

        // a label filters the list and shows checked; tapping it again clears the filter
        val chip = { items(labels).single { (it as CheckBox).text == "亲子" } as CheckBox }
        chip().performClick()
        // Fewer than the 10 rows of a full page means the filter applied.
        waitUntil("filtered") { first.adapter!!.itemCount < 10 }
        assertEquals(listOf("北海公园划船", "中轴线一日游", "带娃逛动物园", "三天两夜玩转故宫和景山"), titles(first).take(4))
        assertTrue(chip().isChecked)
        // Keeps the second tap on the same chip more than 600 ms after the first.
        Thread.sleep(700)
        chip().performClick()
        waitUntil("filter cleared") { first.adapter!!.itemCount == 10 }

        // pulling down shows a note published meanwhile
        TestSupport.loginNewUser()
        // nanoTime makes the title unique, so it cannot match a note left by an earlier test.
        val title = "新鲜出炉" + System.nanoTime()
        publish(title, 1)
        val refresh = root.findViewById<View>(R.id.mSmartRefreshLayout)
        swipe(refresh, 400f)
        waitUntil("refreshed") { titles(first)[0] == title }

        // pushing up at the end loads more until the total: every note once, the oldest last
        root.findViewById<View>(R.id.sv_oservable).scrollTo(0, 100000)
        var count = 0
        // Pushes until one push adds nothing, so the loop ends at the last page.
        while (first.adapter!!.itemCount != count) {
            count = first.adapter!!.itemCount
            swipe(refresh, -400f)
            Thread.sleep(500) // the page comes over the network
            shadowOf(Looper.getMainLooper()).idle()
        }
        val all = titles(first)
        // No note appears twice across pages.
        assertEquals(all.distinct().size, all.size)
        assertEquals("香山看红叶攻略", all.last())

        items(first)[0].performClick()
        assertEquals("5", follow(main, WebActivity::class.java).intent.getStringExtra("WEB_TYPE_KEY"))
    }

    @Test fun searchNotes() {
        val main = main()
        MainActivity.fromList[0].view!!.tap(R.id.tv_search)
        val search = follow(main, TravelSearchActivity::class.java)
        val list = rv(search, R.id.rv_search)
        val input = search.findViewById<EditText>(R.id.et_search)
        input.setText("公园")
        search.tap(R.id.iv_search)
        waitUntil("results") { list.adapter!!.itemCount > 0 }
        assertTrue(titles(list).containsAll(listOf("北海公园划船", "奥林匹克公园夜跑")))
        assertTrue(titles(list).all { it.contains("公园") })

        // an empty search lists every public note, page by page from 0
        input.setText("")
        // The search runs through the keyboard action, with an empty word.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil("all notes") { list.adapter!!.itemCount == 10 }
        list.scrollToPosition(9)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // A push after the 10th row asks for page two; 767 checks there are no repeats.
        swipe(search.findViewById(R.id.mSmartRefreshLayout), -400f)
        waitUntil("second page") { list.adapter!!.itemCount > 10 }
        assertEquals(titles(list).distinct().size, list.adapter!!.itemCount)
        assertTrue(titles(list).contains("外滩夜景随拍"))

        // Tapping the cover image opens the note's web page.
        items(list)[0].tap(R.id.item_iv_coverChart)
        assertEquals("5", follow(search, WebActivity::class.java).intent.getStringExtra("WEB_TYPE_KEY"))
    }

    @Test fun writeNoteFromAlbum() {
        TestSupport.loginNewUser()
        val a = noon(2)
        // Two photos 5 minutes apart in 东城区, one 3 hours later in 保定市, and one a day later in 朝阳区.
        photo(a, "北京市", "北京市", "东城区")
        photo(a + 300_000, "北京市", "北京市", "东城区")
        photo(a + 3 * 3600_000, "河北省", "保定市", "竞秀区")
        photo(noon(1), "北京市", "北京市", "朝阳区")
        val main = main()
        main.tap(R.id.iv_release)
        val album = follow(main, MediaAlbumActivity::class.java)

        // newest first, a header for each day and place
        val grid = rv(album, R.id.album_rv_photos)
        val rows = items(grid)
        // Seven rows: four photos and three headers. Newest first gives header 0 for the 朝阳区
        // photo, header 2 for 保定市 and header 4 for the two 东城区 photos. The same day gets two
        // headers because the city differs.
        assertEquals(7, rows.size)
        assertEquals(listOf("北京市", "保定市", "北京市"), listOf(0, 2, 4).map { rows[it].text(R.id.item_tv_place) })
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date(a)), rows[4].text(R.id.item_tv_shootingTime).trim())

        // the whole first day in 北京 and the next day's photo become nodes, numbered by day
        rows[4].tap(R.id.item_tv_allElection)
        items(grid)[1].tap(R.id.item_tv_choice)
        // The newest photo is the only one under header 0, so ticking it sets that header to 取消全选.
        assertEquals("取消全选", items(grid)[0].text(R.id.item_tv_allElection))
        album.tap(R.id.album_tv_confirm)
        val editing = follow(album, EditingTravelActivity::class.java)
        val nodes = model(editing).travelNodeList!!
        // Three photos give three nodes, with the day values shown.
        assertEquals(listOf(1, 0, 2), nodes.map { it.day })
        assertEquals(3, items(rv(editing, R.id.editing_rv_details)).size)

        // each node's image is uploaded on its own
        waitUntil("image uploads") { nodes.all { it.fileInfoList!![0].netPath.isNotEmpty() } }
        // Each upload is read back; three different byte arrays show that each node holds its own
        // photo.
        assertEquals(3, nodes.map { URL(it.fileInfoList!![0].netPath).readBytes().toList() }.distinct().size)

        // cover, title, a label, public; publishing goes back to the main screen
        pickFor(editing, R.id.editing_iv_cover, 3)
        waitUntil("cover upload") { model(editing).cover?.netPath?.isNotEmpty() == true }
        val title = "故宫到朝阳" + System.nanoTime()
        editing.findViewById<EditText>(R.id.editing_et_title).setText(title)
        items(rv(editing, R.id.editing_rv_addLabel))[0].performClick()
        publishTap(editing)
        // Publishing checks for the success toast before following to MainActivity.
        waitUntil("published") { toast() == "发表成功！" }
        val back = follow(editing, MainActivity::class.java)

        // the note is the newest of the city's list, with its two days, and in my notes
        val pager = MainActivity.fromList[0].view!!.findViewById<ViewPager>(R.id.vp_content)
        waitUntil("city list") { pager.adapter!!.count == 3 && rv(pages(pager)[0], R.id.rv_TravelList).adapter!!.itemCount > 0 }
        val top = items(rv(pages(pager)[0], R.id.rv_TravelList))[0]
        assertEquals(title, top.text(R.id.item_tv_title))
        // The note covers two days of photos.
        assertEquals("2天", top.text(R.id.item_tv_days))
        val all = rv(pages(myNotes(back).findViewById(R.id.travel__vp_content))[0], R.id.rv_mine_travel)
        // The user is new, so their list holds only this note.
        waitUntil("my notes") { all.adapter!!.itemCount == 1 }
        assertEquals(listOf(title), titles(all))
    }

    @Test fun editingChecksTitleCoverAndNodes() {
        TestSupport.loginNewUser()
        photo(noon(1), "北京市", "北京市", "东城区")
        // Opens the editor with an empty photo list, so it has no nodes.
        val editing = launch(EditingTravelActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
                EditingTravelActivity::class.java).putExtra(EditingTravelActivity.RESULT_DATA_KEY, arrayListOf<FileInfo>()))
        publishTap(editing)
        // The checks run in order — title, then cover, then nodes — and each toast only shows once
        // the earlier checks pass.
        assertEquals("请您输入游记名称！", toast())
        editing.findViewById<EditText>(R.id.editing_et_title).setText("没有节点")
        // Keeps this tap on the publish icon more than 600 ms after the last one.
        Thread.sleep(700)
        publishTap(editing)
        assertEquals("请您选择游记封面图片！", toast())
        // With one photo in the album, row 0 is a header and row 1 the photo.
        pickFor(editing, R.id.editing_iv_cover, 1)
        waitUntil("cover upload") { model(editing).cover?.netPath?.isNotEmpty() == true }
        Thread.sleep(700)
        publishTap(editing)
        assertEquals("请您添加游记节点！", toast())

        // "add a day" takes photos from the album as new nodes
        pickFor(editing, R.id.editing_iv_addDay, 1)
        waitUntil("day added") { items(rv(editing, R.id.editing_rv_details)).size == 1 }
    }

    @Test fun albumSortsBurstShotsAndSelectsByGroup() {
        // 40 burst shots in two days; several share a time stamp
        val stamps = listOf(noon(3), noon(3) + 1000, noon(3) + 2000, noon(2), noon(2) + 1000)
        // Since 7 and 5 share no factor, (i*7)%5 runs through all five stamps, so each one gets 8
        // photos: 24 on day 3 and 16 on day 2.
        for (i in 0 until 40) photo(stamps[(i * 7) % 5], "北京市", "北京市", "区$i")
        val main = main()
        main.tap(R.id.tab_mine)
        MainActivity.fromList[3].view!!.tap(R.id.mine_tv_album)
        val album = follow(main, MediaAlbumActivity::class.java)
        val grid = rv(album, R.id.album_rv_photos)
        val rows = items(grid)
        // 40 photos plus only two headers: the districts differ, yet photos are grouped by day and
        // city.
        assertEquals(42, rows.size)
        // The newer day comes first: header 0 with 16 photos in rows 1–16, then header 17 with 24
        // photos up to row 41.
        assertEquals(listOf(0, 17), rows.indices.filter { rows[it].findViewById<View>(R.id.item_tv_place) != null })

        album.tap(R.id.album_tv_confirm)
        // Confirming with nothing ticked shows a toast instead of moving on.
        assertEquals("请选择照片", ShadowToast.getLatestToast().view!!.text(R.id.tv_message))

        // a header selects its group; unticking one photo clears the header's select-all
        rows[0].tap(R.id.item_tv_allElection)
        assertEquals("取消全选", items(grid)[0].text(R.id.item_tv_allElection))
        // Unticking one photo of the group switches the header back to 全选.
        items(grid)[5].tap(R.id.item_tv_choice)
        assertEquals("全选", items(grid)[0].text(R.id.item_tv_allElection))
        Thread.sleep(700)
        // Selects both groups again, and the confirm at 873 opens the editor.
        items(grid)[0].tap(R.id.item_tv_allElection)
        items(grid)[17].tap(R.id.item_tv_allElection)
        album.tap(R.id.album_tv_confirm)
        val editing = follow(album, EditingTravelActivity::class.java)
        // The nodes cover two days.
        assertEquals(listOf(1, 2), model(editing).travelNodeList!!.mapNotNull { it.day }.filter { it > 0 })
    }

    @Test fun photoViewerPagesAndDeletes() {
        val t = noon(1)
        val files = (0..2).map { photo(t + it * 60_000, "北京市", "北京市", "东城区") }
        val main = main()
        main.tap(R.id.iv_release)
        val album = follow(main, MediaAlbumActivity::class.java)
        val grid = rv(album, R.id.album_rv_photos)
        // Newest first, row 2 is the middle photo, so the viewer opens at 2/3.
        items(grid)[2].tap(R.id.item_iv_photo)
        val viewer = follow(album, PhotoViewActivity::class.java)
        val title = viewer.findViewById<TextView>(R.id.photo_tv_title)
        assertEquals("2/3", title.text.toString())
        viewer.findViewById<ViewPager>(R.id.photo_vp_picture).currentItem = 2
        assertEquals("3/3", title.text.toString())
        // Deleting the third page, the oldest photo, leaves 2 and shows 2/2.
        viewer.tap(R.id.photo_iv_delete)
        assertEquals("2/2", title.text.toString())
        viewer.tap(R.id.photo_iv_close)
        assertTrue(viewer.isFinishing)
        // Hands the viewer's result to the album, which then shows the header and the two photos
        // left.
        result(album, viewer)
        // Only files[0], the oldest photo, was deleted from disk.
        assertEquals(listOf(false, true, true), files.map { it.exists() })
        assertEquals(3, items(grid).size)
    }

    @Test fun myNotesTabsToggleAndDelete() {
        TestSupport.loginNewUser()
        publish("我的公开游记", 1)
        publish("我的私密游记", 0)
        val mine = myNotes(main())
        val tabs = mine.findViewById<TabLayout>(R.id.travel_tab_title)
        assertEquals(listOf("全部", "公开", "私密"), tabTexts(tabs))
        val lists = pages(mine.findViewById(R.id.travel__vp_content)).map { rv(it, R.id.rv_mine_travel) }
        // 全部 holds both notes, 公开 and 私密 one each.
        waitUntil("my notes") { lists.map { it.adapter!!.itemCount } == listOf(2, 1, 1) }
        // Newest first: the private note was published last.
        assertEquals(listOf("我的私密游记", "我的公开游记"), titles(lists[0]))
        assertEquals(listOf("我的公开游记"), titles(lists[1]))
        assertEquals(listOf("我的私密游记"), titles(lists[2]))

        // making the public note private moves it from 公开 to 私密
        tapTab(tabs, 1)
        // Making the only public note private empties the 公开 list.
        items(lists[1])[0].tap(R.id.item_tv_private)
        waitUntil("left 公开") { lists[1].adapter!!.itemCount == 0 }
        tapTab(tabs, 2)
        waitUntil("in 私密") { lists[2].adapter!!.itemCount == 2 }
        // Each row in the 私密 list shows item_tv_release.
        assertEquals(View.VISIBLE, items(lists[2]).map { it.findViewById<View>(R.id.item_tv_release).visibility }.distinct().single())

        // delete asks first: cancel keeps the note, confirm removes it
        items(lists[2])[0].tap(R.id.item_iv_deleteTravle)
        // Cancel closes the dialog and keeps both notes.
        dialogTap("取消")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(2, lists[2].adapter!!.itemCount)
        // Keeps the second delete tap more than 600 ms after the first.
        Thread.sleep(700)
        items(lists[2])[0].tap(R.id.item_iv_deleteTravle)
        // The dialog is kept so that 930 checks this prompt closed after the confirm.
        val prompt = ShadowDialog.getLatestDialog()
        dialogTap("删除")
        assertFalse(prompt.isShowing)
        waitUntil("deleted") { lists[2].adapter!!.itemCount == 1 }
        tapTab(tabs, 0)
        // 全部 drops to the one note left.
        waitUntil("全部 again") { lists[0].adapter!!.itemCount == 1 }
        assertEquals(listOf("我的公开游记"), titles(lists[0]))
    }
}
