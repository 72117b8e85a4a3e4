/*
 * Shows the user agreement screen from the activity_user_agreement layout: initEvent titles the
 * toolbar from a string resource, the toolbar's back icon closes the screen through AppManager,
 * and detachEvent has nothing to release.
 */
package com.lanvivia.travel.youyou.travel.web

import android.os.Bundle
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import kotlinx.android.synthetic.main.activity_user_agreement.*
import kotlinx.android.synthetic.main.layout_toolbar.view.*

/**
 * 用户协议
 */
class UserAgreementActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_user_agreement

    override fun initEvent(savedInstanceState: Bundle?) {
        mToolbr.toolbar_tv_title.text = getString(R.string.user_agreement_title)
    }

    override fun initViewListener() {
        mToolbr.toolbar_iv_break.click {
            AppManager.getInstance().finishActivity(this)
        }
    }

    override fun detachEvent() {
    }
}
