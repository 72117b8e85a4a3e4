/*
 * Screen that runs a keyword search through ServiceSearchViewModel and lists the returned
 * BrowseHistoryData entries. initEvent gets the model, observes its mResponses LiveData and builds
 * the adapter and refresh layout. Typed text reaches the model through the keyboard search action,
 * the search icon or a load-more pull. Each emitted list replaces the contents of mSearchList,
 * which the adapter renders directly. Tapping a row opens WebActivity with the entry's id and
 * type.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.guide.weight.TextDrawable
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.ServiceSearchViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_service_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ServiceSearchActivity : BaseActivity() {

    private var mModel: ServiceSearchViewModel? = null

    /**
     * The adapter holds this same list instance, so results must be cleared and added in place;
     * assigning a new list would leave the adapter showing stale rows.
     */
    private val mSearchList: ArrayList<BrowseHistoryData> by lazy { ArrayList<BrowseHistoryData>() }

    private var mSearchAdapter: BaseAdapter<BrowseHistoryData>? = null

    override fun bindLayout(): Int = R.layout.activity_service_search


    override fun initEvent(savedInstanceState: Bundle?) {

        mModel = ViewModelProviders.of(this).get(ServiceSearchViewModel::class.java)

        // Each emission becomes the whole list. A null emission is handled as an empty result and
        // triggers the empty-result toast. Pages loaded through searchMore stay visible only if
        // the emitted list still holds the earlier items.
        mModel?.mResponses?.observe(this, object : Observer<List<BrowseHistoryData>> {
            override fun onChanged(it: List<BrowseHistoryData>?) {
                mSearchList.clear()
                it?.let { mSearchList.addAll(it) }
                if (mSearchList.size ==0){
                    ToastUtils.showTextToas()
                }
                mSearchAdapter?.notifyDataSetChanged()
            }
        })

        initAdapter()

        initSmartRefreshLayout()
    }

    override fun initViewListener() {
        // Returning false lets the editor run its default action handling as well. Unlike the
        // icon, this path leaves the keyboard open.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mModel?.search(this@ServiceSearchActivity, et_search.text.toString())
            }
            false
        }

        iv_search.click{
            hideKeyBoard()
            mModel?.search(this@ServiceSearchActivity, et_search.text.toString())
        }

        iv_break.click{
            AppManager.getInstance().finishActivity(this)
        }
    }

    override fun detachEvent() {
    }

    private fun initAdapter() {

        rv_search.layoutManager = LinearLayoutManager(BaseApplication.context)

        // The binder runs for each visible row and writes every field again, because recycled
        // views may still hold another entry's values.
        mSearchAdapter = BaseAdapter<BrowseHistoryData>(R.layout.item_wholeitem, mSearchList) { view: View, data: BrowseHistoryData, _: Int ->

            view.findViewById<ImageView>(R.id.mImage).loadRoundCornerImg(data.photourl)

            // When title is null, the name field is shown instead.
            view.findViewById<TextView>(R.id.mTitle).text = data.title?.toString() ?: data.name

            view.findViewById<TextDrawable>(R.id.mAddress).setText(data.address)

            view.findViewById<TextView>(R.id.mContent).text = "开放时间 " + data.opentime

            // The type code picks both the label and the click target. For example, type 3 shows
            // 特产 and opens WebActivity with WEB_TYPE_KEY "3". Type 2, any unlisted value or null
            // shows 其他, and tapping it only shows an error toast.
            when (data.favortiestype?.toInt()){
                1 -> view.findViewById<TextView>(R.id.mSign).text = "景区"
                3 -> view.findViewById<TextView>(R.id.mSign).text = "特产"
                4 -> view.findViewById<TextView>(R.id.mSign).text = "活动"
                5 -> view.findViewById<TextView>(R.id.mSign).text = "游记"
                else -> view.findViewById<TextView>(R.id.mSign).text = "其他"
            }
            // Search results have no time to display, so the time view is always hidden.
            view.findViewById<TextView>(R.id.mTime).gone()
            view.click{
                when (data.favortiestype?.toInt()){
                    1 -> this.startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "1")
                    3 -> this.startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "3")
                    4 -> this.startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "4")
                    5 -> this.startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "5")
                    else -> this.toast("数据格式异常！")
                }
            }
        }

        rv_search.adapter = mSearchAdapter
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))

        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))

        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)//是否在加载完成时滚动列表显示新的内容

        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)//是否在全部加载结束之后Footer跟随内容

        //下拉刷新加载
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The footer is closed after a fixed 2000 ms, whether or not searchMore has
                // returned by then.
                refreshLayout?.finishLoadMore(2000)
                // Load-more uses the current field text, so editing the box before pulling pages a
                // different query.
                mModel?.searchMore(this@ServiceSearchActivity, et_search.text.toString())
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Pull-to-refresh never fetches anything; it only ends the header after 2000 ms
                // and marks the refresh as failed.
                refreshlayout.finishRefresh(2000, false)//传入false表示刷新失败

            }
        })
    }

    /**
     * The keyboard is hidden only when the input method is active and a focused view with a window
     * token exists; otherwise the method does nothing.
     */
    private fun hideKeyBoard(){
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //拿到InputMethodManager
        if (imm.isActive &&currentFocus!=null){
            //如果开启
            if (currentFocus.windowToken!=null) {
                //拿到view的token 不为空
                imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)//隐藏键盘
            }
        }
    }
}
