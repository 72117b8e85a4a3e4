/*
 * Drives the consulting hub and the complaint form against the in-process backend that
 * TestSupport.server() starts, with a fresh user logged in before each test. openHub and
 * openComplaints follow the real navigation (Main, the Mine tab, the hub, the form) and wait for
 * each screen's network data before returning. Each submission is checked twice: by the toast or
 * dialog the screen shows, and by what the backend kept, read through keptComplaints. The last
 * test feeds failures straight into the response observers.
 */
package com.lanvivia.travel.youyou.travel

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.ComplaintCompanyData
import com.lanvivia.travel.youyou.networkenetworke.ConsultingHotIssuesLabelObserver
import com.lanvivia.travel.youyou.networkenetworke.ConsultingHotIssuesObserver
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.networkenetworke.QueryComplaintCompanyObserver
import com.lanvivia.travel.youyou.networkenetworke.SubmissionComplaintConsumer
import com.lanvivia.travel.youyou.networkenetworke.SubmissionComplaintObserver
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.ComplaintsActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.ConsultingActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.ConsultingComplaintsActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.AudioUtils
import com.lanvivia.travel.youyou.travel.util.BitmapCodeUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.viewmodel.ConsultingComplaintsViewModel
import com.lanvivia.travel.youyou.travel.web.AndroidtoJs
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.youth.banner.Banner
import io.reactivex.Observer
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.net.URL
import javax.imageio.ImageIO
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Jobs 30–31: the consulting hub with its web page, and submitting a complaint with images and a recorded note. */
@RunWith(RobolectricTestRunner::class)
class ComplaintJobsTest {

    /**
     * The number of the user logged in for this test; the form is expected to prefill it and the
     * backend to receive it.
     */
    private lateinit var phone: String

    /**
     * Resets shared state in order: start the backend, grant permissions, clear the stored user,
     * and set MainActivity's static tab index back to 0. Then a new phone is registered and logged
     * in, so no test sees another test's account.
     */
    @Before fun setUp() {
        TestSupport.server()
        TestSupport.grantPermissions()
        UserInfoConst.clearUserInfo()
        MainActivity.index = 0
        phone = TestSupport.newPhone()
        TestSupport.loginNewUser(phone)
    }

