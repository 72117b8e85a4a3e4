// Stand-in for Banner's click listener (com.youth.banner.listener.OnBannerListener, not served here).
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
