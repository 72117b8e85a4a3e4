/*
 * Shows a settings screen whose rows are built from SeettingsDeploy entries, each filled with a
 * label, right-hand text and an optional arrow icon, and wired to one shared click handler.
 * initEvent sets up the portrait observer and the toolbar, and onResume re-reads user info and
 * fills the rows. onClick dispatches by view id: it opens other screens, shows confirmation
 * dialogs for clearing the cache and logging out, or starts the image picker. The picked image
 * comes back through onActivityResult, HttpUtil uploads it, and the result is handed to the view
 * model's updatePortrait. The view model's photourl observer then reloads the round portrait.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.donkingliang.imageselector.utils.ImageSelector
import com.lanvivia.travel.youyou.networke.bean.SeettingsDeploy
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.loadRoundImageUrl
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils
import com.lanvivia.travel.youyou.travel.viewmodel.UpdateUserViewModel

import java.io.File

import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

/**
 * 设置
 */
class SettingsActivity : BaseActivity(), View.OnClickListener {


    override fun bindLayout(): Int = R.layout.activity_settings

    /**
     * Assigned in onClick just before each show(), so the cancel lambdas that read it always see
     * the dialog they belong to.
     */
    private lateinit var mPopupDialog: PopupDialog

    private var mModel: UpdateUserViewModel? = null

    /**
     * Row descriptors that initView appends to and then walks to configure each row view.
     */
    private val mSeettingsDeployList by lazy {
        ArrayList<SeettingsDeploy>()
    }

