/*
 * Backs the consulting and complaint screens with lazily created LiveData fields, each filled by
 * its own HttpUtil request. queryConsultingData fires the label, hot-issue and activity requests
 * together. They run independently, so each field updates whenever its own response arrives, in no
 * fixed order. Submitting a complaint sends the object held in mComplaintData, which its getter
 * seeds, and publishes the Boolean reply in mTag. Every failure path only logs and reports the
 * error, so values already held in the fields stay as they were.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.bean.ActivityData
import com.lanvivia.travel.youyou.networke.bean.ComplaintCompanyData
import com.lanvivia.travel.youyou.networke.bean.ComplaintData
import com.lanvivia.travel.youyou.networke.bean.ConsultingHotIssuesData
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog

import org.jetbrains.anko.toast

class ConsultingComplaintsViewModel : ViewModel() {

    //标签
    var mLabelResponses: MutableLiveData<List<LabelData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    //热点问题
    var mProblemResponses: MutableLiveData<List<ConsultingHotIssuesData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    //活动
    var mActivityData: MutableLiveData<List<ActivityData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    //投诉公司数据
    var mCompanyDatas:MutableLiveData<List<ComplaintCompanyData>>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }
    //数据提交
    var mComplaintData: MutableLiveData<ComplaintData>? = null
        get() {
            // Seeded with a ComplaintData holding the defaults (user, location) and an empty
            // image list, so the first read already has a value.
            // submissionComplaint sends nothing while this value is null.
            if (field == null) {
                val data = ComplaintData(imgs = ArrayList<String>())
                field = MutableLiveData();
                field!!.value = data
            }
            return field
        }

    //数据提交返回状态
    var mTag: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }


    /**
     * 获取标签和热点问题
     */
    fun queryConsultingData(context: Context, type: String) {
        //标签
        getLabelData(context, type)

        //热点问题
        getProblemData(context)

        //活动
        getActivityData(context)
    }


    /**
     * 投诉问题公司分类
     */
    fun getComplaintCompanyData(context:Context){
        HttpUtil.getInstance().queryComplaintCompany({
            // The delivered list is stored as it is, with no null filtering.
            mCompanyDatas?.value = it
        },{
            LogUtils.e(it)
            // Here the error text is logged and shown as a toast, while the other calls log it and
            // show an error dialog.
            context.toast(it)
        })
    }

    /**
     * 提交投诉
     */
    fun submissionComplaint(context: Context){
        // The object held here at call time is what gets sent, so any fields the screen has set on
        // it are submitted with it.
        mComplaintData?.value?.let {
            HttpUtil.getInstance().submissionComplaint(it,{
                // Observers of mTag receive the server's Boolean result for each successful
                // submission.
                mTag?.value = it
            },{
                LogUtils.e(it)
                PopupDialog.crateErrorDialog(context,it).show()
            })
        }
    }




    /**
     * 获取活动数据
     */
    private fun getActivityData(context: Context) {
        // When MapUtils has no location, a fixed default city is sent. Only page 1 is requested,
        // with fixed filter strings passed exactly as written.
        HttpUtil.getInstance().queryActivityList(MapUtils.mLocation?.city ?: "洛阳", "全部 ", "最新发布 ", 1,
                object : ProgressSubscriber<PagingData<ActivityData>>(context, isOpen = false) {
                    override fun _onNext(retData: PagingData<ActivityData>?) {
                        // A null response or null list yields an empty list rather than null, so
                        // observers always get a list.
                        val data = ArrayList<ActivityData>()
                        if (retData != null) {
                            retData.list?.let {
                                data.addAll(it)
                            }
                        }
                        mActivityData?.value = data
                    }

                    override fun _onError(errorCode: Int, msg: String) {
                        PopupDialog.crateErrorDialog(context, msg).show()
                    }
                })
    }


    /**
     * 投诉分类标签
     */
    fun getLabelData(context: Context, type: String) {
        // Unlike the hot-issue and activity loaders, this is public, so labels for another type
        // can be reloaded on their own.
        HttpUtil.getInstance().consultingHotIssuesLabel(type,
                {
                    mLabelResponses?.value = it
                }, {
            LogUtils.e(it)
            PopupDialog.crateErrorDialog(context, it).show()
        })
    }


    /**
     * 获取问题
     */
    private fun getProblemData(context: Context) {
        // Unlike getActivityData, no progress subscriber is involved. The result goes straight
        // into mProblemResponses, and errors are logged and then shown in a dialog.
        HttpUtil.getInstance().consultingHotIssues({
            mProblemResponses?.value = it
        }, {
            LogUtils.e(it)
            PopupDialog.crateErrorDialog(context, it).show()
        })

    }
}
