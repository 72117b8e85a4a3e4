package com.lanvivia.travel.youyou.travel.trip.ui.weight

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * ScrollLayout 的内容（竖直 LinearLayout）：把其中列表（嵌套滚动）的滚动位置回报给抽屉。
 */
class ContentScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var scrollLayout: ScrollLayout? = null

    init {
        orientation = VERTICAL
    }

    fun setScrollView(scrollLayout: ScrollLayout) {
        this.scrollLayout = scrollLayout
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean =
        nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)
        val top = if (target is RecyclerView) target.computeVerticalScrollOffset() else target.scrollY
        scrollLayout?.onChildScroll(top)
    }
}
