/*
 * Robolectric tests for the main screen's back key, the navigation and footprint maps, the web
 * page and its JavaScript bridge, what survives a restart, and the folders and cache that follow
 * the permission answer. setUp clears the statics the screens share (the user, MainActivity.index,
 * MapUtils.mLocation), feeds the location client a fixed fix through a system property and stores
 * Beijing as the city; tearDown drops the property. Screens are reached by clicking an entry and
 * then TestSupport.follow, which returns the activity of the given class started from the given
 * one. Repeated clicks on one screen are spaced by 650 ms sleeps, longer than the app's 600 ms
 * click guard.
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.lanvivia.travel.youyou.networke.bean.CityData
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.travel.guide.activity.GuideActivity
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.activity.NavigationGuideActivity
import com.lanvivia.travel.youyou.travel.guide.activity.PermissionActivity
import com.lanvivia.travel.youyou.travel.guide.activity.ScenicSelectActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.FootprintActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.SettingsActivity
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils
import com.lanvivia.travel.youyou.travel.web.AndroidtoJs
import com.lanvivia.travel.youyou.travel.web.WebActivity
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.test.platform.app.InstrumentationRegistry

/** Jobs 1 (back twice exits), 32 navigation map, 33 footprint, 34 web pages and JS bridge, 35 local state. */
@RunWith(RobolectricTestRunner::class)
class MapWebJobsTest {

    /**
     * A fix as six comma-separated fields: latitude, longitude, province, city, district, address.
     * The bridge test reads them back as getLat() 39.9163, getLng() 116.3972 and getAddress()
     * 景山前街4号, and the map camera is expected at 39.9163,116.3972.
     */
    private val here = "39.9163,116.3972,北京市,北京市,东城区,景山前街4号"

    /**
     * Runs before each test so a login, tab index or location fix left by an earlier test cannot
     * change what the next one sees; the null mLocation is what main() waits on to change.
     */
    @Before fun setUp() {
        TestSupport.server()
        UserInfoConst.clearUserInfo()
        MainActivity.index = 0
        MapUtils.mLocation = null
        System.setProperty(AMapLocationClient.SETTING, here)
        // Arguments go name, longitude, latitude, as later assertions show: saving 洛阳 with
        // 112.454, 34.619 puts the camera at LatLng(34.619, 112.454).
        CityInfoConst.saveCityInfo("北京", 116.398488, 39.909297)
    }

    /**
     * System properties are global to the JVM, so without this the fixed fix would stay set after
     * the test.
     */
    @After fun tearDown() { System.clearProperty(AMapLocationClient.SETTING) }

    /**
     * The first back press only shows the exit prompt and a second one inside the window finishes
     * MainActivity; a fresh instance then checks that a late second press starts over.
     */
    @Test fun backTwiceWithinTwoSecondsExits() {
        val main = main()
        back(main)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        back(main)
        assertTrue(main.isFinishing)

        val again = main()
        back(again)
        // 2100 ms passes the two-second window, so the next press counts as a first press again.
        Thread.sleep(2100)
        // Reset so the assertion below can only match a toast shown by the second press, not the
        // identical one from the first.
        ShadowToast.reset()
        back(again)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse("a second press after 2 s only asks again", again.isFinishing)
    }

