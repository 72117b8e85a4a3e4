/*
 * Shows a paged list of points of interest found by the AMap search SDK in the city passed in the
 * intent, and hands the tapped PoiItem back to the caller as an activity result. initEvent reads
 * the city, sets up the toolbar and list, then runs the first search. onPoiSearched appends each
 * page to mPoiList and rebuilds mContentList, the titles behind the ListView. Scrolling to the end
 * bumps pageNum and searches again, and the click handler relies on both lists staying the same
 * length.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import kotlinx.android.synthetic.main.activity_scenic_select.*

class ScenicSelectActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {
    // Callers start this screen with REQUEST_CODE, pass the city under CITY_KEY and read the
    // chosen PoiItem from DATA_KEY in the result.
    companion object {
        const val REQUEST_CODE = 1009;
        const val CITY_KEY = "city"
        const val DATA_KEY = "data"
    }

    // This location-based default is replaced in initEvent by the intent extra, which is null when
    // the caller sends no city.
    private var mCity: String? = MapUtils.mLocation?.city
    private var adapter: ArrayAdapter<String>? = null;
    private val mContentList: MutableList<String> by lazy { ArrayList<String>() }
    private val mPoiList: MutableList<PoiItem> by lazy { ArrayList<PoiItem>() }
    // One-based page index for the search; the scroll listener raises it and a mismatch on click
    // resets it to 1.
    private var pageNum = 1

    override fun bindLayout(): Int = R.layout.activity_scenic_select

    override fun initEvent(savedInstanceState: Bundle?) {
        mCity = intent.getStringExtra(CITY_KEY)
        initToolbr()
        initAdapter()
        doSearchQuery()
    }

    override fun initViewListener() {
        mListView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Row positions match mPoiList only while both lists are the same size.
                // Otherwise the lists are cleared and the search restarts from page 1 rather than
                // returning a mismatched item.
                if (mContentList.size == mPoiList.size) {
                    val intent = Intent()
                    intent.putExtra(DATA_KEY, mPoiList.get(position))
                    setResult(Activity.RESULT_OK, intent)
                    AppManager.getInstance().finishActivity(this@ScenicSelectActivity)
                    return
                }

                ToastUtils.showTextToas("系统出错了，稍后重试！")
                mContentList.clear()
                mPoiList.clear()
                pageNum = 1
                doSearchQuery();
            }

        }
    }

    override fun detachEvent() {}

    private fun initAdapter() {

        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mContentList);
        mListView.adapter = adapter;

        // Loads the next page once the list has been scrolled to its end and comes to rest
        mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            // onScroll sets this flag and onScrollStateChanged reads it, so the next page loads
            // only when scrolling stops at the end.
            var atLastRow = false;
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                if (atLastRow) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        pageNum += 1;
                        doSearchQuery();
                    }
                }
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // For example, first row 45 with 5 visible out of 50 gives true. The
                // totalItemCount > 0 test keeps an empty list from counting as scrolled to its
                // end.
                atLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
            }
        })

    }


    fun doSearchQuery() {
        // A fixed keyword with an empty type is used. With pageSize 50, page 2 asks for results 51
        // to 100.
        val query = PoiSearch.Query("景区", "", mCity)
        query.pageSize = 50
        query.pageNum = pageNum
        val poiSearch = PoiSearch(this, query);
        // The results arrive asynchronously in onPoiSearched on this activity.
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn();
    }

    // Single-item lookups are never started here, so this callback has no work.
    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                if (result.getQuery() != null) {
                    val pois = result.getPois();
                    // An empty page returns before the lists are touched, so rows from earlier
                    // pages stay on screen.
                    if (pois.size == 0) {

                        ToastUtils.showTextToas("对不起，没有搜索到相关数据！");
                        return;
                    }

                    for (item in pois) {
                        // The is check is false for null, so items without an entrance point are
                        // dropped and a page can add fewer than 50 rows.
                        if (item.enter is LatLonPoint) {
                            mPoiList.add(item)
                        }
                    }

                    // The titles are rebuilt from mPoiList so that row N always shows
                    // mPoiList[N], which the click handler relies on.
                    mContentList.clear()
                    for (item in mPoiList) {
                        mContentList.add(item.title);
                    }
                    adapter?.notifyDataSetChanged();

                }
            }
        }
    }

    private fun initToolbr() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "周边景区搜索"
        // The back button finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            AppManager.getInstance().finishActivity(this@ScenicSelectActivity)
        }
    }

}
