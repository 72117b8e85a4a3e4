/*
 * Shows a complaint form where the user picks a company and a complaint type, writes a title and
 * text, attaches up to four pictures and a voice note, and submits. initEvent ties the view
 * model's LiveData to the company popup and the type spinner, then requests both lists;
 * initViewListener wires every button. On submit, the fields are checked in a fixed order and the
 * typed code is compared with the one behind the code image. The values are then copied into the
 * model's complaint object before submissionComplaint runs, and any mTag emission closes the
 * screen. Holding the record button records through AudioUtils behind a progress dialog, and
 * onPause stops audio and drops that dialog.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import com.donkingliang.imageselector.utils.ImageSelector
import com.lanvivia.travel.youyou.networke.bean.ComplaintCompanyData
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.util.AudioUtils
import com.lanvivia.travel.youyou.travel.util.BitmapCodeUtils
import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils
import com.lanvivia.travel.youyou.travel.util.RegexUtils
import com.lanvivia.travel.youyou.travel.utils.IntentUtils
import com.lanvivia.travel.youyou.travel.viewmodel.ConsultingComplaintsViewModel
import kotlinx.android.synthetic.main.activity_complaints.*
import org.jetbrains.anko.toast

/**
 * 投诉界面
 */
class ComplaintsActivity : BaseActivity() {
    /**
     * Set in initEvent, so it is null before that runs.
     */
    private var mModel: ConsultingComplaintsViewModel? = null
    private val mLabelList: MutableList<LabelData> by lazy { mutableListOf<LabelData>() }
    /**
     * Rebuilt from mLabelList on each label update, so spinner positions follow mLabelList order.
     */
    private val mLabelNames by lazy { arrayListOf<String>() }
    private var mDialog: Dialog? = null
    private var mListPop: ListPopupWindow? = null
    /**
     * The selected company; its code goes into the complaint and its phone into the dial button.
     */
    private var mCompanyData: ComplaintCompanyData? = null
    private val mCompanyDatas: MutableList<ComplaintCompanyData> by lazy { mutableListOf<ComplaintCompanyData>() }
    /**
     * Paths of the picked pictures, at most four; they are preselected when the picker reopens and
     * copied into the complaint on submit.
     */
    internal val mImages by lazy { arrayListOf<String>() }
    override fun bindLayout(): Int = R.layout.activity_complaints

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(ConsultingComplaintsViewModel::class.java)
        // The observers are attached before the two requests at the end of this method start.
        mModel?.mLabelResponses?.observe(this, Observer {
            mLabelList.clear()
            it?.let { labelResponse -> mLabelList.addAll(labelResponse) }
            initLabelAdapter()
        })
        mModel?.mCompanyDatas?.observe(this, Observer {
            mCompanyDatas.clear()
            it?.let { data -> mCompanyDatas.addAll(data) }
            // An empty list leaves the company field and mCompanyData as they were.
            if (mCompanyDatas.size != 0) {
                mCompanyData = mCompanyDatas[0]
                complaints_et_companyName.setText(mCompanyDatas[0].name)
            }
            // The popup is rebuilt on every update, so its names stay aligned by index with
            // mCompanyDatas.
            initListPopupWindow()
        })
        // Any value emitted here is treated as a successful submit.
        mModel?.mTag?.observe(this, Observer {
            toast("投诉成功，我们将尽快为您处理！")
            AppManager.getInstance().finishActivity(this)
        })
        initToolbar()
        // A fresh code image; BitmapCodeUtils.code is what the typed code is later checked
        // against.
        complanints_iv_code.setImageBitmap(BitmapCodeUtils.getInstance().createBitmap())
        complaints_et_phone.setText("${UserInfoConst.userInfo?.phoneno}")
        mModel?.getComplaintCompanyData(this)
        mModel?.getLabelData(this, "投诉类型")
    }

    override fun initViewListener() {
        complanints_iv_code.click {
            AudioUtils.resolveStopRecord()
            complanints_iv_code.setImageBitmap(BitmapCodeUtils.getInstance().createBitmap())
        }
        // Pressing down starts recording and pressing up stops it. Returning true consumes every
        // touch, so no click handling runs on this view.
        audio_start.setOnTouchListener { v, event ->
            if (v.id == R.id.audio_start) {
                if (event.action == MotionEvent.ACTION_UP) {
                    audioDismissWindow()
                }
                if (event.action == MotionEvent.ACTION_DOWN) {
                    audioShowWindow()
                }
            }

            return@setOnTouchListener true
        }
        audio_play.click {
            // Any running recording is stopped before playback starts.
            AudioUtils.resolveStopRecord()
            AudioUtils.resolvePlayRecord(this)
        }
        /*删除语音*/
        audio_delete.click {
            // Hiding both controls leaves only the record button until the next recording
            // finishes.
            AudioUtils.resolveError()
            audio_play.gone()
            audio_delete.gone()
        }
        complaints_tv_submission.click {
            AudioUtils.resolveStopRecord()
            val companyName = complaints_et_companyName.text.toString().trim()
            val title = complaints_et_title.text.toString().trim()
            val content = complaints_et_content.text.toString().trim()
            val complaintName = complaints_et_name.text.toString().trim()
            val phone = complaints_et_phone.text.toString().trim()
            val code = complaints_et_code.text.toString().trim()
            // Only the first failing check shows a toast. For example, a filled company name with
            // an empty title reports only the title.
            when {
                companyName.isEmpty() -> toast("请您输入将要投诉的单位名称！")
                title.isEmpty() -> toast("请您输入投诉标题！")
                content.isEmpty() -> toast("您投诉的内容不能为空！")
                complaintName.isEmpty() -> toast("请您输入您的名字！")
                phone.isEmpty() || !RegexUtils.isPhone(phone) -> toast("请您输入正确的手机号！")
                // The comparison ignores case, so a typed "ab3d" matches a code of "AB3D".
                code.isEmpty() || !code.equals(BitmapCodeUtils.getInstance().code, true) -> toast("请您输入正确的验证码！")
                else -> {
                    // Fields are copied only when the model already holds a complaint object.
                    mModel?.mComplaintData?.value?.let {
                        // The pictures picked now replace those of an earlier, failed submit.
                        it.imgs?.clear()
                        it.imgs?.addAll(mImages)
                        it.userRealName = complaintName
                        it.content = content
                        it.title = title
                        // The type is the text of the current spinner item, taken from
                        // mLabelNames.
                        it.type = complaints_sr_label.selectedItem.toString()
                        it.beingComplaintedOrgCode = "${mCompanyData?.code}"
                        it.userPhone = phone
                        it.audioFilePath = AudioUtils.getAudioPath()
                    }
                    mModel?.submissionComplaint(this)
                }
            }
        }
        complaints_iv_addImage.click {
            // Request code 1101 must match the check in onActivityResult.
            ImageSelector.builder()
                    .useCamera(true) // 设置是否使用拍照
                    .setSingle(false)  //设置是否单选
                    .setMaxSelectCount(4) // 图片的最大选择数量
                    .setSelected(mImages) // 把已选的图片传入默认选中。
                    .start(this, 1101) // 打开相册
        }
        complaints_tv_phoneSubmission.click {
            startActivity(IntentUtils.getDialIntent("${mCompanyData?.phone}"))
        }
    }

    override fun detachEvent() {
    }

    fun audioShowWindow() {
        // Any running recording is stopped before a new one starts; the dialog is created once and
        // reused while it is held.
        AudioUtils.resolveStopRecord()
        AudioUtils.resolveRecord()
        if (mDialog == null) {
            mDialog = ProgressSubscriber.createProgressDialog(this, "正在录音...")
        }
        mDialog?.show()
    }

    fun audioDismissWindow() {
        AudioUtils.resolveStopRecord()
        mDialog?.takeIf { it.isShowing }?.run { dismiss() }
        // Clearing the reference makes the next press build a new dialog.
        mDialog = null
        audio_play.visible()
        audio_delete.visible()
    }

    /**
     * 暂停时停止录音和播放，并关闭录音弹窗
     */
    override fun onPause() {
        super.onPause()
        AudioUtils.resolveStopRecord()
        AudioUtils.pause()
        AudioUtils.stop()
        mDialog?.run { if (isShowing) dismiss() }
        // Cleared for the same reason as in audioDismissWindow.
        mDialog = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with no data are ignored, and an empty selection keeps the earlier pictures.
        if (requestCode == 1101 && data != null) {
            val images = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
            if (images.size > 0) {
                mImages.clear()
                mImages.addAll(images)
                val mLayout = complaints_ll_images
                val addImage = complaints_iv_addImage
                // This also removes the add button, which is added back below only while fewer
                // than four pictures are shown.
                mLayout.removeAllViews()
                mImages.forEachIndexed { index, s ->
                    val mIvTemp = ImageView(mLayout.context)
                    mIvTemp.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Thumbnails are 198 by 198 pixels, the same size the bitmap is decoded to.
                    val param = LinearLayout.LayoutParams(198, 198)
                    param.setMargins(10, 0, 45, 0)
                    mIvTemp.layoutParams = param
                    val bitmap = ImgLoadUtils.decodeSampleBitmapFromResource(s, 198, 198)
                    mIvTemp.loadRoundCornerImg(bitmap)
                    mLayout.addView(mIvTemp)
                    mIvTemp.setOnLongClickListener {
                        mLayout.removeView(it)
                        // Checked before the removal: with four pictures the add button was
                        // hidden, so removing one brings it back (4 becomes 3).
                        if (mImages.size == 4) {
                            mLayout.addView(addImage)
                        }
                        // Removes the path captured for this thumbnail, so mImages stays in step
                        // with the layout.
                        mImages.remove(s)
                        true
                    }
                }
                if (mImages.size < 4) {
                    mLayout.addView(addImage)
                }
            }
        }
    }

    private fun initListPopupWindow() {
        mListPop = ListPopupWindow(this)
        // Names are kept in the same order as mCompanyDatas, so a clicked position picks the
        // matching company.
        val list = arrayListOf<String?>()
        mCompanyDatas.forEach { data ->
            list.add(data.name)
        }
        mListPop?.setAdapter(ArrayAdapter<String?>(this, android.R.layout.simple_list_item_1, list))
        mListPop?.setWidth(ListPopupWindow.WRAP_CONTENT)
        // The popup is at most 600 pixels tall and drops from the company field.
        mListPop?.setHeight(600)
        mListPop?.setAnchorView(complaints_et_companyName)
        mListPop?.setModal(true)
        mListPop?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            complaints_et_companyName.setText(list[position])
            mCompanyData = mCompanyDatas[position]
            mListPop?.dismiss()
        })
        // This replaces the click handler each time the popup is rebuilt, so a click always shows
        // the newest list.
        complaints_et_companyName.click {
            mListPop!!.show()
        }
    }

    private fun initLabelAdapter() {
        mLabelNames.clear()
        mLabelList.forEach {
            mLabelNames.add("${it.lable}")
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, mLabelNames)
        // The spinner becomes visible only once label data has arrived.
        complaints_sr_label.visibility = View.VISIBLE
        complaints_sr_label.adapter = adapter
    }

    private fun initToolbar() {
        // The back icon closes the screen through AppManager, the same way a successful submit
        // does.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click { AppManager.getInstance().finishActivity(this) }
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "投诉"
    }
}
