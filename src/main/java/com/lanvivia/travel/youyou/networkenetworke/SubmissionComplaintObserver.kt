package com.lanvivia.travel.youyou.networkenetworke

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONObject

internal class SubmissionComplaintObserver(private val outer: SubmissionComplaintConsumer) : Observer<ResponseBody> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        val string = t.string()
        val jsonObject = JSONObject(string)
        val boolean = jsonObject.optBoolean("success")
        // value only ever receives true, and a failed submission passes the server's message to
        // err.
        if (boolean) {
            outer.value(boolean)
        } else {
            val optString = jsonObject.optString("message")
            outer.err(optString)
        }
    }

    override fun onError(e: Throwable) {
        outer.err(e.message!!)
    }

    override fun onComplete() {
    }
}
