/*
 * Shows the user's trips for one year as a paged carousel, with year switching, trip deletion and
 * an entry point for creating a trip. initEvent gets the TripItemDisplayViewModel and observes its
 * mResponses LiveData, which refills mTripList and redraws the HomeTripAdapter that renders it. It
 * then sets up the toolbar and the ViewPager. Clicks and visibility callbacks only ask the view
 * model to query, delete or change year, and every result reaches the screen through that
 * observer. The delete prompt and the login prompt share mPopupDialog, so it holds whichever
 * dialog was created last.
 */
package com.lanvivia.travel.youyou.travel.guide.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.networke.bean.TripListData
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.weight.HomeTripAdapter
import com.lanvivia.travel.youyou.travel.guide.weight.HomeTripTransformation
import com.lanvivia.travel.youyou.travel.guide.weight.TextDrawable
import com.lanvivia.travel.youyou.travel.mine.ui.activity.LoginActivity
import com.lanvivia.travel.youyou.travel.networke.bean.UserInfoConst
import com.lanvivia.travel.youyou.travel.trip.ui.activity.PreselectionTripActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.TripItemDisplayViewModel

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.support.v4.startActivity

/**
 * 首页行程
 */
class HomeTripFragment:BaseFragment() {
    /**
     * Null until initEvent runs, and every call on it uses ?., so queries requested before then do
     * nothing.
     */
    var mModel:TripItemDisplayViewModel? = null
    var mPopupDialog:PopupDialog?=null

    override fun bindLayout(): Int = R.layout.fragment_home_trip


    /**
     * The adapter is built on this same list instance, so updates must mutate it in place with
     * clear and addAll rather than replace it.
     */
    private val mTripList:ArrayList<TripListData> by lazy { ArrayList<TripListData>() }

    private val adapter:HomeTripAdapter by lazy { HomeTripAdapter(mTripList) }


    companion object {
        @JvmStatic
        fun newInstance() = HomeTripFragment().apply {
            arguments = Bundle()
        }
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this@HomeTripFragment).get(TripItemDisplayViewModel::class.java)
        // Any open prompt is dismissed when a response arrives, which is how the delete
        // confirmation closes after the view model answers.
        mModel?.mResponses?.observe(this@HomeTripFragment, Observer<List<TripListData>> {res ->
            //隐藏提示框
            mPopupDialog?.apply {
                if(isShowing){dismiss()}
            }


            // A null response keeps the previous trips. The adapter refresh and the year label
            // below still run.
            res?.let {
                mTripList.clear()
                mTripList.addAll(it)
                // An empty response clears the carousel and shows a toast instead of trips.
                if(mTripList.size==0){
                    ToastUtils.showTextToas()
                }
            }

            adapter.notifyDataSetChanged()

            // The label is the view model's year, with a leading space and the 年 suffix.
            view!!.findViewById<TextDrawable>(R.id.mYear).text = " ${mModel?.year}年"

        })


        initToolbr()

        //设置页面缓存
        initViewPager()
    }

    override fun initViewListener() {

        view!!.findViewById<TextView>(R.id.mUpYear).click {
            // context!! throws if the fragment is detached when the button is clicked.
            mModel?.queryUpperYear(context!!)
        }

        view!!.findViewById<TextView>(R.id.mNextYear).click {
            mModel?.queryNextYear(context!!)
        }
    }

    override fun net() {
        mModel?.query(context!!)
    }

    override fun detachEvent() {
    }

    private fun initViewPager() {
        view!!.findViewById<ViewPager>(R.id.home_vp_trip).apply {
            // Keeps up to five pages on each side of the current one alive, so neighbouring pages
            // stay built for the transformer.
            offscreenPageLimit = 5
        }        //设置切换效果
        // Passing true makes the ViewPager draw its pages in reverse order while the transformer
        // runs.
        view!!.findViewById<ViewPager>(R.id.home_vp_trip).setPageTransformer(true, HomeTripTransformation())
        //使item预览界面可触摸
        view!!.findViewById<LinearLayout>(R.id.home_ll_bearing).setOnTouchListener { _, event ->
            view!!.findViewById<ViewPager>(R.id.home_vp_trip).dispatchTouchEvent(event)
        }
        //设置适配器
        view!!.findViewById<ViewPager>(R.id.home_vp_trip).apply {
            // The qualified name is needed because a bare adapter inside apply would resolve to
            // the ViewPager's own adapter property.
            adapter = this@HomeTripFragment.adapter
        }
        // The confirm action does not dismiss the dialog itself. It stays open until the observer
        // receives the view model's next response.
        adapter.setOnDeleteListener { tripId ->
            mPopupDialog = PopupDialog.create(
                    context = context,
                    mTitle = "提示",
                    mContent = "您是否要删除该条行程？",
                    confirmName = "确定",
                    confirmListener = View.OnClickListener {
                        //点击删除按钮后执行事件
                        mModel?.deleteTrip(context!!,tripId)
                    },
                    cancelName = "取消",
                    cancelListener = View.OnClickListener {
                        //隐藏提示框
                        if(mPopupDialog!!.isShowing){mPopupDialog!!.dismiss()}
                    },
                    isOutside = true,
                    hasButton = true,
                    isCancle = false)
            mPopupDialog?.show()
        }
    }

    /**
     * 初始化toolbar
     */
    private fun initToolbr() {
        view!!.findViewById<LinearLayout>(R.id.mToolbr).findViewById<TextView>(R.id.toolbar_tv_title).text = "我的行程"
        view!!.findViewById<LinearLayout>(R.id.mToolbr).findViewById<TextView>(R.id.toolbar_iv_complete).text = "新建"
        view!!.findViewById<LinearLayout>(R.id.mToolbr).findViewById<ImageView>(R.id.toolbar_iv_break).imageResource=R.drawable.ic_transparent
        view!!.findViewById<LinearLayout>(R.id.mToolbr).findViewById<TextView>(R.id.toolbar_iv_complete).click {
            // Only a logged-in user goes straight to trip preselection. Everyone else is asked
            // whether to open the login screen.
            if(UserInfoConst.isLogin()){
                startActivity<PreselectionTripActivity>()
            }else{
                mPopupDialog = PopupDialog.create(
                        context = context,
                        mTitle = "",
                        mContent = "您还未登录，是否先进行登录",
                        confirmName = "确定",
                        confirmListener = View.OnClickListener {
                            startActivity<LoginActivity>()
                        },
                        cancelName = "取消",
                        cancelListener = View.OnClickListener {
                            //隐藏提示框
                            if(mPopupDialog!!.isShowing){mPopupDialog!!.dismiss()}
                        },
                        isOutside = true,
                        hasButton = true,
                        isCancle = false)
                mPopupDialog?.show()
            }

        }
    }

    /**
     * Fires when a fragment transaction shows or hides this fragment, and reloads the trips each
     * time it becomes shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mModel?.query(context!!,false)
        }
    }



    /**
     * Fires when a pager changes this page's visibility, so the trips reload each time the user
     * pages to it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mModel?.query(context!!,false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Together with the two callbacks above, this can trigger several reloads in a row. Each
        // result simply replaces the list in the observer.
        mModel?.query(context!!,false)
    }
}
