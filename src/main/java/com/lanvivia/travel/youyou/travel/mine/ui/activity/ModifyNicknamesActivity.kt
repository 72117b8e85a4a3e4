/*
 * Lets the user edit their nickname through UpdateUserViewModel. initEvent gets the view model and
 * observes its tag, closing the screen with a success toast once tag becomes true. The complete
 * button trims the input, rejects an empty result, stores the nickname in the view model and then
 * calls updataNickName.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.viewmodel.UpdateUserViewModel

import kotlinx.android.synthetic.main.activity_modify_nicknames.*
import org.jetbrains.anko.toast

class ModifyNicknamesActivity: BaseActivity() {

    private var mModel: UpdateUserViewModel?=null

    override fun bindLayout(): Int {
        return R.layout.activity_modify_nicknames
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel=ViewModelProviders.of(this).get(UpdateUserViewModel::class.java)
        mModel?.tag?.observe(this, Observer {
            // Only a true value closes the screen; false or null leaves it open.
            if (it != null && it){
                AppManager.getInstance().finishActivity(this)
                toast("修改昵称成功！")
            }
        })
        initToolbar()

    }

    override fun initViewListener() {

    }

    override fun detachEvent() {

    }

    private fun initToolbar() {
        mCancel.click {
            AppManager.getInstance().finishActivity(this)
        }
        mComplete.click {
            val nickName = mNickName.text.toString().trim()
            // Input made only of whitespace trims to empty and is rejected here, before the view
            // model is touched.
            if (nickName.isEmpty()){
                toast("昵称不能为空!")
            }else{
                mModel?.nickname?.value=nickName
                mModel?.updataNickName(this)
            }
        }
    }

}
