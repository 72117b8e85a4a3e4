/*
 * A ScrollView that takes over a touch gesture once the finger has moved vertically further than
 * the system touch slop from where it went down. The nested scrollable children then stop
 * receiving the vertical drag. The down position is kept in fields between the down event and
 * later move events.
 */
package com.lanvivia.travel.youyou.travel.guide.weight

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView

/**
 * 拦截竖直滑动,解决嵌套 ScrollView 滑动冲突
 */
class CustomScrollView : ScrollView {

    private var downX: Int = 0
    private var downY: Int = 0
    private var mTouchSlop: Int = 0

    init {
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Result discarded; called so the base class still sees every event, including those
        // intercepted below.
        super.onInterceptTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val moveY = ev.rawY.toInt()
                // Raw screen coordinates: with a slop of 16 px, a 20 px vertical drag intercepts,
                // while 10 px leaves the decision to ScrollView.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    return true
                }
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

}
