/*
 * Parses a JSON response body into a list of LabelData, reading "id" and "label" from each element
 * of the "data" array, and hands the list to the value callback. A false or missing "success"
 * sends the server's "message" string to err instead.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.LabelData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ConsultingHotIssuesLabelObserver(private val value: (Any?) -> Unit, private val err: (Any?) -> Unit) : Observer<ResponseBody> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        val data = t.string()
        // A body that is not JSON, such as an error page, goes to onError like a failed call.
        val ja = try { JSONObject(data) } catch (e: JSONException) { return onError(e) }
        if (ja.optBoolean("success")) {
            //有数据
            val labels = ArrayList<LabelData>()
            val optJSONArray = ja.optJSONArray("data")
            // For an empty "data" array the range is 0..-1, which runs no steps, so value receives
            // an empty list.
            for (i in 0..(optJSONArray.length() - 1)) {
                val id = JSONObject(optJSONArray[i].toString()).optString("id")
                val name = JSONObject(optJSONArray[i].toString()).optString("label")
                labels.add(LabelData(id, name))
            }
            value(labels)
        } else {
            val optString = ja.optString("message")
            err(optString)
        }
    }

    override fun onError(e: Throwable) {
        // Only the exception's message reaches err, and it may be null.
        err(e.message)
    }

    override fun onComplete() {
    }
}
