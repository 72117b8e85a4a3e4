package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * 高度随当前页内容变化的 ViewPager，用在滚动布局中（页面按完整高度测量，由外层滚动）。
 */
class AutofitViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                requestLayout()
            }
        })
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var currentHeight = -1
        var maxHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE || (child.layoutParams as LayoutParams).isDecor) continue
            child.measure(childWidthSpec, childHeightSpec)
            maxHeight = Math.max(maxHeight, child.measuredHeight)
            if (isCurrentPage(child, childWidth)) {
                currentHeight = Math.max(currentHeight, child.measuredHeight)
            }
        }
        val height = (if (currentHeight >= 0) currentHeight else maxHeight) + paddingTop + paddingBottom
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    /**
     * Pages sit side by side, each one page width plus the page margin from the previous; before
     * the first layout every page is at 0, so the first page counts as current then.
     */
    private fun isCurrentPage(child: View, childWidth: Int): Boolean {
        val step = childWidth + pageMargin
        if (step <= 0) return false
        val position = Math.round((child.left - paddingLeft).toFloat() / step)
        return position == currentItem
    }
}
