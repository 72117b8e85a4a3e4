/*
 * Shows a consulting screen with a horizontal strip of labels, a vertical list of hot questions
 * and an image banner, all filled from a ConsultingComplaintsViewModel. initEvent gets the view
 * model and registers three observers. Each observer refills one list and then refreshes its
 * adapter or rebuilds the banner. It then sets up the toolbar and both adapters, and only after
 * that asks the view model to query data. The adapters and banner are given the same list objects
 * that the observers clear and refill. Taps on labels, questions, banner slides and the two text
 * buttons each open another activity, passing extras that name the choice.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.ConsultingHotIssuesData
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.weight.GlideImageLoader
import com.lanvivia.travel.youyou.travel.viewmodel.ConsultingComplaintsViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.youth.banner.Transformer

import kotlinx.android.synthetic.main.activity_consulting.*
import org.jetbrains.anko.startActivity

class ConsultingActivity : BaseActivity() {

    override fun bindLayout(): Int {
        return R.layout.activity_consulting

    }

    private var mProblemAdapter: BaseAdapter<ConsultingHotIssuesData>? = null
    private var mModel: ConsultingComplaintsViewModel? = null
    private var mLabelAdapter: BaseAdapter<LabelData>? = null
    /**
     * Kept as a val so this one list instance stays bound to the label adapter for the activity's
     * lifetime.
     */
    private val mLabelList: ArrayList<LabelData> by lazy { ArrayList<LabelData>() }
    private val mProblemList: ArrayList<ConsultingHotIssuesData> by lazy { ArrayList<ConsultingHotIssuesData>() }
    private val mBannerList: ArrayList<ActivityData> by lazy { ArrayList<ActivityData>() }

    /**
     * The observers are registered and the adapters are built before queryConsultingData runs, so
     * its results have a list and an adapter to land in.
     */
    override fun initEvent(savedInstanceState: Bundle?) {

        //初始化ViewModel
        mModel = ViewModelProviders.of(this).get(ConsultingComplaintsViewModel::class.java)

        //标签数据
        mModel?.mLabelResponses?.observe(this, Observer {
            // Cleared first so a null emission leaves the list empty instead of holding stale
            // labels.
            mLabelList.clear()
            it?.let {
                mLabelList.addAll(it)
            }
            mLabelAdapter?.notifyDataSetChanged()
        })

        //热门问题数据
        mModel?.mProblemResponses?.observe(this, Observer {
            // Same clear-then-fill pattern as the labels; a null value leaves the question list
            // empty.
            mProblemList.clear()
            it?.let {
                mProblemList.addAll(it)
            }
            mProblemAdapter?.notifyDataSetChanged()
        })
        //banner数据
        mModel?.mActivityData?.observe(this, Observer {

            // The banner list is replaced on every emission, and initBanner then reapplies the
            // whole banner setup and starts it again.
            mBannerList.clear()

            it?.let {
                mBannerList.addAll(it)
            }
            //初始化banner
            initBanner()

        })
        //设置toolobar
        initToolbar()
        //初始化标签adapter
        initLabelAdapter()
        //初始化问题adapter
        initProblemAdapter()
        //查询咨询数据
        mModel?.queryConsultingData(this, "知识库类型")


    }

    override fun initViewListener() {
        tv_complaints.click {//投诉
            startActivity<ComplaintsActivity>()
        }

        tv_consulting.click {//咨询

            startActivity<ConsultingComplaintsActivity>()
        }
    }

    override fun detachEvent() {
    }

    /**
     * 初始化标签adapter
     */

    private fun initLabelAdapter() {
        val mManager = LinearLayoutManager(BaseApplication.context)
        mManager.orientation = LinearLayoutManager.HORIZONTAL
        consulting_rv_Label.layoutManager = mManager
        // The bind lambda adds a fresh click listener each time a row is bound, capturing that
        // row's position.
        mLabelAdapter = BaseAdapter(R.layout.item_label, mLabelList) { itemView, item, position ->
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName).text = "${item.lable}"
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName).isChecked = item.checked
            itemView.findViewById<CheckBox>(R.id.item_cb_labelName)
                    .click {
                        // Single selection: every label is unchecked, the tapped one is checked,
                        // and a full refresh redraws every row's CheckBox state.
                        mLabelList.forEach {
                            it.checked = false
                        }
                        mLabelList[position].checked = true
                        mLabelAdapter?.notifyDataSetChanged()
                        // PARAMETER_KEY tells the target screen which extra to read; here "label"
                        // carries the tapped label's text.
                        startActivity<ConsultingComplaintsActivity>("PARAMETER_KEY" to "label", "label" to "${item.lable}")
                    }
        }
        consulting_rv_Label.adapter = mLabelAdapter

    }


    /**
     * 初始化问题adapter
     */
    private fun initProblemAdapter() {
        val mProblemManager = LinearLayoutManager(BaseApplication.context, LinearLayoutManager.VERTICAL, false)
        consulting_rv_problem.layoutManager = mProblemManager
        // The position argument is unused because a tap only needs the question's id.
        mProblemAdapter = BaseAdapter(R.layout.item_consulting_problem, mProblemList) { itemView, item, _ ->
            itemView.findViewById<TextView>(R.id.item_tv_problem).text = item.question
            itemView.click {
                // The question id is sent as a string under "problemDetails", with PARAMETER_KEY
                // naming that key.
                startActivity<ConsultingComplaintsActivity>("PARAMETER_KEY" to "problemDetails", "problemDetails" to item.id.toString())
            }

        }
        consulting_rv_problem.adapter = mProblemAdapter

    }

    /**
     * 初始化bannner
     */
    private fun initBanner() {

        // Slides advance automatically every 3000 ms, with the given style, indicator gravity and
        // default transition.
        consulting_banner.setBannerStyle(1)
                .setImageLoader(GlideImageLoader())
                .setImages(mBannerList)
                .setBannerAnimation(Transformer.Default)
                .isAutoPlay(true)
                .setDelayTime(3000)
                .setIndicatorGravity(7)
                .setOnBannerListener {
                    // The listener's index points into mBannerList, the same list handed to
                    // setImages, so slide n opens the nth ActivityData.
                    val item = mBannerList[it]
                    // The web screen receives the activity id together with type "4".
                    startActivity<WebActivity>("WEB_ID_KEY" to item.id.toString(), "WEB_TYPE_KEY" to "4")
                }
                .start()

    }

    /**
     * 设置toolbar
     */
    private fun initToolbar() {
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            // The screen is closed through AppManager rather than by calling finish directly.
            AppManager.getInstance().finishActivity(this)
        }
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "咨询投诉"
    }


}
