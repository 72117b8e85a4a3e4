/*
 * A NestedScrollView that reports every change in scroll position to one optional listener and
 * makes its own choice about touch interception. During a drag it claims a move only when the
 * vertical distance is larger than the horizontal one, so mostly-horizontal moves stay with the
 * child views. The choice is made by comparing each move with the coordinates saved from the
 * previous event.
 */
package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import kotlin.math.absoluteValue

class ObservableScrollView : NestedScrollView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet, defStyle:Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Holds at most one listener, and setting a new one replaces the old; if it stays null, scroll
     * changes are not reported.
     */
    private var scrollViewListener:ScrollViewListener?= null
    /**
     * 实现滚动监听
     */
    fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }



    /**
     * @onScrollChanged 系统自带滚动监听
     */
    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        if (scrollViewListener!= null ) {
            scrollViewListener!!.onScrollChanged(this, x, y, oldx, oldy)
        }
    }

    /**
     * @ScrollViewListener 接口回调
     */
    interface ScrollViewListener {
        fun onScrollChanged(scrollView: NestedScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
    }

    /**
     * Holds the coordinates of the previous intercepted event, starting at 0.
     */
    private var lastInterceptX = 0
    private var lastInterceptY = 0

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var interceptResult = false

        val x = ev!!.x.toInt();
        val y = ev!!.y.toInt();
        when(ev.action){
            MotionEvent.ACTION_DOWN->interceptResult=false
            MotionEvent.ACTION_MOVE->{
                // Intercept only moves that are more vertical than horizontal
                val dxMinusDy = (x - lastInterceptX).absoluteValue-(y - lastInterceptY).absoluteValue
                // For example, a move of dx=10 and dy=4 gives 6, so the move is not intercepted. A
                // move of dx=3 and dy=8 gives -5, so it is intercepted. Equal distances are not
                // intercepted.
                interceptResult = if (dxMinusDy>=0) false else true

            }
            MotionEvent.ACTION_UP->interceptResult = false
        }

        // The coordinates are saved after every action, including DOWN, so the first MOVE is
        // measured from the point where the finger went down.
        lastInterceptX = x
        lastInterceptY = y

        // The base class still sees the event so it can update its drag state, but its return
        // value is ignored.
        super.onInterceptTouchEvent(ev)
        return interceptResult
    }
}