    /** Main → Mine tab → the consulting entry (shown to a logged-in user) → ConsultingActivity with its data loaded. */
    private fun openHub(): ConsultingActivity {
        val main = TestSupport.launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tab_mine).performClick()
        // Index 3 of fromList is the fragment shown by the click above; its view exists only after
        // that click, hence the order and the !!.
        MainActivity.fromList[3].view!!.findViewById<View>(R.id.mine_tv_integral).performClick()
        val hub = TestSupport.follow(main, ConsultingActivity::class.java)
        // The hub loads three things asynchronously. The counts 4 and 10 are what the backend
        // serves, and a non-empty pager means the banner has pages.
        TestSupport.waitUntil("labels, questions and banner") {
            hub.findViewById<RecyclerView>(R.id.consulting_rv_Label).childCount == 4 &&
                    hub.findViewById<RecyclerView>(R.id.consulting_rv_problem).childCount == 10 && pager(hub).childCount > 0
        }
        return hub
    }

    /**
     * The Banner's first child is its ViewPager; banner pages are that pager's children.
     */
    private fun pager(hub: Activity) = hub.findViewById<Banner>(R.id.consulting_banner).getChildAt(0) as android.support.v4.view.ViewPager

    /**
     * Continues from a loaded hub to the complaint form. Waits until the type spinner has entries
     * and the company field is prefilled from the company list.
     */
    private fun openComplaints(): ComplaintsActivity {
        val hub = openHub()
        hub.findViewById<View>(R.id.tv_complaints).performClick()
        val screen = TestSupport.follow(hub, ComplaintsActivity::class.java)
        TestSupport.waitUntil("companies and types") { screen.findViewById<Spinner>(R.id.complaints_sr_label).count > 0 && text(screen, R.id.complaints_et_companyName).isNotEmpty() }
        return screen
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    private fun submit(a: Activity): String? {
        Thread.sleep(650) // taps on one view within 600 ms are dropped (extend.click)
        a.findViewById<View>(R.id.complaints_tv_submission).performClick()
        return ShadowToast.getTextOfLatestToast()
    }
    /**
     * One synthetic touch at (0,0) with the given action; used to press and release the record
     * button.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    /**
     * The backend object is reachable only as an untyped system property, so its received
     * complaints are read by reflection. Each entry is a map of the submitted fields.
     */
    @Suppress("UNCHECKED_CAST")
    private fun keptComplaints() = System.getProperties()["youyou.backend"]!!.let { it.javaClass.getMethod("getComplaints").invoke(it) as List<Map<String, Any?>> }

    @Test fun consultingHubShowsTheStandInsDataAndOpensTheWebPages() {
        val hub = openHub()
        val labels = hub.findViewById<RecyclerView>(R.id.consulting_rv_Label)
        // The four labels and their order come from the backend's data.
        assertEquals(listOf("景区", "旅行社", "酒店", "年票"), (0 until 4).map { labels.getChildAt(it).findViewById<TextView>(R.id.item_cb_labelName).text.toString() })
        val problems = hub.findViewById<RecyclerView>(R.id.consulting_rv_problem)
        assertEquals("年票怎么办理？", problems.getChildAt(1).findViewById<TextView>(R.id.item_tv_problem).text.toString())

        // The label at index 1 opens the web page with label=2 in its query.
        labels.getChildAt(1).findViewById<View>(R.id.item_cb_labelName).performClick()
        val byLabel = TestSupport.follow(hub, ConsultingComplaintsActivity::class.java)
        val web = byLabel.findViewById<WebView>(R.id.consultation_WebView)
        assertEquals("http://www.tour-site.example/#/SmallProceduresHotIssues?label=2", shadowOf(web).lastLoadedUrl)
        assertTrue("the JS bridge", shadowOf(web).getJavascriptInterface("androidJs") is AndroidtoJs)
        // True means the WebView does not load that URL itself. An answer page on the same site
        // returns false and loads in place.
        assertTrue("another site is not opened beside the bridge", shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://elsewhere.example/"))
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://www.tour-site.example/#/Answer?id=1"))

        // A question opens its answer page by id; the second entry gives id 602.
        problems.getChildAt(1).performClick()
        val answer = TestSupport.follow(hub, ConsultingComplaintsActivity::class.java)
        assertEquals("http://www.tour-site.example/#/Answer?id=602", shadowOf(answer.findViewById<WebView>(R.id.consultation_WebView)).lastLoadedUrl)
        hub.findViewById<View>(R.id.tv_consulting).performClick()
        val all = TestSupport.follow(hub, ConsultingComplaintsActivity::class.java)
        assertEquals("http://www.tour-site.example/#/SmallProceduresHotIssues", shadowOf(all.findViewById<WebView>(R.id.consultation_WebView)).lastLoadedUrl)

        // A banner page opens WebActivity with type "4" and a non-empty id, not the in-hub web
        // page.
        pager(hub).getChildAt(0).performClick()
        val banner = shadowOf(hub).nextStartedActivity
        assertEquals(WebActivity::class.java.name, banner.component!!.className)
        assertEquals("4", banner.getStringExtra("WEB_TYPE_KEY"))
        assertTrue(banner.getStringExtra("WEB_ID_KEY")!!.isNotEmpty())
    }

    @Test fun webPageFileChooserHandsAlbumOrCameraPictureToThePage() {
        // Built directly, without the hub, because only the WebView's chrome client is under test.
        val page = Robolectric.buildActivity(ConsultingComplaintsActivity::class.java).setup().get()
        val web = page.findViewById<WebView>(R.id.consultation_WebView)
        // Starts as an empty array, not null, so a null after a cancel proves the callback really
        // ran with null.
        var got: Array<Uri>? = arrayOf()
        // Opens the page's file chooser and answers the choice dialog: 0 cancels it, any other
        // value presses that button. Then it runs pending main-looper work and returns the intent
        // the page started for a result, if any.
        fun choose(button: Int): Intent? {
            shadowOf(web).webChromeClient!!.onShowFileChooser(web, ValueCallback { got = it }, null)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            if (button == 0) dialog.cancel() else dialog.getButton(button).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return shadowOf(page).nextStartedActivityForResult?.intent
        }
        assertNull(choose(0))
        assertNull("cancelled: the page gets nothing", got)

        // The negative button means the album. It starts a chooser, and the picked content URI
        // reaches the page unchanged as a one-element array.
        val album = choose(AlertDialog.BUTTON_NEGATIVE)!!
        assertEquals(Intent.ACTION_CHOOSER, album.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(page).receiveResult(album, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), got)

        // the camera is asked for first; once granted, the photo is taken
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        // With the camera permission denied, choosing the camera first starts the system
        // permission request instead of the camera.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", choose(AlertDialog.BUTTON_POSITIVE)!!.action)
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions.single())
        TestSupport.grantPermissions()
        // Granting is simulated by calling the activity's result handler with the request code it
        // used. Only then does it start the capture intent.
        page.onRequestPermissionsResult(shadowOf(page).lastRequestedPermission.requestCode, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(page).nextStartedActivityForResult!!.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The capture result carries no data; the page instead receives the URI of the file it
        // prepared, whose path ends in _upload.png.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null)
        assertTrue(got!!.single().path!!.endsWith("_upload.png"))
    }

    @Test fun complaintWithImagesAndRecordedNoteReachesThePlatform() {
        val screen = openComplaints()
        // The form prefills the logged-in phone and the first company, and draws a captcha image.
        assertEquals(phone, text(screen, R.id.complaints_et_phone))
        assertEquals("龙门石窟景区", text(screen, R.id.complaints_et_companyName))
        assertTrue((screen.findViewById<ImageView>(R.id.complanints_iv_code).drawable as BitmapDrawable).bitmap.width > 0)
        // Tapping the company field opens a popup list of seven companies. Picking row 1 writes
        // that company's name into the field.
        screen.findViewById<View>(R.id.complaints_et_companyName).performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        assertEquals(7, list.adapter.count)
        list.performItemClick(null, 1, 1)
        assertEquals("白马寺景区", text(screen, R.id.complaints_et_companyName))
        val types = screen.findViewById<Spinner>(R.id.complaints_sr_label)
        assertEquals(listOf("服务质量", "价格欺诈", "安全问题", "合同纠纷", "其他"), (0 until types.count).map { types.getItemAtPosition(it) })
        // Index 2 selects the third type, which later reaches the backend as the complaint's type
        // text.
        types.setSelection(2)

        // two pictures from the picker
        val images = (1..2).map { n ->
            File(screen.cacheDir, "pick$n.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        }
        // The picker returns file paths under select_result. Each path becomes a thumbnail beside
        // the add button, hence three children for two pictures.
        screen.findViewById<View>(R.id.complaints_iv_addImage).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", ArrayList(images.map { it.path })))
        assertEquals("two pictures and the add button", 3, screen.findViewById<LinearLayout>(R.id.complaints_ll_images).childCount)

        // record, play, delete, record again
        val start = screen.findViewById<View>(R.id.audio_start)
        // Holds the record button for 300 ms. DOWN shows the recording dialog; UP closes it and
        // leaves the note at AudioUtils.getAudioPath().
        fun record() {
            touch(start, MotionEvent.ACTION_DOWN)
            assertTrue("recording dialog", ShadowDialog.getLatestDialog().isShowing)
            Thread.sleep(300)
            touch(start, MotionEvent.ACTION_UP)
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        record()
        val first = File(AudioUtils.getAudioPath())
        assertTrue(first.length() > 0)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.audio_play).visibility)
        // Robolectric's MediaPlayer plays only sources registered in advance, so the note is
        // registered as one second long. The create listener captures the player the screen makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        screen.findViewById<View>(R.id.audio_play).performClick()
        TestSupport.waitUntil("playing") { players.singleOrNull()?.isPlaying == true }
        // Deleting removes the file and hides play, so the second recording is the only note sent.
        screen.findViewById<View>(R.id.audio_delete).performClick()
        assertFalse(first.exists())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.audio_play).visibility)
        record()
        val note = File(AudioUtils.getAudioPath())

        type(screen, R.id.complaints_et_title, "门票被多收")
        type(screen, R.id.complaints_et_content, "售票处多收了二十元。")
        type(screen, R.id.complaints_et_name, "张三")
        // The code is typed upper-cased, so the check must not depend on letter case.
        type(screen, R.id.complaints_et_code, BitmapCodeUtils.getInstance().code.uppercase())
        val before = keptComplaints().size
        submit(screen)
        // Sending is asynchronous, so the test waits for the success toast; after it the screen is
        // finishing.
        TestSupport.waitUntil("the success toast") { ShadowToast.getTextOfLatestToast() == "投诉成功，我们将尽快为您处理！" }
        assertTrue("the screen closes", screen.isFinishing)

        // drop(before) leaves only the complaint sent in this test; single() fails on none or
        // several.
        val kept = keptComplaints().drop(before).single()
        // Fields are read by the names the backend received. The type arrives as its text, not as
        // the spinner index.
        assertEquals(listOf("1151015018242768897", "门票被多收", "售票处多收了二十元。", "张三", phone, "安全问题"),
                listOf("beingComplaintedOrgCode", "title", "content", "userRealName", "userPhone", "type").map { kept[it] })
        // Each uploaded file is fetched back from the URL the backend recorded. The two pictures
        // come first and the audio note last, byte for byte the recorded file.
        val files = (kept["files"] as List<*>).map { URL(it as String).readBytes() }
        assertEquals(3, files.size)
        assertTrue("the compressed pictures", files.take(2).all { it.isNotEmpty() })
        assertArrayEquals("the recorded note", note.readBytes(), files[2])
    }

    @Test fun complaintChecksRunInOrderAndPlatformErrorsAreShown() {
        // re-created (rotation): the kept types come back, then the types asked again; the spinner holds one set
        val screen = Robolectric.buildActivity(ComplaintsActivity::class.java).setup()
        TestSupport.waitUntil("types") { screen.get().findViewById<Spinner>(R.id.complaints_sr_label).count > 0 }
        val model = ViewModelProviders.of(screen.get()).get(ConsultingComplaintsViewModel::class.java)
        var emitted = 0
        // A new forever-observer of LiveData gets the current value at once, which makes the first
        // count. The reload after recreate makes the second.
        model.mLabelResponses!!.observeForever { emitted++ }
        val s = screen.recreate().get()
        assertTrue("the view model is kept", model === ViewModelProviders.of(s).get(ConsultingComplaintsViewModel::class.java))
        TestSupport.waitUntil("types asked again") { emitted == 2 && text(s, R.id.complaints_et_companyName).isNotEmpty() }
        assertEquals(5, s.findViewById<Spinner>(R.id.complaints_sr_label).count)

        // The checks run one at a time in field order. Each submit shows only the first failing
        // message, and filling that field moves on to the next check.
        type(s, R.id.complaints_et_companyName, "")
        assertEquals("请您输入将要投诉的单位名称！", submit(s))
        type(s, R.id.complaints_et_companyName, "龙门石窟景区")
        assertEquals("请您输入投诉标题！", submit(s))
        type(s, R.id.complaints_et_title, "标题")
        assertEquals("您投诉的内容不能为空！", submit(s))
        type(s, R.id.complaints_et_content, "内容")
        assertEquals("请您输入您的名字！", submit(s))
        type(s, R.id.complaints_et_name, "李四")
        // A seven-digit number fails the phone check before the code is looked at.
        type(s, R.id.complaints_et_phone, "1391234")
        assertEquals("请您输入正确的手机号！", submit(s))
        type(s, R.id.complaints_et_phone, phone)
        // The code field is still empty here, so the code check fails.
        assertEquals("请您输入正确的验证码！", submit(s))
        val old = BitmapCodeUtils.getInstance().code
        // Tapping the image draws a new code, so the old code typed next is rejected.
        s.findViewById<View>(R.id.complanints_iv_code).performClick()
        type(s, R.id.complaints_et_code, old)
        assertEquals("a new image, a new code", "请您输入正确的验证码！", submit(s))

        // the platform no longer knows the company picked: its message is shown and the screen stays
        val picture = File(s.cacheDir, "pick.png").also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        s.findViewById<View>(R.id.complaints_iv_addImage).performClick()
        shadowOf(s).receiveResult(shadowOf(s).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf(picture.path)))
        // Swaps the view model's company list for one whose only entry has a code the backend does
        // not know. The backend rejects the complaint; its message shows in a PopupDialog, and the
        // screen stays open.
        val companies = model.mCompanyDatas!!.value
        model.mCompanyDatas!!.value = listOf(ComplaintCompanyData("已撤销单位", "999", ""))
        // The code is read after the refresh above, so this time it matches.
        type(s, R.id.complaints_et_code, BitmapCodeUtils.getInstance().code)
        submit(s)
        TestSupport.waitUntil("the error dialog") { (ShadowDialog.getLatestDialog() as? PopupDialog)?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("被投诉单位不存在"))
        assertFalse(s.isFinishing)
        // sent again to a known company: the picture goes once
        ShadowDialog.getLatestDialog().dismiss()
        // Restoring the real list and sending again must upload the one picture once, not a second
        // copy left from the failed attempt.
        model.mCompanyDatas!!.value = companies
        val before = keptComplaints().size
        submit(s)
        TestSupport.waitUntil("the complaint kept") { keptComplaints().size > before }
        assertEquals(1, (keptComplaints().last()["files"] as List<*>).size)
    }

    /**
     * Each of the four observers gets two failures: a bare IOException and an HTML body that is
     * not the expected reply. Every failure must reach the error callback and never the success
     * one, so 4 × 2 gives 8 errors.
     */
    @Test fun platformRepliesThatFailReachTheErrorCallbacks() {
        val errors = ArrayList<Any?>()
        val observers = listOf<Observer<ResponseBody>>(QueryComplaintCompanyObserver({ fail() }, { errors.add(it) }),
                ConsultingHotIssuesLabelObserver({ fail() }, { errors.add(it) }), ConsultingHotIssuesObserver({ fail() }, { errors.add(it) }),
                SubmissionComplaintObserver(SubmissionComplaintConsumer(HttpUtil.getInstance(), ArrayList(), HashMap(), { fail() }, { errors.add(it) })))
        for (o in observers) {
            o.onError(IOException()) // a failure without a message
            o.onNext(ResponseBody.create(MediaType.parse("text/html"), "<html>502 Bad Gateway</html>")) // an error page
        }
        assertEquals(8, errors.size)
    }

    /**
     * Collects the text of every TextView under a view, depth first. Used to find the backend's
     * message inside the dialog.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
}