    @Test fun navigationGuideShowsLocationPoiTogglesMarkerDistanceAndHelp() {
        val map = openMap(main())
        val aMap = map.findViewById<MapView>(R.id.mapView).map
        assertEquals("北京", map.text(R.id.tv_map_city_pick))
        assertTrue(aMap.isMyLocationEnabled)
        assertEquals(39.9163, aMap.myLocation!!.latitude, 1e-6)
        // The camera is expected on the located fix, not on the stored city's
        // 39.909297,116.398488, while the label shows the stored name.
        assertEquals(LatLng(39.9163, 116.3972), aMap.cameraPosition.target)

        val hotel = map.findViewById<View>(R.id.tv_hotel)
        hotel.performClick()
        // Category markers arrive asynchronously after the click, so the test polls before reading
        // them.
        TestSupport.waitUntil("hotel markers") { aMap.mapScreenMarkers.isNotEmpty() }
        val hotels = aMap.mapScreenMarkers
        assertEquals(4, hotels.size)
        // Each marker's object holds its category name, which is how later checks tell the
        // categories apart.
        assertTrue(hotels.all { it.`object` == "酒店" } && hotels.any { it.title == "北京饭店" })

        val marker = hotels.last()
        tap(map.findViewById(R.id.mapView), marker)
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.rl_marker).visibility)
        assertEquals(marker.title, map.text(R.id.tv_name))
        val metres = AMapUtils.calculateLineDistance(LatLng(39.9163, 116.3972), marker.position).toInt()
        val description = map.text(R.id.tv_description)
        // Mirrors the expected label. Over 1000 m it shows rounded kilometres: 1500 m gives
        // Math.round(1.5f) = 2 and "2 KM". At 1000 m or less it stays in metres, as "800 M". The
        // marker's snippet follows.
        val distance = if (metres > 1000) "${Math.round(metres / 1000f)} KM" else "$metres M"
        assertTrue(description, description.startsWith("$distance | ") && description.endsWith(marker.snippet))

        // Waits past the click guard; otherwise the second click on the hotel toggle would be
        // ignored.
        Thread.sleep(650)
        hotel.performClick()
        idle()
        assertTrue("unchecking removes the category's markers", aMap.mapScreenMarkers.isEmpty())

        // Logged out, the help button opens LoginActivity; after logging in, the same button opens
        // WebActivity on the server's OneClickHelp route.
        map.click(R.id.iv_help)
        TestSupport.follow(map, LoginActivity::class.java)
        TestSupport.loginNewUser()
        Thread.sleep(650)
        map.click(R.id.iv_help)
        val web = TestSupport.follow(map, WebActivity::class.java)
        assertEquals(TestSupport.server() + "#/OneClickHelp", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test fun navigationGuideOnANewInstallStoresTheLocatedCityAsThePickerDoes() {
        TestSupport.forgetStoredCity()
        // A fix in 洛阳市 with no stored city: the label is expected to drop the trailing 市, and the
        // city is expected to be stored under that short name.
        System.setProperty(AMapLocationClient.SETTING, "34.6197,112.4540,河南省,洛阳市,西工区,中州中路")
        val map = openMap(main())
        val aMap = map.findViewById<MapView>(R.id.mapView).map
        assertEquals("洛阳", map.text(R.id.tv_map_city_pick))
        assertTrue(aMap.isMyLocationEnabled)
        assertEquals(LatLng(34.6197, 112.4540), aMap.cameraPosition.target)
        assertEquals("洛阳", CityInfoConst.readCityInfo()!!.name)
    }

    /** The host's geocoder (the city picker's lookup) answering for the picked city. */
    @Implements(Geocoder::class)
    class HostGeocoder {
        /**
         * Answers only names starting with 洛阳, at 34.619,112.454, and returns nothing for others,
         * so the picker finds exactly that place and the map must move to those coordinates.
         */
        @Implementation
        fun getFromLocationName(name: String, max: Int): List<Address> =
                if (name.startsWith("洛阳")) listOf(Address(Locale.CHINA).apply { latitude = 34.619; longitude = 112.454 }) else emptyList()
    }

    /**
     * The geocoder shadow applies to this test only.
     */
    @Config(shadows = [HostGeocoder::class])
    @Test fun scenicSearchMarksThePlaceAndTheCityPickerMovesTheMap() {
        val map = openMap(main())
        val aMap = map.findViewById<MapView>(R.id.mapView).map
        map.click(R.id.tv_park)
        // Parking gives 4 markers and dining adds 4 more; clicking parking again must remove only
        // its own 4 and leave the dining ones.
        TestSupport.waitUntil("parking markers") { aMap.mapScreenMarkers.size == 4 }
        map.click(R.id.tv_diet)
        TestSupport.waitUntil("restaurant markers") { aMap.mapScreenMarkers.size == 8 }
        Thread.sleep(650)
        map.click(R.id.tv_park)
        idle()
        assertTrue("other categories stay", aMap.mapScreenMarkers.size == 4 && aMap.mapScreenMarkers.all { it.`object` == "餐饮" })

        map.click(R.id.tv_map_scenic_search)
        // Peeking leaves the request queued for TestSupport.follow below, and its intent is kept
        // so the result can be delivered to the map by hand.
        val request = shadowOf(map).peekNextStartedActivityForResult()
        // The search is limited to the stored city name, 北京.
        assertEquals("北京", request.intent.getStringExtra("city"))
        val select = TestSupport.follow(map, ScenicSelectActivity::class.java)
        val list = select.findViewById<ListView>(R.id.mListView)
        TestSupport.waitUntil("scenic places") { list.adapter.count > 0 }
        assertEquals(8, list.adapter.count)
        val name = list.adapter.getItem(1) as String
        list.performItemClick(null, 1, 1)
        assertTrue(select.isFinishing)
        // The select activity's recorded result code and intent are passed back to the map against
        // the original request.
        shadowOf(map).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        // single() requires the picked place to be the only marker, so the category markers are
        // expected to be cleared; the camera centres on the place at zoom 12.
        val place = aMap.mapScreenMarkers.single()
        assertEquals(name, place.title)
        assertEquals(place.position, aMap.cameraPosition.target)
        assertEquals(12f, aMap.cameraPosition.zoom)

        Thread.sleep(650)
        tap(map.findViewById(R.id.mapView), place)
        map.click(R.id.tv_description)
        // This message comes from a custom toast layout, so it is read from the toast's view
        // through toastText.
        assertEquals("您的手机中未安装导航应用，不能进行导航！", toastText())
        // Once a package with this name is installed, the same click must start a route URI
        // carrying the place's latitude and name.
        shadowOf(map.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        Thread.sleep(650)
        map.click(R.id.tv_description)
        val navi = shadowOf(map).nextStartedActivity.data.toString()
        assertTrue(navi, navi.startsWith("androidamap://route") && navi.contains("dlat=${place.position!!.latitude}") && navi.contains("dname=$name"))

        // The city picker stores the chosen city; the map shows it and moves there when it comes back.
        map.click(R.id.tv_map_city_pick)
        val picker = TestSupport.follow(map, CityPickerActivity::class.java)
        picker.findViewById<EditText>(R.id.et_search).setText("洛阳")
        val found = picker.findViewById<ListView>(R.id.listview_search_result)
        found.performItemClick(null, 0, 0)
        TestSupport.waitUntil("the picked city") { picker.isFinishing }
        // The map is expected to re-read the stored city on resume, so pause and resume are driven
        // by hand; the camera then goes to the geocoder's 34.619,112.454.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(map); callActivityOnResume(map) }
        assertEquals("洛阳", map.text(R.id.tv_map_city_pick))
        assertEquals(LatLng(34.619, 112.454), aMap.cameraPosition.target)
    }

    @Test fun footprintMarksThePhotosPlacesAndShowsThePhoto() {
        val phone = TestSupport.newPhone()
        TestSupport.loginNewUser(phone)
        val main = main()
        // Clears earlier photos so the map holds only the two written below.
        File(ResourcesFileUtils.getImagesPath()).listFiles()!!.forEach { it.delete() }
        // The image path carries the photo's place (longitude, latitude, province, city, district,
        // street, address), and the footprint screen is expected to read it back from the path.
        val beijing = photo(ResourcesFileUtils.createImagePath("1500000000000", 116.3972, 39.9163, "北京市", "北京市", "东城区", "景山前街", "故宫"))
        photo(ResourcesFileUtils.createImagePath("1600000000000", 112.4743, 34.557, "河南省", "洛阳市", "洛龙区", "龙门中街", "龙门石窟"))

        val foot = openFootprint(main)
        val mapView = foot.findViewById<MapView>(R.id.mMapView)
        val markers = mapView.map.mapScreenMarkers
        // The photo written second comes first, and each position is LatLng(latitude, longitude)
        // from the values in its path.
        assertEquals(listOf(LatLng(34.557, 112.4743), LatLng(39.9163, 116.3972)), markers.map { it.position })
        val info = markers[1].`object` as FileInfo
        assertEquals(listOf(beijing.path, "北京市", "北京市", "东城区", "景山前街", "故宫"),
                listOf(info.path, info.province, info.city, info.district, info.street, info.address))

        tap(mapView, markers[1])
        assertTrue(markers[1].isInfoWindowShown)
        // The info window is looked up as the MapView's last child, where it is expected to be
        // added when shown.
        val image = mapView.getChildAt(mapView.childCount - 1).findViewById<ImageView>(R.id.mFootprint_image)
        // The photo loads asynchronously into the window's ImageView.
        TestSupport.waitUntil("the photo") { image.drawable is BitmapDrawable }
        // A tap at 5,5, away from the marker, must close the window.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertFalse("a map tap closes the window", markers[1].isInfoWindowShown)

        File(ResourcesFileUtils.getImagesPath()).listFiles()!!.forEach { it.delete() }
        // Waits past the click guard before clicking the same Mine entries again; with no photos
        // there are no markers and a prompt toast appears.
        Thread.sleep(650)
        val empty = openFootprint(main)
        assertTrue(empty.findViewById<MapView>(R.id.mMapView).map.mapScreenMarkers.isEmpty())
        assertEquals("您暂时还没有足迹，快去拍照添加吧！", ShadowToast.getTextOfLatestToast())
    }

    @Test fun webPagesByTypeAndTheJsBridge() {
        val user = TestSupport.loginNewUser()
        val map = openMap(main())
        map.click(R.id.iv_help)
        val web = TestSupport.follow(map, WebActivity::class.java)
        val view = web.findViewById<WebView>(R.id.webView)
        val js = shadowOf(view).getJavascriptInterface("androidJs") as AndroidtoJs
        // a link to another site is not followed in here, so only the app's pages reach the bridge
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "http://elsewhere.example/page"))
        // Routes on the app's own server load inside the view.
        assertFalse(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, TestSupport.server() + "#/travelMobile/8/1"))
        assertEquals(user.id, js.getUserID())
        assertEquals(user.phoneno, js.getPhoneno())
        // Values come from the logged-in user and from the fixed fix in here.
        assertEquals(listOf(39.9163, 116.3972), listOf(js.getLat(), js.getLng()))
        assertEquals(listOf("北京市", "北京市", "东城区", "景山前街4号"), listOf(js.getProvince(), js.getCity(), js.getDistrict(), js.getAddress()))
        js.show("你好")
        assertEquals("你好", ShadowToast.getTextOfLatestToast())
        js.showError("出错了")
        val dialog = ShadowDialog.getLatestDialog()
        // showError opens a dialog, found by walking its views for a TextView holding the message.
        assertTrue(dialog.isShowing && views(dialog.window!!.decorView).any { it is TextView && it.text == "出错了" })
        js.callPhone("12345")
        assertEquals("tel:12345", shadowOf(web).nextStartedActivity.data.toString())
        // An empty number starts nothing and shows a toast instead.
        js.callPhone("")
        assertEquals("您的电话号码为空！", ShadowToast.getTextOfLatestToast())
        js.share("http://x/1")
        assertEquals(Intent.ACTION_SEND, shadowOf(web).nextStartedActivity.action)
        // No map app is installed in this test, so navigation only shows a toast.
        js.navigation(112.47, 34.55)
        assertEquals("您未安装任何地图软件，无法进行导航！", ShadowToast.getTextOfLatestToast())
        // back() must call goBack on the page while it can go back and finish the activity only
        // when it can't; idle() runs whatever it queued on the main looper.
        shadowOf(view).setCanGoBack(true)
        js.back()
        idle()
        assertTrue("back goes back in the page first", !web.isFinishing && shadowOf(view).goBackInvocations == 1)
        shadowOf(view).setCanGoBack(false)
        js.back()
        idle()
        assertTrue(web.isFinishing)

        val server = TestSupport.server()
        // Type codes map to routes: 1 scenic, 3 specialty (no trailing /1), 4 activity and 5
        // travel, each with id 7 in the path.
        for ((type, url) in listOf("1" to "#/scenicMobile/7/1", "3" to "#/specialtyMobile/7", "4" to "#/activityMobile/7/1", "5" to "#/travelMobile/7/1")) {
            val page = TestSupport.launch(WebActivity::class.java, Intent().putExtra(WebActivity.WEB_TYPE_KEY, type).putExtra(WebActivity.WEB_ID_KEY, "7"))
            assertEquals(server + url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        UserInfoConst.clearUserInfo()
        MapUtils.mLocation = null
        // The bridge is expected to read current state on each call: with no user and no fix it
        // returns an empty id and latitude 0.0.
        assertEquals(listOf("", 0.0), listOf(js.getUserID(), js.getLat())) // logged out, no fix yet
    }

    @Test fun loginAndCityOutliveARestart() {
        val user = TestSupport.loginNewUser()
        CityInfoConst.saveCityInfo("洛阳", 112.454, 34.619)
        UserInfoConst.userInfo = null // a restart keeps only what was stored
        grant()
        val guide = TestSupport.launch(GuideActivity::class.java)
        // Launching GuideActivity is expected to reload the saved user into UserInfoConst.
        assertEquals(user.phoneno, UserInfoConst.userInfo!!.phoneno)
        guide.click(R.id.tv_skip)
        val main = TestSupport.follow(guide, MainActivity::class.java)
        main.click(R.id.tab_mine)
        assertEquals(user.nickname, main.text(R.id.tv_ickname))
        TestSupport.waitUntil("the location fix") { MapUtils.mLocation != null }
        val map = openMap(main)
        // The stored 洛阳 takes precedence over the located 北京 for both the label and the camera.
        assertEquals("洛阳", map.text(R.id.tv_map_city_pick))
        assertEquals(LatLng(34.619, 112.454), map.findViewById<MapView>(R.id.mapView).map.cameraPosition.target)

        // A blank city is expected to read back as no city. getLocationCity then takes the located
        // city, shortened to 北京, and stores it as CityData(name, "", longitude, latitude).
        CityInfoConst.saveCityInfo("", 0.0, 0.0)
        assertEquals(null, CityInfoConst.readCityInfo())
        assertEquals("北京", CityInfoConst.getLocationCity()) // no stored city: the located one, stored
        assertEquals(CityData("北京", "", 116.3972, 39.9163), CityInfoConst.readCityInfo())
        UserInfoConst.clearUserInfo()
        // After clearUserInfo, a relaunch must find no saved user.
        TestSupport.launch(GuideActivity::class.java)
        assertEquals(null, UserInfoConst.userInfo)
    }

    @Test fun foldersAreMadeOnGrantAndTheCacheIsMeasuredAndCleared() {
        // The parent of the images folder is the app's folder; it is deleted so that creating it
        // falls to the permission path.
        val app = File(ResourcesFileUtils.getImagesPath()).parentFile!!
        app.deleteRecursively()
        var main: MainActivity? = null
        // The first round denies and the second grants; main keeps the second activity for the
        // cache checks.
        for (granted in listOf(false, true)) {
            main = TestSupport.launch(MainActivity::class.java)
            val ask = TestSupport.follow(main, PermissionActivity::class.java)
            val asked = shadowOf(ask).lastRequestedPermission
            if (granted) grant()
            // grant() runs before the callback so permission checks inside it see the grant; codes
            // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
            ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { if (granted) 0 else -1 })
            TestSupport.waitUntil("the answer") { ask.isFinishing }
            // The folders and the location fix are expected only after a grant.
            assertEquals(granted, listOf("image", "apk", "cache/data", "cache/audio").all { File(app, it).isDirectory })
            assertEquals(granted, MapUtils.mLocation != null)
        }

        TestSupport.loginNewUser()
        val cache = File(ResourcesFileUtils.getCachePath())
        // 1536 + 512 = 2048 bytes, shown as 2.00KB.
        File(cache, "data/a.bin").writeBytes(ByteArray(1536))
        File(cache, "audio/b.mp3").writeBytes(ByteArray(512))
        main!!.click(R.id.tab_mine)
        main.click(R.id.iv_settings)
        val row = TestSupport.follow(main, SettingsActivity::class.java).findViewById<View>(R.id.ll_cache)
        val size = row.findViewById<TextView>(R.id.settings_tv_rightText)
        assertEquals("2.00KB", size.text.toString())
        row.performClick()
        // Confirms the clear dialog through its 确定 button.
        views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.text == "确定" }.performClick()
        // Clearing deletes the files but keeps folders such as audio, and the row then reads
        // 0.00KB in any letter case.
        assertTrue(cache.walk().none { it.isFile } && File(cache, "audio").isDirectory)
        assertTrue(size.text.toString().equals("0.00KB", ignoreCase = true))
    }

    // --- helpers

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun grant() = TestSupport.grantPermissions()

    /**
     * Grants first, since without the grant MainActivity opens PermissionActivity, as the folder
     * test shows. It then waits for the location fix so the map and bridge checks have a position.
     */
    private fun main(): MainActivity {
        grant()
        val main = TestSupport.launch(MainActivity::class.java)
        TestSupport.waitUntil("the location fix") { MapUtils.mLocation != null }
        return main
    }

    private fun openMap(main: MainActivity): NavigationGuideActivity {
        main.click(R.id.mNavigation_Guide)
        return TestSupport.follow(main, NavigationGuideActivity::class.java)
    }

    private fun openFootprint(main: MainActivity): FootprintActivity {
        main.click(R.id.tab_mine)
        main.click(R.id.mine_tv_footprint)
        return TestSupport.follow(main, FootprintActivity::class.java)
    }

    private fun back(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** Taps the map just above the marker's point, on its icon. */
    private fun tap(mapView: MapView, marker: Marker) {
        // toScreen converts the marker's map position to view pixels; down and up share one
        // timestamp, and idle() runs the click handling queued on the main looper.
        val at = mapView.map.toScreen(marker.position!!)
        val time = SystemClock.uptimeMillis()
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0], at[1] - 2, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, at[0], at[1] - 2, 0))
        idle()
    }

    /**
     * Reads a toast built from a custom layout, where the text sits in tv_message.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_message).text.toString()

    /**
     * Depth first, with the root and each parent listed before its children.
     */
    private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Writes a small 40x30 JPEG at the path so a decodable photo exists where the footprint screen
     * looks.
     */
    private fun photo(path: String): File = File(path).apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }
}
