/*
 * Confirms a save: the title comes from the "title" extra, the details button opens
 * TripEditActivity with the received "id" extra, and the back text, the toolbar icon and any key
 * press all start MainActivity.
 */
package com.lanvivia.travel.youyou.travel.trip.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import org.jetbrains.anko.startActivity

/**
 * 保存成功
 */
class Successful_PreservationActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_successful__preservation
    override fun detachEvent() {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        initToolbr()
        // getStringExtra returns null if the extra is absent, which leaves the title text empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")

    }

    override fun initViewListener() {
        //返回
        findViewById<TextView>(R.id.tv_back).click {

            startActivity<MainActivity>()

        }
        //查看
        findViewById<TextView>(R.id.tv_see_details).click {

            startActivity<TripEditActivity>("id" to intent.getStringExtra("id"))
        }
    }

    private fun initToolbr() {

        findViewById<LinearLayout>(R.id.mToolbr).findViewById<TextView>(R.id.toolbar_tv_title).text = "保存成功"

        findViewById<LinearLayout>(R.id.mToolbr).findViewById<ImageView>(R.id.toolbar_iv_break).click {
            startActivity<MainActivity>()

        }

    }

    /**
     * Returning true for every key consumes it, so the default back handling does not run and
     * MainActivity is started instead.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        startActivity<MainActivity>()
        return true
    }
}
