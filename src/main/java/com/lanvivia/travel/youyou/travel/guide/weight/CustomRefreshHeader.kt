package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * 下拉刷新头：转圈 + “正在刷新…”（与加载脚同样的样子）
 */
class CustomRefreshHeader(context: Context?) : CustomRefreshFooter(context, "正在刷新…"), RefreshHeader
