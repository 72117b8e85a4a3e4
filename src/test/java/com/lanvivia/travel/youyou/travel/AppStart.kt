package com.lanvivia.travel.youyou.travel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanvivia.travel.youyou.travel.guide.activity.GuideActivity
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): the app in its host, Robolectric, opened the way a user opens it — the backend
 * stand-in started and the app pointed at it, the launcher GuideActivity, the permissions granted,
 * the countdown left to run out — then prints what MainActivity shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test fun start() {
        println("backend stand-in: " + TestSupport.server())
        TestSupport.grantPermissions()
        val guide = TestSupport.launch(GuideActivity::class.java)
        TestSupport.waitUntil("the countdown", 15_000) { shadowOf(guide).peekNextStartedActivity() != null }
        val main = TestSupport.follow(guide, MainActivity::class.java)
        val loaded = System.currentTimeMillis() + 2_000
        TestSupport.waitUntil("the first tab's data") { System.currentTimeMillis() > loaded }
        val root = main.window.decorView
        println("MainActivity is up; the screen shows:")
        show(root, "  ")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/start.png")
    }

    private fun show(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), indent)
    }
}
