/*
 * Loads a paged list of popular entries for the city in mCity and the category in type, and
 * publishes it through mResponses. query starts at page 1 and replaces the list. quseryMore
 * appends later pages while fewer items are loaded than the total from the last query. Both drop
 * null entries before publishing, so the LiveData never holds nulls.
 */
package com.lanvivia.travel.youyou.travel.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.widget.Toast
import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.networke.bean.PagingData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.networkenetworke.HttpUtil
import com.lanvivia.travel.youyou.travel.util.PopupDialog

class PopularViewModel : ViewModel() {

    /**
     * Created on first read by the getter, so callers can observe it before any query runs.
     */
    var mResponses: MutableLiveData<List<BrowseHistoryData>?>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    /**
     * City chosen by the caller; each request reads it through toString, so an unset city is sent
     * as the text "null".
     */
    var mCity: MutableLiveData<String?>? = null
        get() {
            if (field == null) {
                field = MutableLiveData()
            }
            return field
        }

    private var total = 0
    private var pageNum = 0

    var type = "景区"


    fun query(context: Context, isOpen: Boolean = true) {
        pageNum = 1
        HttpUtil.getInstance()
            .queryPopular(mCity?.value.toString(), type, pageNum,object : ProgressSubscriber<PagingData<BrowseHistoryData>?>(
                    context, isOpen = isOpen) {
                    // Unlike the other view model, this shows the error dialog even when isOpen is
                    // false.
                    override fun _onError(errorCode: Int, msg: String) {

                        PopupDialog.crateErrorDialog(context, msg).show()
                    }

                    override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                        mResponses?.value = retData?.list?.filterNotNull()
                        total = retData?.total ?: 0
                    }
                })

    }

    fun quseryMore(context: Context) {
        // total is set only by query, so this check uses the count from the first page. For
        // example, with 30 reported and 30 loaded, the toast is shown instead of a request.
        if ((mResponses?.value?.size ?: 0) < total) {
            pageNum++
            HttpUtil.getInstance()
                .queryPopular(mCity?.value.toString(), type, pageNum,object : ProgressSubscriber<PagingData<BrowseHistoryData>?>(context, isOpen = false) {
                        // Old and new entries are merged into a new list, with nulls removed after
                        // merging; total is not refreshed from this response.
                        override fun _onNext(retData: PagingData<BrowseHistoryData>?) {
                            val sourceData = mutableListOf<BrowseHistoryData?>()
                            if (mResponses?.value != null) {
                                sourceData.addAll(mResponses?.value!!)
                            }
                            if (retData?.list != null)
                                sourceData.addAll(retData?.list!!)

                            mResponses?.value = sourceData.filterNotNull()
                        }

                        override fun _onError(errorCode: Int, msg: String) {
                            // The failed page is asked for again by the next load.
                            pageNum--

                            PopupDialog.crateErrorDialog(context, msg).show()
                        }
                    })

        } else {
            Toast.makeText(context, "全部加载完毕", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Dropping the reference does not stop later reads, because the getter builds a new, empty
     * LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        mResponses = null
    }


}
