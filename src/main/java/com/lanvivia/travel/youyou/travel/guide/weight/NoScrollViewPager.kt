/*
 * A ViewPager that ignores all touches while noScroll is true, which is the default. The flag
 * lives in the companion, so it applies to every instance at once.
 */
package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 设置ViewPager不可滚动
 */
class NoScrollViewPager : ViewPager {
    companion object {
        var noScroll: Boolean = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (noScroll) {
            // Leaves the touch unconsumed, so pages then change only from code.
            return false
        }
        return super.onTouchEvent(event)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (noScroll) {
            return false
        }
        return super.onInterceptTouchEvent(event)
    }

}
