package com.lanvivia.travel.youyou.travel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import backend.Backend
import backend.BackendServer
import backend.Handle
import com.lanvivia.travel.youyou.networke.bean.UserData
import com.lanvivia.travel.youyou.networke.utils.HttpSimpleSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the job tests share: the backend stand-in started in-process once per JVM with the app's
 * server setting pointed at it, waiting on the main looper, and following started activities.
 */
object TestSupport {

    /** Starts the stand-in on a free port the first time and sets `youyou.server`. */
    fun server(): String = System.getProperty("youyou.server")
            ?: "http://127.0.0.1:${BackendServer.start().also { outage(it) }.port}/".also { System.setProperty("youyou.server", it) }

    /** Keeps (in the system properties, for every class loader) how to take [h] off its port for a while. */
    private fun outage(h: Handle) {
        val backend = System.getProperties()["youyou.backend"] as Backend
        var running = h
        System.getProperties()["youyou.offline"] = Consumer<Runnable> { block ->
            running.stop()
            try { block.run() } finally { running = BackendServer.start(h.port, backend) }
        }
    }

    /** Runs [block] while nothing answers on the stand-in's port (the network is gone); then the same stand-in answers again. */
    @Suppress("UNCHECKED_CAST")
    fun offline(block: () -> Unit) = (System.getProperties()["youyou.offline"] as Consumer<Runnable>).accept(Runnable(block))

    /** Runs the main looper until [done] holds (network answers arrive from other threads). */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** A new install: nothing stored under CityInfoConst (its preferences outlive each test's application). */
    fun forgetStoredCity() = (CityInfoConst::class.java.getDeclaredField("preferences\$delegate").apply { isAccessible = true }
            .get(null) as Lazy<*>).value.let { (it as SharedPreferences).edit().clear().commit() }

    /** The user's part of the start: grants what MainActivity asks for through PermissionActivity. */
    fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK)

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    /** Opens the activity [from] started last, as the system would, and checks its class. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(cls.name, intent.component!!.className)
        return launch(cls, intent)
    }

    /** Runs [send] and reads the verification code the stand-in prints on its console for [phone]. */
    fun codeSentTo(phone: String, send: () -> Unit): String {
        val console = System.out
        val out = ByteArrayOutputStream()
        System.setOut(PrintStream(out, true, "UTF-8"))
        try {
            send()
            waitUntil("code for $phone") { out.toString("UTF-8").contains("for $phone: ") }
        } finally {
            System.setOut(console)
        }
        return out.toString("UTF-8").substringAfter("for $phone: ").take(6)
    }

    private var phones = (System.nanoTime() / 1000 % 90_000_000).toInt()

    /** A phone number no test has used yet in this JVM. */
    fun newPhone(): String = "139" + (10_000_000 + phones++).toString()

    /** Registers a new user on the stand-in and logs in through HttpUtil, saving the user as LoginActivity does. */
    fun loginNewUser(phone: String = newPhone(), password: String = "secret1"): UserData {
        val http = HttpUtil.getInstance()
        var user: UserData? = null
        var failed: String? = null
        val answer = object : HttpSimpleSubscriber<Any>() {
            override fun _onNext(retData: Any?) { if (retData is UserData) user = retData else http.login(phone, password, this) }
            override fun _onError(errorCode: Int, msg: String) { failed = "$errorCode $msg" }
        }
        val code = codeSentTo(phone) { http.sendVerificationCode(phone, object : HttpSimpleSubscriber<String>() {
            override fun _onNext(retData: String?) {}
            override fun _onError(errorCode: Int, msg: String) { failed = msg }
        }) }
        http.register(phone, password, code, answer)
        waitUntil("login of $phone") { user != null || failed != null }
        UserInfoConst.saveUserInfo(user ?: throw AssertionError(failed))
        UserInfoConst.readUserInfo()
        return user!!
    }
}
