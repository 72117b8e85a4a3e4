/*
 * Turns a JSON response body into a list of ConsultingHotIssuesData and passes it to the value
 * callback. When "success" is false or missing, the "message" string goes to err. A failed call or
 * a body that is not JSON sends the exception's message to err.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.ConsultingHotIssuesData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class ConsultingHotIssuesObserver(private val value: (Any?) -> Unit, private val err: (Any?) -> Unit) : Observer<ResponseBody> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {

        val data = t.string()
        // A body that is not JSON, such as an error page, goes to onError like a failed call.
        val ja = try { JSONObject(data) } catch (e: JSONException) { return onError(e) }
        if (ja.optBoolean("success")) {
            //有数据
            val issues = ArrayList<ConsultingHotIssuesData>()
            // The list sits one level deeper than in the label response: "data" is an object whose
            // "page" array holds items with "id" and "question".
            val optJSONArray = ja.optJSONObject("data").optJSONArray("page")
            // An empty "page" array gives the range 0..-1, so value receives an empty list.
            for (i in 0..(optJSONArray.length() - 1)) {
                val id = JSONObject(optJSONArray[i].toString()).optString("id")
                val question = JSONObject(optJSONArray[i].toString()).optString("question")
                issues.add(ConsultingHotIssuesData(id, question))
            }
            value(issues)
        } else {
            val optString = ja.optString("message")
            err(optString)
        }
    }

    override fun onError(e: Throwable) {
        err(e.message)
    }

    override fun onComplete() {
    }
}
