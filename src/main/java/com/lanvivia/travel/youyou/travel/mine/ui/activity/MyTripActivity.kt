/*
 * Hosts MyTripFragment as the screen content, placing it in the mFragment container through the
 * base activity's initFragment.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.os.Bundle

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.mine.ui.fragment.MyTripFragment

/**
 * @Description 我的行程
 */
class MyTripActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_my_trip

    override fun initEvent(savedInstanceState: Bundle?) {
        initFragment(MyTripFragment.newInstance(), R.id.mFragment)
    }

    override fun initViewListener() {}

    override fun detachEvent() {}
}
