/*
 * Drives the login, registration, password, WeChat, settings and Mine-tab screens under
 * Robolectric against the test server the way a user would: typing into fields, tapping views,
 * reading toasts and dialogs, and following the activities each step starts. Every test begins
 * logged out, with MainActivity.index at 0 and permissions granted. Robolectric does not run
 * started screens on its own, so follow and buildActivity create the next screen from the started
 * intent. Steps that reach the server are followed by waitUntil, and tap spaces repeated taps on
 * one view past the app's click guard.
 */
package com.lanvivia.travel.youyou.travel

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.donkingliang.imageselector.ImageSelectorActivity
import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeMineFragment
import com.lanvivia.travel.youyou.travel.mine.ui.activity.*
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.travels.ui.activity.MineTravelsActivity
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils
import com.lanvivia.travel.youyou.travel.web.UserAgreementActivity
import com.lanvivia.travel.youyou.travel.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.lanvivia.travel.youyou.travel.TestSupport.codeSentTo
import com.lanvivia.travel.youyou.travel.TestSupport.follow
import com.lanvivia.travel.youyou.travel.TestSupport.launch
import com.lanvivia.travel.youyou.travel.TestSupport.loginNewUser
import com.lanvivia.travel.youyou.travel.TestSupport.newPhone
import com.lanvivia.travel.youyou.travel.TestSupport.server
import com.lanvivia.travel.youyou.travel.TestSupport.waitUntil
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 18–24 (login, register, passwords, WeChat, settings, about) and the Mine tab's login gates (29). */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * The Mine tab's prompt for a logged-out user; dialogTexts must contain it exactly.
     */
    private val gate = "您还未登录，是否先进行登录"
    /**
     * These must equal the app's dialog texts character for character, since waitDialog compares
     * whole strings.
     */
    private val wrongPassword = "您数入的密码错误，请重新输入！"
    private val wrongCode = "您输入的验证码错误，请重新输入！"
    /**
     * When each view was last tapped, so tap can wait out the click guard.
     */
    private val lastTap = HashMap<View, Long>()

    @Before fun setUp() {
        server()
        UserInfoConst.clearUserInfo()
        // MainActivity.index is read through the class, so it keeps its value between tests unless
        // it is reset here.
        MainActivity.index = 0
        TestSupport.grantPermissions()
    }

    /**
     * Creates an account, then forgets it locally so the Mine tab is logged out; the settings icon
     * raises the login prompt, its 确定 opens LoginActivity, and after signing in the saved user and
     * the shown nickname are those of the account.
     */
    @Test fun loginFromTheMineTabSavesTheUserAndShowsTheNickname() {
        val phone = newPhone()
        val user = loginNewUser(phone, "secret1")
        UserInfoConst.clearUserInfo()
        val main = mineTab().get()
        assertEquals("未登录", mineText(R.id.tv_ickname))
        tapMine(R.id.iv_settings)
        assertTrue(dialogTexts().contains(gate))
        clickInDialog("确定")
        val login = follow(main, LoginActivity::class.java)
        signIn(login, phone, "secret1")
        follow(login, MainActivity::class.java)
        assertEquals(user.id, UserInfoConst.readUserInfo()?.id)
        assertEquals(user.nickname, mineText(R.id.tv_ickname))
    }

    @Test fun loginChecksPhoneAndPasswordAndShowsTheServerErrors() {
        val phone = newPhone()
        loginNewUser(phone, "secret1")
        UserInfoConst.clearUserInfo()
        val login = loginScreen()
        // An empty number and a ten-digit one get the same toast; " 1234 " is six characters long
        // but is refused, so the outer spaces don't count towards the minimum.
        assertEquals("请您输入手机号!", toastOf { signIn(login, "", "secret1", wait = false) })
        assertEquals("请您输入手机号!", toastOf { signIn(login, "1391234567", "secret1", wait = false) })
        assertEquals("请您输入不少于6位的密码!", toastOf { signIn(login, phone, " 1234 ", wait = false) })
        // wait = false because a failed login starts nothing; the server's errors show up as
        // dialogs.
        signIn(login, phone, "secret2", wait = false)
        waitDialog(wrongPassword)
        signIn(login, newPhone(), "secret1", wait = false)
        waitDialog("该用户不存在，请您先注册！")
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(UserInfoConst.readUserInfo())
    }

    @Test fun registerSendsACodeChecksItAndTheNewAccountLogsIn() {
        val login = loginScreen()
        tap(login, R.id.mRegister)
        val register = follow(login, RegisterActivity::class.java)
        val send = register.findViewById<TextView>(R.id.register_et_tele_code)
        // Without a number, the send button only shows a toast.
        assertEquals("请您输入正确的手机号!", toastOf { tap(send) })
        val phone = newPhone()
        type(register, R.id.register_et_inputTele, phone)
        val code = sendCode(phone, register, R.id.register_et_tele_code)
        // The button counts down as e.g. "57 S", which removeSuffix and toIntOrNull turn into 57;
        // while it counts the button can't be clicked, and the timer is cancelled next so it stops
        // ticking.
        waitUntil("the countdown") { send.text.toString().removeSuffix(" S").toIntOrNull() in 0..59 }
        assertFalse(send.isClickable)
        (register as RegisterActivity).timer?.cancel()

        assertEquals("请您输入不少于6位的密码!", toastOf { fillRegister(register, "12345", code) })
        assertEquals("请您输入正确的验证码!", toastOf { fillRegister(register, "secret1", "12345") })
        // A code that can't be the right one: 000001 when the sent code is 000000, else 000000.
        fillRegister(register, "secret1", if (code == "000000") "000001" else "000000")
        waitDialog(wrongCode)
        // A wrong code keeps the register screen open.
        assertFalse(register.isFinishing)
        fillRegister(register, "secret1", code)
        // Success finishes the register screen, returning to the login screen below it.
        waitUntil("back to login") { register.isFinishing }

        // A second registration of the same number, with a fresh code, must be refused.
        tap(login, R.id.mRegister)
        val again = follow(login, RegisterActivity::class.java)
        type(again, R.id.register_et_inputTele, phone)
        val code2 = sendCode(phone, again, R.id.register_et_tele_code)
        (again as RegisterActivity).timer?.cancel()
        fillRegister(again, "secret9", code2)
        waitDialog("对不起，用户已注册！")

        signIn(login, phone, "secret1")
        follow(login, MainActivity::class.java)
        assertEquals(phone, UserInfoConst.readUserInfo()?.phoneno)
    }

    @Test fun forgotPasswordSetsTheNewOneAndTheOldOneNoLongerLogsIn() {
        val phone = newPhone()
        loginNewUser(phone, "secret1")
        UserInfoConst.clearUserInfo()
        val login = loginScreen()
        // The psOrCode link on the login screen opens the forgotten-password screen.
        tap(login, R.id.login_tv_psOrCode)
        val forget = follow(login, ForgetPasswordActivity::class.java)
        type(forget, R.id.et_tele, phone)
        val code = sendCode(phone, forget, R.id.register_et_tele_code)
        (forget as ForgetPasswordActivity).timer?.cancel()
        type(forget, R.id.tc_code, code)
        type(forget, R.id.et_oldPwd, "newpass1")
        type(forget, R.id.et_newPwd, "newpass2")
        // The two password fields must hold the same text before anything is sent.
        assertEquals("您两次输入的密码不一致!", toastOf { tap(forget, R.id.mForget) })
        type(forget, R.id.et_newPwd, "newpass1")
        tap(forget, R.id.mForget)
        waitUntil("password changed") { forget.isFinishing }
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast())

        // Only the new password logs in now.
        signIn(login, phone, "secret1", wait = false)
        waitDialog(wrongPassword)
        signIn(login, phone, "newpass1")
        follow(login, MainActivity::class.java)
    }

    @Test fun changePasswordInSettingsNeedsTheCodeAndTheOldPassword() {
        val phone = newPhone()
        loginNewUser(phone, "secret1")
        val settings = settings(mineTab().get()).get()
        tap(settings, R.id.user_changePs)
        val change = follow(settings, ChangePasswordActivity::class.java)
        val submit = change.findViewById<View>(R.id.toolbar_iv_complete)
        // The checks run in order: the code first, then the old password, then the server's answer
        // to a wrong old password.
        assertEquals("请您输入正确的验证码!", toastOf { tap(submit) })
        val code = sendCode(phone, change, R.id.register_et_tele_code)
        (change as ChangePasswordActivity).timer?.cancel()
        type(change, R.id.et_code, code)
        type(change, R.id.et_newPwd, "newpass1")
        assertEquals("请您输入原始密码!", toastOf { tap(submit) })
        type(change, R.id.et_oldPwd, "secret2")
        tap(submit)
        waitDialog(wrongPassword)
        type(change, R.id.et_oldPwd, "secret1")
        tap(submit)
        waitUntil("password changed") { change.isFinishing }
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast())
        // loginAnswer skips the UI: the old password now gets 1004, the new one 200.
        assertEquals(1004, loginAnswer(phone, "secret1").first)
        assertEquals(200, loginAnswer(phone, "newpass1").first)
    }

    @Test fun weChatAuthResponseBindsAPhoneAndOpensTheMainTabs() {
        val login = loginScreen()
        // No WeChat app exists under Robolectric, so the WeChat icon only shows a toast.
        assertEquals("您未安装微信！", toastOf { tap(login, R.id.iv_weixin_login) })

        val phone = newPhone()
        // The auth code embeds the phone, so each test has its own; the same auth is sent again
        // below to log in as the bound user.
        val auth = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-$phone"; state = "wechat_sdk_demo" }
        val wx = weChatAnswers(auth)
        // WXEntryActivity finishing marks that the response has been handled.
        waitUntil("findAccessToken") { wx.isFinishing }
        val bind = follow(wx, BindingPhoneNumberActivity::class.java)
        assertTrue(bind.intent.getStringExtra(BindingPhoneNumberActivity.UNIONID_KEY)!!.isNotEmpty())
        assertEquals("请您输入手机号!", toastOf { tap(bind, R.id.tv_binding) })
        type(bind, R.id.et_iphone, phone)
        val code = sendCode(phone, bind, R.id.tv_binding_sendcode)
        (bind as BindingPhoneNumberActivity).timer?.cancel()
        // The same wrong-code choice as in the register test.
        type(bind, R.id.et_binding_code, if (code == "000000") "000001" else "000000")
        tap(bind, R.id.tv_binding)
        waitDialog(wrongCode)
        type(bind, R.id.et_binding_code, code)
        tap(bind, R.id.tv_binding)
        waitUntil("bound") { shadowOf(bind).peekNextStartedActivity() != null }
        follow(bind, MainActivity::class.java)
        assertEquals(phone, UserInfoConst.readUserInfo()?.phoneno)
        // A user created by binding is named 游客 plus the last four digits of the phone, e.g.
        // 13912345670 gives 游客5670.
        assertEquals("游客" + phone.takeLast(4), mineText(R.id.tv_ickname))

        UserInfoConst.clearUserInfo()
        // With the phone already bound, the same auth leads straight to MainActivity.
        val next = weChatAnswers(auth)
        waitUntil("bound user logs in") { next.isFinishing }
        follow(next, MainActivity::class.java)
        assertEquals(phone, UserInfoConst.readUserInfo()?.phoneno)

        val cancel = SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }
        // A cancelled auth shows 登录取消, and the entry activity is already finishing when launch
        // returns.
        assertEquals("登录取消", toastOf { assertTrue(weChatAnswers(cancel).isFinishing) })
    }

    @Test fun settingsChangeTheNicknameAndThePortrait() {
        val phone = newPhone()
        loginNewUser(phone, "secret1")
        val main = mineTab()
        val settingsScreen = settings(main.get())
        val settings = settingsScreen.get()
        assertEquals(phone, rowText(settings, R.id.user_name))
        tap(settings, R.id.user_nickName)
        val modify = follow(settings, ModifyNicknamesActivity::class.java)
        assertEquals("昵称不能为空!", toastOf { tap(modify, R.id.mComplete) })
        // Surrounding spaces are trimmed, so the row shows 山水客.
        type(modify, R.id.mNickName, " 山水客 ")
        tap(modify, R.id.mComplete)
        waitUntil("nickname saved") { modify.isFinishing }
        // Pausing and resuming makes the settings screen show the saved nickname.
        settingsScreen.pause().resume()
        assertEquals("山水客", rowText(settings, R.id.user_nickName))

        // A 40 by 40 PNG in the shared pictures folder, handed back below as if it had been picked
        // in the selector.
        val picture = File(Environment.getExternalStorageDirectory(), "DCIM/portrait.png").apply { parentFile.mkdirs() }
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB).apply { setRGB(3, 3, 0xFF0000) }, "png", picture)
        tap(settings, R.id.user_portrait)
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(ImageSelectorActivity::class.java.name, picker.intent.component!!.className)
        // Robolectric doesn't run the selector, so its result is delivered directly, with the
        // picked path under "select_result".
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
                Intent().putStringArrayListExtra("select_result", arrayListOf(picture.path)))
        // The upload counts as done once the saved user has a photo URL; the settings row then
        // loads it as a bitmap.
        waitUntil("portrait uploaded") { !UserInfoConst.readUserInfo()?.photourl.isNullOrEmpty() }
        val url = UserInfoConst.readUserInfo()!!.photourl!!
        waitUntil("portrait shown") { settings.findViewById<ImageView>(R.id.user_portrait).drawable is BitmapDrawable }

        main.pause().resume()
        assertEquals("山水客", mineText(R.id.tv_ickname))
        waitUntil("portrait on the Mine tab") { mine().view!!.findViewById<ImageView>(R.id.iv_headportrait).drawable is BitmapDrawable }
        // A fresh login returns both the new nickname and the uploaded URL from the server.
        val again = loginAnswer(phone, "secret1").second!!
        assertEquals("山水客" to url, again.nickname to again.photourl)
    }

    @Test fun settingsClearTheCacheToggleOpenAboutAndLogOut() {
        loginNewUser()
        val main = mineTab()
        ResourcesFileUtils.deleteFile(File(ResourcesFileUtils.getCachePath()))
        // Empties the cache folder, then writes exactly 2048 bytes so the row reads 2048 / 1024 =
        // 2.00KB.
        File(ResourcesFileUtils.getCachePath(), "data/old.bin").apply { parentFile.mkdirs() }.writeBytes(ByteArray(2048))
        val settings = settings(main.get()).get()
        assertEquals("2.00KB", rowText(settings, R.id.ll_cache))
        tap(settings, R.id.ll_cache)
        clickInDialog("确定")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After clearing, the row shows the app's zero-size text and the file is gone.
        assertEquals("0.00kB", rowText(settings, R.id.ll_cache))
        assertFalse(File(ResourcesFileUtils.getCachePath(), "data/old.bin").exists())

        tap(settings, R.id.ll_currency)
        val currency = follow(settings, CurrencyActivity::class.java)
        // Tapping mOpen hides it and shows mClose.
        tap(currency, R.id.mOpen)
        assertEquals(View.VISIBLE to View.GONE, currency.findViewById<View>(R.id.mClose).visibility to currency.findViewById<View>(R.id.mOpen).visibility)

        tap(settings, R.id.ll_aboutUs)
        val about = follow(settings, AboutActivity::class.java)
        assertEquals("1.0", rowText(about, R.id.about_ll_edition))
        tap(about, R.id.about_ll_website)
        // The website row opens a view intent, the telephone row a tel: URI.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).nextStartedActivity.action)
        tap(about, R.id.about_ll_telephone)
        assertEquals("tel:010-55501234", shadowOf(about).nextStartedActivity.data.toString())
        tap(about, R.id.tv_user_agreement)
        val agreement = follow(about, UserAgreementActivity::class.java)
        assertEquals(agreement.getString(R.string.user_agreement_title), agreement.findViewById<TextView>(R.id.toolbar_tv_title).text)

        tap(settings, R.id.tv_log_out)
        // Confirming log-out finishes settings and clears the saved user, and the Mine tab is back
        // to 未登录 after resuming.
        clickInDialog("确定退出")
        assertTrue(settings.isFinishing)
        assertNull(UserInfoConst.readUserInfo())
        main.pause().resume()
        assertEquals("未登录", mineText(R.id.tv_ickname))
    }

    @Test fun mineTabEntriesAskForLoginUntilTheUserLogsIn() {
        val main = mineTab()
        // Eight Mine-tab entries and the screen each one opens once logged in.
        val gated = mapOf(R.id.mine_tv_travel to MineTravelsActivity::class.java, R.id.mBrowse_History to BrowseHistoryActivity::class.java,
                R.id.mMy_Collection to MyCollectionActivity::class.java, R.id.iv_message to MyMessageActivity::class.java,
                R.id.iv_settings to SettingsActivity::class.java, R.id.mine_tv_footprint to FootprintActivity::class.java,
                R.id.mTrip to MyTripActivity::class.java, R.id.mine_tv_integral to ConsultingActivity::class.java)
        for (id in gated.keys) {
            tapMine(id)
            // Logged out, each entry shows the login prompt and starts nothing; 取消 just closes it.
            assertTrue(dialogTexts().contains(gate) && shadowOf(main.get()).nextStartedActivity == null)
            clickInDialog("取消")
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
        // Confirming the prompt opens LoginActivity; the name and the portrait go there directly,
        // with no prompt.
        tapMine(R.id.mTrip)
        clickInDialog("确定")
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(LoginActivity::class.java.name, started(main.get()))
        for (id in listOf(R.id.tv_ickname, R.id.iv_headportrait)) {
            tapMine(id)
            assertEquals(LoginActivity::class.java.name, started(main.get()))
        }

        loginNewUser()
        main.pause().resume()
        // Once logged in, the eight entries open their screens, and the name and the portrait open
        // settings.
        for ((id, opens) in gated + mapOf(R.id.tv_ickname to SettingsActivity::class.java, R.id.iv_headportrait to SettingsActivity::class.java)) {
            tapMine(id)
            assertEquals(opens.name, started(main.get()))
        }
    }

    // ------------------------------------------------------------------ helpers

    /** MainActivity with the Mine tab tapped; the controller brings it back to the front later. */
    private fun mineTab(): ActivityController<MainActivity> {
        // setup() takes the activity through create, start and resume until it is visible.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.tab_mine).performClick()
        // Waits until the Mine fragment is no longer hidden after the tab click.
        waitUntil("the Mine tab") { !mine().isHidden }
        return main
    }

    /**
     * The fourth entry of MainActivity.fromList, cast to the Mine fragment.
     */
    private fun mine() = MainActivity.fromList[3] as HomeMineFragment

    private fun mineText(id: Int) = mine().view!!.findViewById<TextView>(id).text.toString()

    private fun tapMine(id: Int) = tap(mine().view!!.findViewById(id))

    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next started
     * screen; it throws a null pointer exception when nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity.component!!.className

    /** The login screen, opened from the Mine tab's name as a logged-out user does. */
    private fun loginScreen(): Activity {
        val main = mineTab().get()
        // A logged-out tap on the name opens the login screen without a prompt.
        tapMine(R.id.tv_ickname)
        return follow(main, LoginActivity::class.java)
    }

    private fun settings(main: MainActivity): ActivityController<SettingsActivity> {
        tapMine(R.id.iv_settings)
        // Peeked first because started() below consumes the intent, which then builds the settings
        // screen.
        val intent = shadowOf(main).peekNextStartedActivity()
        assertEquals(SettingsActivity::class.java.name, started(main))
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
    }

    private fun signIn(login: Activity, phone: String, password: String, wait: Boolean = true) {
        type(login, R.id.login_et_inputTele, phone)
        type(login, R.id.login_accountNumber_et_ps, password)
        tap(login, R.id.login_tv_login)
        // The login screen starts MainActivity on success; callers expecting an error pass wait =
        // false.
        if (wait) waitUntil("login") { shadowOf(login).peekNextStartedActivity() != null }
    }

    private fun fillRegister(register: Activity, password: String, code: String) {
        type(register, R.id.register_accountNumber_et_ps, password)
        type(register, R.id.register_et_tele_co, code)
        tap(register, R.id.mRegister)
    }

    /** The WeChat app's answer sent back through the SDK's channel, and the entry activity it opens. */
    private fun weChatAnswers(resp: BaseResp): WXEntryActivity {
        val app = RuntimeEnvironment.getApplication()
        // The response goes into the bundle the way the SDK reads it, with the SDK's token key.
        val bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // MMessageActV2 addresses this app's package; the activity the SDK then starts must be
        // WXEntryActivity, which is launched with that intent.
        assertTrue(MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName; this.bundle = bundle; content = "weixin://sendresp?appid=" + WXEntryActivity.WX_APP_ID }))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        return launch(WXEntryActivity::class.java, intent)
    }

    private fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))

    /** Taps the send button; the code the stand-in sent, once the screen tells it went out. */
    private fun sendCode(phone: String, a: Activity, button: Int): String {
        // Counts the toasts first so the wait below sees the new one.
        val before = ShadowToast.shownToastCount()
        // codeSentTo gives the code sent to the phone during the tap; the success toast then
        // confirms that the screen saw the send.
        return codeSentTo(phone) { tap(a, button) }.also {
            waitUntil("code sent") { ShadowToast.shownToastCount() > before }
            assertEquals("验证码发送成功，请注意查看！", ShadowToast.getTextOfLatestToast())
        }
    }

    private fun waitDialog(text: String) = waitUntil(text) { dialogTexts().contains(text) }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** Taps like a user: the app's click guard drops a second tap on one view within 600 ms. */
    private fun tap(v: View) {
        // Sleeps out whatever remains of 650 ms since the last tap on this view: tapped at 1000,
        // now 1200, it sleeps 450 ms.
        lastTap[v]?.let { Thread.sleep((it + 650 - System.currentTimeMillis()).coerceAtLeast(0)) }
        lastTap[v] = System.currentTimeMillis()
        v.performClick()
        waitUntil("tap") { true }
    }

    private fun toastOf(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        // Fails unless the action showed at least one new toast, then returns the latest one's
        // text.
        assertTrue("a toast shows", ShadowToast.shownToastCount() > before)
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Settings and about rows keep their value in a settings_tv_rightText child.
     */
    private fun rowText(a: Activity, row: Int) = a.findViewById<View>(row).findViewById<TextView>(R.id.settings_tv_rightText).text.toString()

    /**
     * Collects the TextViews under v depth first, in child order; buttons and edit fields count as
     * TextViews too.
     */
    private fun textViews(v: View): List<TextView> =
            if (v is ViewGroup) (0 until v.childCount).flatMap { textViews(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /** The texts of the dialog showing last (the app's prompts and error dialogs). */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { textViews(it.window!!.decorView) }
            .orEmpty().map { it.text.toString() }

    private fun clickInDialog(text: String) {
        // first throws when no text matches, which fails the test.
        textViews(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text.toString() == text }.performClick()
        waitUntil("dialog click") { true }
    }

    /** Logs in through HttpUtil: the error code, or 200 and the user the stand-in returns. */
    private fun loginAnswer(phone: String, password: String): Pair<Int, UserData?> {
        var answer: Pair<Int, UserData?>? = null
        HttpUtil.getInstance().login(phone, password, object : HttpSimpleSubscriber<UserData>() {
            override fun _onNext(retData: UserData?) { answer = 200 to retData }
            override fun _onError(errorCode: Int, msg: String) { answer = errorCode to null }
        })
        waitUntil("login answer") { answer != null }
        return answer!!
    }
}
