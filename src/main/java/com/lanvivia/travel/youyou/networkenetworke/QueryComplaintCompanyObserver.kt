/*
 * Reads a three-level tree from the "data" array of a JSON response. Only the third-level entries
 * are flattened into ComplaintCompanyData with their name, code and phone, and the list goes to
 * the value callback. A false "success" sends the server's "message" to err. A failed call or a
 * body that is not JSON sends the exception's message to err.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.ComplaintCompanyData
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class QueryComplaintCompanyObserver(private val value: (Any?) -> Unit, private val err: (Any?) -> Unit) : Observer<ResponseBody> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        val string = t.string()
        // A body that is not JSON, such as an error page, goes to onError like a failed call.
        val jsonObject = try { JSONObject(string) } catch (e: JSONException) { return onError(e) }
        if (jsonObject.optBoolean("success")) {
            //有数据
            val companies = ArrayList<ComplaintCompanyData>()
            val data = jsonObject.optJSONArray("data")
            for (i in 0..(data.length() - 1)) {
                // A top-level entry without a "childrens" array is skipped, and so is a
                // second-level entry at the next level. Entries at the first two levels never
                // become records themselves.
                val children = JSONObject(data[i].toString()).optJSONArray("childrens")
                if (children != null)
                    for (i in 0..(children.length() - 1)) {
                        val grandchildren = JSONObject(children[i].toString()).optJSONArray("childrens")
                        if (grandchildren != null) {
                            // Example: one top-level entry holding two groups with 3 and 0
                            // companies yields a list of 3 records, in array order.
                            for (i in 0..(grandchildren.length() - 1)) {
                                val name = JSONObject(grandchildren[i].toString()).optString("name")
                                val code = JSONObject(grandchildren[i].toString()).optString("code")
                                val phone = JSONObject(grandchildren[i].toString()).optString("phone")
                                companies.add(ComplaintCompanyData(name, code, phone))
                            }
                        }
                    }
            }
            value(companies)

        } else {
            val optString = jsonObject.optString("message")
            err(optString)
        }
    }

    override fun onError(e: Throwable) {
        err(e.message)
    }

    override fun onComplete() {
    }

}
