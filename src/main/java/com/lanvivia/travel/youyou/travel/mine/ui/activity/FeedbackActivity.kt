/*
 * Shows the feedback layout, and in initEvent sets the toolbar title and makes the back icon
 * finish this activity through AppManager. No other listeners are attached, so detachEvent and
 * initViewListener are empty.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity: BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_feedback

    override fun detachEvent() {

    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "意见反馈"
        // AppManager, not a plain finish(), closes the screen, matching the other activities here.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            AppManager.getInstance().finishActivity(this@FeedbackActivity)
        }
    }

    override fun initViewListener() {
    }
}
