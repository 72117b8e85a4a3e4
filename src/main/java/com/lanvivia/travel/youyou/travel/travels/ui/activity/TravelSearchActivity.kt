/*
 * Shows a search screen for travel notes: a query typed into the search field is passed to the
 * ViewModel, whose LiveData results are copied into a list that backs a RecyclerView adapter.
 * initEvent creates the model and registers the observer before it builds the adapter and refresh
 * layout. Searches start from the keyboard's search action or the search icon. Load-more asks the
 * model for further results using the same query text.
 */
package com.lanvivia.travel.youyou.travel.travels.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.guide.weight.FilletImageView
import com.lanvivia.travel.youyou.travel.guide.weight.TextDrawable
import com.lanvivia.travel.youyou.travel.viewmodel.TravelItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_travel_search.*

class TravelSearchActivity : BaseActivity() {
    // Stays null until initEvent, so every call through it uses a safe call and does nothing
    // before setup.
    private var mModel: TravelItemDisplayViewModel? = null
    private var mTravelAdapter: BaseAdapter<TravelsData>? = null
    // This one list instance is shared by the observer and the adapter, so it is changed in place;
    // the adapter only redraws after notifyDataSetChanged.
    private val mTravelList by lazy { ArrayList<TravelsData>() }

    override fun bindLayout(): Int {
        return R.layout.activity_travel_search
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(TravelItemDisplayViewModel::class.java)
        mModel?.let { viewModel ->
            viewModel.mResponses?.observe(this, object : Observer<List<TravelsData>> {
                // Whatever list the model posts, including after load-more, replaces the shown
                // items entirely; a null emission leaves the current items untouched.
                override fun onChanged(it: List<TravelsData>?) {
                    it?.let {
                        mTravelList.clear()
                        mTravelList.addAll(it)
                        mTravelAdapter?.notifyDataSetChanged()
                    }
                }
            })
        }
        initAdapter()
        initSmartRefreshLayout()

    }

    override fun initViewListener() {
        // Returning false leaves the editor action unconsumed, so the input method still applies
        // its own handling after the search is started.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mModel?.let { viewModel ->
                    viewModel.searchTravel(this ,et_search.text.toString())
                }
            }
            return@setOnEditorActionListener false
        }
        iv_search.click {
            //隐藏虚拟键盘
            hideKeyBoard()
            mModel?.let { viewModel ->
                viewModel.searchTravel(this ,et_search.text.toString())
            }
        }
        iv_break.click {
            AppManager.getInstance().finishActivity(this)
        }
    }

    override fun detachEvent() {
    }

    private fun initAdapter() {
        rv_search.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mTravelAdapter =
                BaseAdapter<TravelsData>(R.layout.item_home_travel, mTravelList) { view, data, position ->
                    //封面为相对路径时拼接站点地址
                    if (data.cover == null || data.cover!!.indexOf("rest/") != -1) {
                        view.findViewById<FilletImageView>(R.id.item_iv_coverChart).loadImageFromUrl("http://www.travel-site.example/" + data.cover)
                    } else {
                        view.findViewById<FilletImageView>(R.id.item_iv_coverChart).loadImageFromUrl(data.cover)
                    }
                    view.findViewById<TextView>(R.id.item_tv_title).text = data.title
                    view.findViewById<TextView>(R.id.item_tv_days).text = "${data.totalday}天"
                    view.findViewById<TextDrawable>(R.id.item_tv_city).text = data.city
                    view.findViewById<TextView>(R.id.item_tv_introduction).text = data.content
                    view.findViewById<TextView>(R.id.item_tv_author).text = data.authorname
                    view.findViewById<TextView>(R.id.item_tv_fabulous).text = "  ${data.likescount}"
                    view.findViewById<TextView>(R.id.item_tv_browsingVolume).text = "  ${data.viewCount}"
                    view.findViewById<TextView>(R.id.item_tv_time).text = data.createtime

                    // Only a tap on the cover image opens the detail page, passing the item id and
                    // the type "5" as string extras.
                    view.findViewById<FilletImageView>(R.id.item_iv_coverChart).click {
                        val intent = Intent(this, WebActivity::class.java)
                        intent.putExtra("WEB_ID_KEY", "${data.id}")
                        intent.putExtra("WEB_TYPE_KEY", "5")
                        startActivity(intent)
                    }
                    view.click { }
                }

        rv_search.adapter = mTravelAdapter
    }

    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))
        // Lets the list keep scrolling once a load finishes and keeps the footer attached to the
        // content instead of snapping back.
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object :OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The footer animation ends after a fixed 2000 ms delay, whether or not the
                // request to the model has returned by then.
                refreshLayout?.finishLoadMore(2000)
                mModel?.searchTravelMore(this@TravelSearchActivity,et_search.text.toString())
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A pull-to-refresh only plays the header animation for 2000 ms; it requests no
                // new data.
                refreshlayout.finishRefresh(2000)
            }
        })
    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyBoard(){
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        // The keyboard is hidden only when the input method is active and some view has focus;
        // HIDE_NOT_ALWAYS leaves it open if the user opened it explicitly.
        if(imm.isActive && view != null){
            view.windowToken?.let {
                imm.hideSoftInputFromWindow(it,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
