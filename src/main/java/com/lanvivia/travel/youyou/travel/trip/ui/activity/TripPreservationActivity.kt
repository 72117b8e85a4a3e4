/*
 * Lets the user save a trip built from the trip nodes passed in the launching intent, adding a
 * cover image, a title, a memo and optional labels. Tapping the cover opens a single-image picker.
 * The picked path comes back in onActivityResult and goes to the view model for upload, and the
 * view model's mImageUrl LiveData then redraws the cover. Tapping the complete button checks the
 * inputs, joins the checked labels and calls createTrip. When the view model's id LiveData emits a
 * non-empty id, the success screen opens. mLabelList is shared: the adapter's checkbox clicks
 * change it, and the save handler reads it.
 */
package com.lanvivia.travel.youyou.travel.trip.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.donkingliang.imageselector.utils.ImageSelector
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.viewmodel.TripPreservationViewModel

import java.io.File

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class TripPreservationActivity : BaseActivity() {

    companion object {
        /**
         * The launching intent must carry a serializable list of TripNodeData under this key,
         * because the save handler casts it directly to MutableList<TripNodeData>.
         */
        const val PARAMETER_KEY = "listparameter"
        /**
         * Matched in onActivityResult to tell the image picker's result apart from other results.
         */
        const val REQUEST_CODE = 1101
    }

    /**
     * Assigned in initEvent, and every use goes through ?., so calls made before then do nothing.
     */
    private var mModel: TripPreservationViewModel? = null
    private val mLabelList by lazy { ArrayList<LabelData>() }

    override fun bindLayout(): Int {
        return R.layout.activity_trip_preservation
    }

    override fun initEvent(savedInstanceState: Bundle?) {

        // Scoped to this activity, so the same view model instance is returned for it on later
        // calls.
        mModel = ViewModelProviders.of(this)[TripPreservationViewModel::class.java]

        // Only a non-empty address is loaded into the cover view: the uploaded cover's URL.
        mModel?.mImageUrl?.observe(this, Observer<String> {
            if (!it.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.preservation_trip_cover).loadRoundCornerImg(it)
            }
        })
        // The title passed on is read from the EditText when the id arrives, not the text that was
        // there when save was pressed.
        mModel?.id?.observe(this, Observer<String> {
            if (!it.isNullOrEmpty()) {
                val title = findViewById<EditText>(R.id.preservation_trip_Title).text.toString()
                startActivity<Successful_PreservationActivity>("title" to title, "id" to it)
            }
        })
        initToolbr()
        initLabelAdapter()
    }

    override fun initViewListener() {

        findViewById<ImageView>(R.id.preservation_trip_cover).click {
            // The user picks one image, or takes one with the camera, and the path comes back in
            // onActivityResult under REQUEST_CODE.
            ImageSelector.builder()
                    .useCamera(true)
                    .setSingle(true)      //设置是否单选
                    .start(this, REQUEST_CODE)
            /**
             * 添加图片
             *
             */
        }


        findViewById<LinearLayout>(R.id.mToolbr)
                .findViewById<TextView>(R.id.toolbar_iv_complete).click {//保存 发布 行程
            // The trip nodes passed in under PARAMETER_KEY are read only when saving, then handed
            // to createTrip.
            val list = intent.getSerializableExtra(PARAMETER_KEY) as MutableList<TripNodeData>
            val title = findViewById<EditText>(R.id.preservation_trip_Title).text.toString()
            val memocontent = findViewById<EditText>(R.id.tripPreservation_et_memocontent).text.toString()

            // The cover is checked before the title, so when both are missing only the cover
            // message is shown.
            if (mModel?.photourl.isNullOrEmpty()) {
                toast("请您选择封面图片！")
                return@click
            }
            if (title.isNullOrEmpty()) {
                toast("请您添加行程标题！")
                return@click
            }

            // Labels are joined with commas and no trailing separator; for example, checking 山清水秀
            // and 碧海蓝天 gives "山清水秀,碧海蓝天", and checking none sends an empty string.
            val label = StringBuffer()
            for (i in mLabelList) {
                if (i.checked) {
                    if (label.isNotEmpty()) {
                        label.append(",")
                    }
                    label.append(i.lable)
                }
            }
            mModel?.createTrip(this, title, memocontent, label.toString(), list)
        }
    }

    override fun detachEvent() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE -> {
                // If the picker returns no data Intent, nothing is uploaded.
                if (null == data) {
                    return;
                }
                // The picker works in single mode, so only the first path under "select_result" is
                // uploaded.
                val paths = data.getStringArrayListExtra("select_result")
                if (paths.size > 0) {
                    mModel?.uploadCoverImage(this, paths[0])
                }
            }
        }
    }


    private fun initLabelAdapter() {
        //初始化标签适配器
        mLabelList.add(LabelData(lable = "山清水秀"))
        mLabelList.add(LabelData(lable = "浪漫七夕"))
        mLabelList.add(LabelData(lable = "亲子乐园"))
        mLabelList.add(LabelData(lable = "碧海蓝天"))
        mLabelList.add(LabelData(lable = "细雨蒙蒙"))


        val mLabelAdapter = BaseAdapter<LabelData>(R.layout.item_label, mLabelList) { itemView, data, position ->
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName).text = data.lable
            // The checkbox is set from data on every bind, so a recycled row shows this item's
            // state and not the previous item's.
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName).isChecked = data.checked
            // Clicking a label sets its checked flag to the box's state, which the save step reads
            // when building the label string.
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName).click {
                data.checked = it.isChecked
            }
        }

        findViewById<RecyclerView>(R.id.preservation_trip_rv_label).apply {
            // The labels scroll in one horizontal row.
            layoutManager = LinearLayoutManager(BaseApplication.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = mLabelAdapter
        }

    }

    private fun initToolbr() {
        findViewById<LinearLayout>(R.id.mToolbr)
                .findViewById<TextView>(R.id.toolbar_tv_title).text = "行程保存"
        findViewById<LinearLayout>(R.id.mToolbr)
                .findViewById<TextView>(R.id.toolbar_iv_complete).text = "完成"
        findViewById<LinearLayout>(R.id.mToolbr)
                .findViewById<ImageView>(R.id.toolbar_iv_break).click {
                    // Back closes this activity through AppManager without saving anything.
                    AppManager.getInstance().finishActivity(this)
                }
    }
}
