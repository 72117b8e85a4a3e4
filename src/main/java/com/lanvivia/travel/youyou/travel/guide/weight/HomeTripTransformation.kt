package com.lanvivia.travel.youyou.travel.guide.weight

import android.support.v4.view.ViewPager
import android.view.View

class HomeTripTransformation : ViewPager.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
            view.scaleX = MIN_SCALE
            view.scaleY = MIN_SCALE

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            // E.g. width 1000, height 500, scale 0.95: horz 25, vert 12.5, so translationX is -25
            // + 6.25 = -18.75 for a page on the right.
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
            view.scaleX = MIN_SCALE
            view.scaleY = MIN_SCALE
        }
    }

    companion object {
        const val defaultScale = 0.9f
        const val MIN_SCALE = 0.9f
        const val MIN_ALPHA = 0.5f
    }

}
