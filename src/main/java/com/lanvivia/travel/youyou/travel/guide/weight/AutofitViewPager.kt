package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import java.util.WeakHashMap

/**
 * 高度随当前页内容变化的 ViewPager，用在滚动布局中（页面按完整高度测量，由外层滚动）。
 */
class AutofitViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Each page's own height, from the last measure. */
    private val pageHeights = WeakHashMap<View, Int>()

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                requestLayout()
            }

            override fun onPageScrollStateChanged(state: Int) {
                if (state == SCROLL_STATE_IDLE) requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The first pass lets the pager add its pages.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childWidth = measuredWidth - paddingLeft - paddingRight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        pageHeights.clear()
        val pages = pages()
        for (child in pages) {
            child.measure(childWidthSpec, childHeightSpec)
            pageHeights[child] = child.measuredHeight
        }
        // Pages not laid out yet all sit at 0, so the tallest of the nearest ones is taken.
        val nearest = pages.map { distance(it) }.minOrNull()
        val height = pages.filter { distance(it) == nearest }.map { it.measuredHeight }.maxOrNull() ?: 0
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, MeasureSpec.EXACTLY))
    }

    /**
     * Once the pages are laid out, a wrong guess is measured again.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val current = pages().minByOrNull { distance(it) } ?: return
        val height = pageHeights[current] ?: return
        if (height + paddingTop + paddingBottom != measuredHeight) {
            post { requestLayout() }
        }
    }

    private fun pages(): List<View> = (0 until childCount).map { getChildAt(it) }
        .filter { it.visibility != View.GONE && !(it.layoutParams as LayoutParams).isDecor }

    /**
     * How far a page is from the shown one: the pager scrolls so that the shown page's left edge
     * is at scrollX (the current page once the pager is at rest).
     */
    private fun distance(child: View): Int = Math.abs(child.left - paddingLeft - scrollX)
}
