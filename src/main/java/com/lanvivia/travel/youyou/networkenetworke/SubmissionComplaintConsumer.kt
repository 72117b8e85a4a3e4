/*
 * Uploads a complaint once its files are ready. Each file becomes a multipart part under the
 * agreed key, and one empty part is used when there are none. The parts and the request fields are
 * sent through the API service on the io scheduler. The result is observed on the main thread by
 * an observer built from this consumer.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.consts.UriConsts
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class SubmissionComplaintConsumer(val util: HttpUtil, val parts: MutableList<MultipartBody.Part>, val requestParam: HashMap<String, RequestBody>, val value: (Boolean) -> Unit, val err: (String) -> Unit):
        Consumer<List<File>> {
    override fun accept(it: List<File>) {
        //处理结果
        for (file in it) {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // MultipartBody.Part  和后端约定好Key，这里的partName是complaintFiles
            val body = MultipartBody.Part.createFormData("complaintFiles", URLEncoder.encode(file.name + ".jpg", "UTF-8"), requestFile)
            // Parts go into the caller's list, so entries it already held are sent as well and are
            // counted by the size check below.
            parts.add(body)
        }
        // 没有图片传递空【Part】
        if (parts.size == 0) {
            val part = MultipartBody.Part.createFormData("", "")
            parts.add(part)
        }
        // The call runs on the io thread and results arrive on the main thread.
        util.mApiService.submissionComplaint(UriConsts.SUBMISSION_COMPLAINT, requestParam, parts )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SubmissionComplaintObserver(this));
    }

}
