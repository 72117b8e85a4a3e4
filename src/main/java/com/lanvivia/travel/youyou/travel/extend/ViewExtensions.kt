/*
 * General View and Context helpers for visibility toggles, resource decoding, layout inflation and
 * a click wrapper that drops clicks arriving too soon after the previous one. The debounce keeps
 * its state on the view itself as two tagged Long values. click stores the interval once, and each
 * listener call runs clickEnable, which compares the current time against the stored last-click
 * time and then overwrites it.
 */
package com.lanvivia.travel.youyou.travel.extend

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.jetbrains.anko.ctx

// -----------------通用

val View.ctx: Context get() = context

// 上次点击时间和点击间隔存放在View的tag中
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0L
    set(value) = setTag(1123460103, value)

/**
 * When no delay is stored, -1 makes the time check in clickEnable always pass.
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(1123461123) != null) getTag(1123461123) as Long else -1L
    set(value) = setTag(1123461123, value)

fun View.gone() {
    if (visibility != View.GONE) visibility = View.GONE
}

fun View.visible() {
    if (visibility != View.VISIBLE) visibility = View.VISIBLE
}

/**
 * BitmapFactory returns null when the resource cannot be decoded as an image.
 */
fun Context.decodeBitmap(resId: Int): Bitmap? {
    return BitmapFactory.decodeResource(this.resources, resId)
}

fun Context.decodeColor(resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

fun Context.decodeString(resId: Int): String {
    return this.ctx.getString(resId)
}


/**
 * Reading gives the current colour int, but writing expects a colour resource id resolved through
 * ContextCompat, so a value read here cannot be written back.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(ContextCompat.getColor(ctx, v))

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View {
    // With attachToRoot false the returned view gets this group's layout params but is not added
    // to it.
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

//防止重复点击事件
fun <T : View> T.click(time: Long = 600, block: (T) -> Unit) {
    // The interval is stored before the listener is installed, so clickEnable reads it on each
    // click; calling click again replaces both.
    triggerDelay = time
    setOnClickListener {
        if (clickEnable()) {
            block(it as T)
        }
    }
}

private fun <T : View> T.clickEnable(): Boolean {
    var flag = false
    val currentClickTime = System.currentTimeMillis()
    // Example with the default 600: a click at 1000 ms after one at 500 ms gives 500 < 600 and is
    // dropped. On the first click the stored time is 0, so the difference is the whole current
    // time and the click passes.
    if (currentClickTime - triggerLastTime >= triggerDelay) {
        flag = true
    }
    // The time is recorded even for rejected clicks, so rapid taps keep extending the blocked
    // window until a full 600 ms gap occurs.
    triggerLastTime = currentClickTime
    return flag
}
