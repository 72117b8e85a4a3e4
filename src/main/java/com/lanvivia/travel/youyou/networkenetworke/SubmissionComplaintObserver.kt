/*
 * Reports the JSON "success" flag of a complaint submission response to the
 * SubmissionComplaintConsumer it was built with. True goes to that consumer's value callback, and
 * false sends the server's "message" to its err callback.
 */
package com.lanvivia.travel.youyou.networkenetworke

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

internal class SubmissionComplaintObserver(private val outer: SubmissionComplaintConsumer) : Observer<ResponseBody> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        val string = t.string()
        // A body that is not JSON, such as an error page, goes to onError like a failed call.
        val jsonObject = try { JSONObject(string) } catch (e: JSONException) { return onError(e) }
        val success = jsonObject.optBoolean("success")
        if (success) {
            outer.value(success)
        } else {
            val optString = jsonObject.optString("message")
            outer.err(optString)
        }
    }

    override fun onError(e: Throwable) {
        // toString turns a null exception message into the text "null", so err here always
        // receives a String.
        outer.err(e.message.toString())
    }

    override fun onComplete() {
    }
}
