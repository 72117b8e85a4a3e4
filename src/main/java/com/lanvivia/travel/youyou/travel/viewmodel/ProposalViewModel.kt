/*
 * Submits a proposal in two steps. The images at paths are uploaded first, and only when the
 * upload returns one URL per path are the URLs and content sent through submitProposals. Success
 * sets mResponses to true; a short URL list, an upload error or a submit error shows an error
 * dialog instead.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.LogUtils
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class ProposalViewModel : ViewModel() {

    var mResponses: MutableLiveData<Boolean>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    fun submission(context: Context, paths: MutableList<String>, content: String) {
        HttpUtil.getInstance()
            .imagesUpload(paths, { urls ->
                if (paths.size == urls.size) {
                    val process = object : ProgressSubscriber<String>(context, isOpen = true) {
                        override fun _onNext(retData: String?) {
                            mResponses?.value = true
                        }

                        override fun _onError(errorCode: Int, msg: String) {
                            PopupDialog.crateErrorDialog(context, msg).show()
                        }
                    }
                    HttpUtil.getInstance().submitProposals(urls,content, process)
                } else {
                    PopupDialog.crateErrorDialog(context, "上传图片失败，请重试！").show()
                }
            }, { err ->
                LogUtils.e(err.message.toString())
                PopupDialog.crateErrorDialog(context, "上传图片失败，请重试！").show()
            })
    }

    override fun onCleared() {
        super.onCleared()
        mResponses =null
    }
}
