/*
 * Sets up a settings screen whose toolbar gets a title and a back icon that closes the activity
 * through AppManager. Two pairs of views act as on/off switches. In each pair, tapping the shown
 * view hides it and reveals its partner, so the pair flips between two states. initEvent wires the
 * toolbar first, then the switches.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible

import kotlinx.android.synthetic.main.activity_currency.*

import org.jetbrains.anko.onClick

class CurrencyActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_currency

    override fun detachEvent() {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        initToolbar()
        initOpenorClose()
    }

    override fun initViewListener() {
    }

    private fun initToolbar(){
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "通用"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).onClick {
            AppManager.getInstance().finishActivity(this@CurrencyActivity)
        }
    }

    private fun initOpenorClose(){
        // Only visibility changes here; the chosen state is not stored or passed anywhere in this
        // class.
        mOpen.click {
            mOpen.gone()
            mClose.visible()
        }

        mClose.click {
            mOpen.visible()
            mClose.gone()
        }

        mWifiOpen.click {
            mWifiOpen.gone()
            mWifiClose.visible()
        }

        mWifiClose.click {
            mWifiOpen.visible()
            mWifiClose.gone()
        }
    }
}
