/*
 * An activity screen whose toolbar back icon and the system back key both lead to tipsPublication.
 * While isPublication is true, that method builds a new confirmation dialog on every call and
 * stores it in mPopupDialog so the button listeners can close it. One button only closes the
 * dialog; the other also finishes the activity through AppManager.
 */
package com.lanvivia.travel.youyou.travel.web

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import kotlinx.android.synthetic.main.activity_product_theory.*
import org.jetbrains.anko.onClick

class ProductTheoryActivity : BaseActivity() {
    /**
     * Assigned only inside tipsPublication, before either listener that reads it can run, so
     * reading it anywhere before the first call would throw UninitializedPropertyAccessException.
     */
    private lateinit var mPopupDialog: PopupDialog
    /**
     * Controls whether leaving asks first: false skips the dialog and finishes at once.
     */
    private var isPublication = true

    override fun bindLayout(): Int = R.layout.activity_product_theory

    override fun initEvent(savedInstanceState: Bundle?) {
        initToolbar()
        initImages()
    }

    private fun initImages() {

    }


    override fun initViewListener() {
        product_iv_addImage.setOnClickListener {
        }
    }

    override fun detachEvent() {

    }

    private fun initToolbar() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "故宫博物院"
        // Routed to the same confirmation as the hardware back key, so both exits behave alike.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).onClick {
            tipsPublication()
        }
        mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).text = "发表"
    }

    /**
     * super is not called, so back never closes the screen by itself; only the dialog's second
     * button or the else branch finishes it.
     */
    override fun onBackPressed() {
        tipsPublication()
    }

    fun tipsPublication() {
        if (isPublication) {
            mPopupDialog = PopupDialog.create(this,
                    "", "完成点评最多可获得120积分，确定放弃？",
                    "继续编辑", View.OnClickListener {
                if (this.mPopupDialog.isShowing)
                    this.mPopupDialog.dismiss()
            },
                    "放弃编辑", View.OnClickListener {
                if (this.mPopupDialog.isShowing)
                    this.mPopupDialog.dismiss()
                // The dialog is closed first, then the screen is finished through AppManager
                // instead of a direct finish().
                AppManager.getInstance().finishActivity(this)
            },
                    false, false, false)
            mPopupDialog.setCancelColor(R.color.black_alpha30)
            mPopupDialog.show()
        } else
            AppManager.getInstance().finishActivity(this)
    }


}
