package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

/**
 * 上拉加载脚：转圈 + 调用方给出的文字（如“加载中…”）
 */
open class CustomRefreshFooter(context: Context?, noMoreData: String) : LinearLayout(context), RefreshFooter {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        val size = (20 * resources.displayMetrics.density).toInt()
        addView(ProgressBar(context), LayoutParams(size, size))
        addView(TextView(context).apply {
            text = noMoreData
            setTextColor(Color.GRAY)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setPadding(pad / 2, 0, 0, 0)
        })
    }

    override fun getView(): View = this
}
