/*
 * Pairs a View with its content text, right-side text and icon flag.
 */
package com.lanvivia.travel.youyou.networke.bean

import android.view.View

/**
 * showRightIcon is true unless a caller passes false.
 */
data class SeettingsDeploy(var view: View, var content: String,
                           var rightText: String, var showRightIcon: Boolean = true)
