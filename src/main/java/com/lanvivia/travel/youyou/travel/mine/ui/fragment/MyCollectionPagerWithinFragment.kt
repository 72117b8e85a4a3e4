/*
 * Shows a pull-to-refresh list of collected items of one category, loaded through
 * MineCollectionViewModel. newInstance stores the category text in the arguments; initEvent copies
 * it into the view model, observes the view model's response LiveData and builds the adapter and
 * refresh layout. Every emission replaces the contents of mCollectionList, which the adapter also
 * holds, and then redraws the list. net starts the first query, a pull runs query again and a
 * load-more runs quseryMore. Each call on mModel uses ?., so a call made before initEvent assigns
 * it does nothing.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.lanvivia.travel.youyou.networke.bean.BrowseHistoryData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.MineCollectionViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.fragment_my_collection_pager_within.view.*
import kotlinx.android.synthetic.main.item_wholeitem.view.*
import org.jetbrains.anko.support.v4.startActivity

class MyCollectionPagerWithinFragment : BaseFragment() {

    override fun bindLayout(): Int = R.layout.fragment_my_collection_pager_within

    override fun detachEvent() {
    }

    companion object {

        private const val TYPE_KEY = "MyCollectionPagerWithinFragment"

        /**
         * The category text is kept in the arguments Bundle, so it is still there when the system
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(typeStr: String): MyCollectionPagerWithinFragment {
            return MyCollectionPagerWithinFragment().apply {
                arguments = Bundle().apply {
                    putString(TYPE_KEY, typeStr)
                }
            }
        }
    }


    private var mCollectionAdapter: BaseAdapter<BrowseHistoryData>? = null
    private var mModel: MineCollectionViewModel? = null
    /**
     * The adapter holds this same list object, so it is only changed in place (clear and addAll)
     * and never reassigned.
     */
    private val mCollectionList by lazy { ArrayList<BrowseHistoryData>() }

    override fun initViewListener() {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(MineCollectionViewModel::class.java)
        // A missing argument reaches type as the text "null", because the nullable value is
        // placed into a string template.
        mModel?.type = "${arguments?.getString(TYPE_KEY)}"
        // The observer is tied to this fragment's lifecycle. Each emission replaces the whole
        // list, so the view model must post the complete list to be shown, not just a new page.
        mModel?.getMResponses()?.observe(this, Observer {
            mCollectionList.clear()
            it?.let { it1 -> mCollectionList.addAll(it1) }
            // A null emission also leaves the list empty, so it shows the toast as well.
            if (mCollectionList.size == 0) {
                ToastUtils.showTextToas()
            }
            mCollectionAdapter?.notifyDataSetChanged()
        })
        // The adapter is built after the observer is registered. An early emission only fills the
        // list, because mCollectionAdapter is null and the notify call is skipped.
        initCollectionAdapter()
        initSmartRefreshLayout()
    }

    override fun net() {
        mModel?.query(context!!)
    }

    private fun initCollectionAdapter() {
        // view!! throws if this runs before the fragment's view has been created.
        view!!.rv_mine_collection.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mCollectionAdapter = BaseAdapter(R.layout.item_wholeitem, mCollectionList) { itemView, data, _ ->
            itemView.apply {
                mImage.loadRoundCornerImg(data.photourl)
                // When title is null, name is shown instead.
                mTitle.text = data.title ?: data.name
                mAddress.setText(" ${data.address}")
                // A null type, or any code other than 1, 3, 4 or 5 (2, for example), gets the last
                // label.
                when (data.favortiestype?.toInt()) {
                    1 -> {
                        mSign.text = "景区"
                    }
                    3 -> {
                        mSign.text = "特产"
                    }
                    4 -> {
                        mSign.text = "活动"
                    }
                    5 -> {
                        mSign.text = "游记"
                    }
                    else -> {
                        mSign.text = "其他"
                    }
                }
                mTime.gone()
                // The tap opens WebActivity with the id and the category code as strings. For
                // example, type 3 with id 42 sends "42" and "3". A null id is sent as the text
                // "null".
                click {
                    when (data.favortiestype?.toInt()) {
                        1 -> {
                            startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "1")
                        }
                        3 -> {
                            startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "3")
                        }
                        4 -> {
                            startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "4")
                        }
                        5 -> {
                            startActivity<WebActivity>("WEB_ID_KEY" to "${data.id}", "WEB_TYPE_KEY" to "5")
                        }
                        else -> {
                            mSign.text = "其他"
                        }
                    }
                }
            }
        }
        view!!.rv_mine_collection.adapter = mCollectionAdapter
    }

    private fun initSmartRefreshLayout() {
        // Each line looks up the same SmartRefreshLayout by id again.
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setRefreshHeader(CustomRefreshHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setRefreshFooter(CustomRefreshFooter(context, "加载中…"))
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableScrollContentWhenLoaded(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableFooterFollowWhenLoadFinished(true)

        view!!.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // The load-more indicator closes after a 2000 ms delay, whether or not quseryMore
                // has finished by then.
                refreshLayout?.finishLoadMore(2000)
                context?.let {
                    mModel?.quseryMore(it)
                }
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // The refresh indicator likewise closes after a fixed 2000 ms delay. query then
                // reloads the data, and the observer replaces the list when the result arrives.
                refreshlayout.finishRefresh(2000)
                context?.let {
                    mModel?.query(it)
                }
            }
        })
    }


}
