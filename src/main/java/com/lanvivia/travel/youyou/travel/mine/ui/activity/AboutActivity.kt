/*
 * Builds the About screen from four fixed rows, each an included layout. Every row gets a title
 * and right-hand text, has its arrow icon hidden, and sends its clicks to this activity. onClick
 * tells the rows apart by view id: the website row opens an external web page and the phone row
 * opens the dialer. A separate agreement link opens the user agreement screen, and the toolbar
 * back icon finishes the activity through AppManager.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.os.Bundle
import android.view.View
import com.lanvivia.travel.youyou.networke.bean.SeettingsDeploy
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.util.DeviceInfoUtils
import com.lanvivia.travel.youyou.travel.utils.IntentUtils
import com.lanvivia.travel.youyou.travel.web.UserAgreementActivity
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_about.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

/**
 * 关于
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Pairs each row view with its texts so that one loop can fill them all. It is created lazily
     * and filled only by initView.
     */
    private val mAboutList: ArrayList<SeettingsDeploy> by lazy {
        arrayListOf<SeettingsDeploy>()
    }

    override fun bindLayout(): Int = R.layout.activity_about

    override fun initEvent(savedInstanceState: Bundle?) {
        initToolbar()
        initView()
    }

    override fun initViewListener() {
        tv_user_agreement.click {
            //用户协议
            startActivity<UserAgreementActivity>()
        }

    }

    override fun detachEvent() {
    }

    override fun onClick(v: View?) {
        // v may be null, which gives a null id that matches no row.
        val vId = v?.id

        //版本
        if (vId == about_ll_edition.id) {

        }
        //官方网址
        if (vId == about_ll_website.id) {
            startActivity(IntentUtils.getExternalWebPagerIntent("http://www.company.example"))
        }
        //微信公众号
        if (vId == about_ll_ublicNumber.id) {

        }
        //联系电话
        if (vId == about_ll_telephone.id) {
            startActivity(IntentUtils.getDialIntent("010-55501234"))
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        mAboutList.add(SeettingsDeploy(about_ll_edition, "版本", DeviceInfoUtils.getVersionName(BaseApplication.context)))
        mAboutList.add(SeettingsDeploy(about_ll_website, "官方网站", "www.company.example"))
        mAboutList.add(SeettingsDeploy(about_ll_ublicNumber, "微信公众号", "示例公众号", false))
        mAboutList.add(SeettingsDeploy(about_ll_telephone, "联系电话", "010-55501234"))

        // Every row layout contains the same child ids, so looking them up through each row's view
        // reaches that row's own text views.
        mAboutList.forEach {
            it.view.settings_tv_content.text = it.content
            it.view.settings_tv_rightText.text = it.rightText

            it.view.settings_iv_right_icon.gone()
            // Registering this activity as the listener routes every row's click into onClick.
            it.view.setOnClickListener(this)
        }
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbar() {
        mToolbr.toolbar_tv_title.text = "关于UOTRIP"
        mToolbr.toolbar_iv_break.onClick {
            AppManager.getInstance().finishActivity(this)
        }
    }
}
