/*
 * Shows one category of home-service entries in a two-column staggered grid and opens a web page
 * for the tapped entry. newInstance stores the category string in the arguments. initEvent reads
 * that string into the view model, subscribes to its response LiveData, and then builds the
 * adapter over the shared mServiceList. When net triggers the query, each delivered list replaces
 * the contents of mServiceList and the adapter is told to redraw.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.StaggeredGridLayoutManager
import com.lanvivia.travel.youyou.networke.bean.HomeServiceData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.HomeServiceViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.fragment_home_service_pager_within.*
import kotlinx.android.synthetic.main.item_home_service.view.*
import org.jetbrains.anko.internals.AnkoInternals

class HomeServicePagerWithinFragment : BaseFragment() {

    /**
     * The adapter keeps this same list instance, so the list is cleared and refilled in place
     * rather than reassigned.
     */
    private val mServiceList: ArrayList<HomeServiceData> by lazy {
        ArrayList<HomeServiceData>()
    }
    var mModel: HomeServiceViewModel? = null
    private lateinit var mServiceAdapter: BaseAdapter<HomeServiceData>

    override fun bindLayout(): Int =R.layout.fragment_home_service_pager_within

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this)[HomeServiceViewModel::class.java]
        // When no argument was supplied, a fixed default category is used.
        mModel?.type = arguments?.getString(TYPE_KEY) ?: "热门景区"
        // Null emissions are ignored, so the previous entries stay on screen.
        mModel?.getMResponses()?.observe(this, Observer {
            it?.let {
                mServiceList.clear()
                mServiceList.addAll(it)
                mServiceAdapter.notifyDataSetChanged()
            }
        })
        // The observer above calls mServiceAdapter, which is assigned here right after the
        // observer is registered.
        initAdapter()
    }

    override fun initViewListener() {
    }

    override fun detachEvent() {
    }

    override fun net() {
        // query takes a Context, so no request is made while the fragment has none.
        context?.let { mModel?.query(it) }
    }


    private fun initAdapter() {
        val gm = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_serviceList.layoutManager = gm
        mServiceAdapter = BaseAdapter<HomeServiceData>(R.layout.item_home_service, mServiceList) { view, i, _ ->
            view.item_tv_name.text = i.name ?: i.title //景区显示实体中的为 title
            view.item_tv_address.text = i.address
            view.item_tv_browse.text = i.count.toString()
            view.item_iv_coverChart.loadImageFromUrl(i.photourl)
            view.click {
                // The type is compared as a string, so a value of 3 becomes "3" and opens
                // WebActivity with type "3". Any other value, including null (which becomes
                // "null"), only shows a toast.
                when (i.favortiestype.toString()) {
                    "1" -> {
                        AnkoInternals.internalStartActivity(activity!!, WebActivity::class.java,
                                arrayOf("WEB_ID_KEY" to i.id.toString(), "WEB_TYPE_KEY" to "1"))
                    }
                    "3" -> {
                        AnkoInternals.internalStartActivity(activity!!, WebActivity::class.java,
                                arrayOf("WEB_ID_KEY" to i.id.toString(), "WEB_TYPE_KEY" to "3"))
                    }
                    "4" -> {
                        AnkoInternals.internalStartActivity(activity!!, WebActivity::class.java,
                                arrayOf("WEB_ID_KEY" to i.id.toString(), "WEB_TYPE_KEY" to "4"))
                    }
                    else -> ToastUtils.showTextToas("数据返回参数不对")
                }

            }
        }
        rv_serviceList.adapter = mServiceAdapter
    }

    companion object {
        /**
         * This key is shared by newInstance, which writes the category, and initEvent, which reads
         * it back.
         */
        private const val TYPE_KEY = "HomeServicePagerWithinFragment"


        @JvmStatic
        fun newInstance(typeStr: String): HomeServicePagerWithinFragment {
            val args = Bundle()
            args.putString(TYPE_KEY, typeStr)
            val fragment = HomeServicePagerWithinFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
