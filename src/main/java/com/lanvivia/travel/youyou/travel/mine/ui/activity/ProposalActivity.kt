/*
 * Collects a written complaint or suggestion plus one to five picked images and submits them
 * through ProposalViewModel. initViewListener opens the image selector and checks the form on
 * submit. Picked paths come back through onActivityResult into mSelected, which reloadImage turns
 * into thumbnails. initEvent must run first so that mModel exists and its mResponses observer is
 * registered; any emitted value shows a toast and closes the activity.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.viewmodel.ProposalViewModel

import java.io.File

import kotlinx.android.synthetic.main.activity_proposal.*
import org.jetbrains.anko.toast

/**
 * 投诉与建议
 */
class ProposalActivity : BaseActivity() {

    /**
     * File paths of the chosen images; handed back to the selector as the preselection and sent on
     * submit.
     */
    private val mSelected: ArrayList<String> by lazy { arrayListOf<String>() }
    private var mModel: ProposalViewModel? = null

    override fun bindLayout(): Int = R.layout.activity_proposal

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(ProposalViewModel::class.java)
        mModel?.mResponses?.observe(this, Observer {
            toast("提交完成")
            AppManager.getInstance().finishActivity(this)
        })
    }

    override fun initViewListener() {
        iv_add_pic.click {
            // 添加照片
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(false)
                    .setMaxSelectCount(5)
                    .setSelected(mSelected)
                    .start(this, REQUEST_CODE)
        }

        btn_complaint_commit.click {
            val content = et_complaint.text.toString()
            // Text is required first, then at least one image; each missing part gets its own
            // toast and nothing is submitted.
            if (content.isNotEmpty()) {
                if (this@ProposalActivity.mSelected.size > 0) {
                    mModel?.submission(this, this@ProposalActivity.mSelected, content)
                } else {
                    toast("请您添加凭证图片！")
                }
            } else {
                toast("请您描述详细问题和意见！")
            }
        }
    }

    override fun detachEvent() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without data the current selection stays as it is.
        if (requestCode == REQUEST_CODE && data != null) {
            data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)?.let {
                // The result replaces the selection rather than adding to it, because the selector
                // was started with the old list preselected.
                mSelected.clear()
                mSelected.addAll(it)

                reloadImage()
            }
        }
    }

    private fun reloadImage() {
        if (mSelected.size > 0) {
            // Clearing all children also detaches iv_add_pic, which is added back below when
            // allowed.
            ll_files.removeAllViews()

            val levelItem = mSelected.size

            for (i in 0 until mSelected.size) {
                val mIvTemp = ImageView(this)
                mIvTemp.setImageURI(Uri.fromFile(File(mSelected[i])))
                val temp = LinearLayout.LayoutParams(
                        ConvertUtils.dp2px(60F),
                        ConvertUtils.dp2px(60F))
                temp.setMargins(10, 0, 0, 0)

                mIvTemp.layoutParams = temp
                mIvTemp.setBackgroundColor(Color.GRAY)

                ll_files.addView(mIvTemp)
            }

            // The add button goes back after the thumbnails only while fewer than five images are
            // shown, matching the selector's limit; for example, 3 images give 3 thumbnails plus
            // the button, and 5 give no button.
            if (levelItem < 5) ll_files.addView(iv_add_pic)
        } else {
            // With no images, only the add button remains.
            ll_files.removeAllViews()
            ll_files.addView(iv_add_pic)
        }
    }

    companion object {
        const val REQUEST_CODE = 1101
    }
}