    /**
     * Read only by initToolbar; it starts true, so the title is "设置" and settings_ll_setUp stays
     * visible.
     */
    private var isShowSetUp = true

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(UpdateUserViewModel::class.java)
        // Runs on every photourl change: it refreshes the stored user info, then loads the new url
        // into the round portrait.
        mModel?.photourl?.observe(this, object : android.arch.lifecycle.Observer<String> {
            override fun onChanged(url: String?) {
                UserInfoConst.readUserInfo()
                user_portrait.loadRoundImageUrl(url)

            }
        })
        UserInfoConst.readUserInfo()
        initToolbar()
    }

    /**
     * Called from onResume, so username, nickname and cache size are refilled whenever this screen
     * returns from the pages it opens.
     */
    private fun initView() {
        // Without user info the rows stay empty.
        val readUserInfo = UserInfoConst.readUserInfo()
        mSeettingsDeployList.add(SeettingsDeploy(user_name, "用户名", readUserInfo?.username ?: ""))
        // The trailing false makes the loop below hide this row's right arrow icon, as it does for
        // the cache row.
        mSeettingsDeployList.add(SeettingsDeploy(user_nickName, "用户昵称", readUserInfo?.nickname ?: "", false))
        mSeettingsDeployList.add(SeettingsDeploy(user_changePs, "修改密码", ""))
        mSeettingsDeployList.add(SeettingsDeploy(ll_currency, "通用", ""))
        mSeettingsDeployList.add(SeettingsDeploy(ll_aboutUs, "关于我们", ""))
        mSeettingsDeployList.add(SeettingsDeploy(ll_feedback, "意见反馈", ""))
        mSeettingsDeployList.add(SeettingsDeploy(ll_cache, "清除缓存", ResourcesFileUtils.getCacheSize(), false))

        // Each row view must contain settings_tv_content, settings_tv_rightText and
        // settings_iv_right_icon, or findViewById returns null here.
        mSeettingsDeployList.forEach {
            val iv = it.view
            iv.findViewById<TextView>(R.id.settings_tv_content).text = it.content
            iv.findViewById<TextView>(R.id.settings_tv_rightText).text = it.rightText
            if (it.showRightIcon) {
                iv.findViewById<ImageView>(R.id.settings_iv_right_icon).visible()
            } else {
                iv.findViewById<ImageView>(R.id.settings_iv_right_icon).gone()
            }
            // Every row shares this activity as listener, so onClick can only tell rows apart by
            // view id.
            iv.setOnClickListener(this@SettingsActivity)
        }
        // Reads the url from UserInfoConst.userInfo, which the readUserInfo call above refreshes.
        user_portrait.loadRoundImageUrl(UserInfoConst.userInfo?.photourl)
    }

    override fun initViewListener() {
        user_portrait.setOnClickListener(this)
        tv_log_out.setOnClickListener(this)
    }

    override fun detachEvent() {
    }


    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // The request code 1101 passed to start must equal the one onActivityResult checks.
            user_portrait.id ->{
                //选择照片
                ImageSelector.builder()
                    .useCamera(true) // 设置是否使用拍照
                    .setSingle(true)  //设置是否单选
                    .start(this, 1101) // 打开相册
            }
            // The username row is clickable but has no action.
            user_name.id -> {
            }
            user_nickName.id -> {
                startActivity<ModifyNicknamesActivity>()
            }
            user_changePs.id -> {
                startActivity<ChangePasswordActivity>()
            }
            ll_currency.id -> {
                startActivity<CurrencyActivity>()
            }
            ll_aboutUs.id -> {
                startActivity<AboutActivity>()
            }
            ll_feedback.id -> {
                // Logged-in users go straight to feedback; others get a prompt whose confirm
                // button opens LoginActivity and whose cancel button dismisses the prompt.
                if (UserInfoConst.isLogin()) {
                    startActivity<ProposalActivity>()
                } else {
                    mPopupDialog = PopupDialog.create(BaseApplication.context, "", "您还未登录，是否先进行登录", "确定", View.OnClickListener {
                        startActivity<LoginActivity>()
                    }, "取消", View.OnClickListener {
                        if (mPopupDialog.isShowing) {
                            mPopupDialog.dismiss()
                        }
                    }, true, true, false)

                    mPopupDialog.show()
                }
            }
            ll_cache.id -> {
                mPopupDialog = PopupDialog.create(this, "", "确定清除缓存？", "确定", View.OnClickListener {
                    // Deletes the cache directory, then writes a fixed "0.00kB" label instead of
                    // measuring the size again.
                    ResourcesFileUtils.deleteFile(File(ResourcesFileUtils.getCachePath()))
                    ll_cache.findViewById<TextView>(R.id.settings_tv_rightText).text = "0.00kB"

                }, "取消", View.OnClickListener {
                    if (mPopupDialog.isShowing) {
                        mPopupDialog.dismiss()
                    }
                }, true, true, false)

                mPopupDialog.show()

            }
            tv_log_out.id -> {
                /**
                 * 退出登录
                 */
                mPopupDialog = PopupDialog.create(this, "", "您将退出此次登录，是否确定", "确定退出", View.OnClickListener {
                    /**
                     * 清空本地登录数据
                     */
                    UserInfoConst.clearUserInfo()
                    // Stored login data is cleared first, then AppManager closes this screen.
                    AppManager.getInstance().finishActivity(this@SettingsActivity)

                }, "取消", View.OnClickListener {
                    if (mPopupDialog.isShowing) {
                        mPopupDialog.dismiss()
                    }
                }, true, true, false)

                mPopupDialog.show()
            }
        }
    }

    private fun initToolbar() {
        //设置返回监听
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).onClick {
            AppManager.getInstance().finishActivity(this@SettingsActivity)
        }

        // Switches between the full settings title and layout and the personal-info variant that
        // hides settings_ll_setUp.
        if (isShowSetUp) {
            mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "设置"
            settings_ll_setUp.visible()
        } else {
            mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "个人信息"
            settings_ll_setUp.gone()
        }

    }

    override fun onResume() {
        super.onResume()
        UserInfoConst.readUserInfo()
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only picker results carrying data are handled; resultCode is not checked.
        if (requestCode == 1101 && data != null) {
            val images = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            if (images.size > 0) {
                //上传图片
                HttpUtil.getInstance().imageUpload(images[0], {
                    mModel?.updatePortrait(this@SettingsActivity, it)

                }, {
                    LogUtils.e(it.toString())
                    PopupDialog.crateErrorDialog(this@SettingsActivity, "上传图片失败").show()
                })
            }
        }
    }


}
