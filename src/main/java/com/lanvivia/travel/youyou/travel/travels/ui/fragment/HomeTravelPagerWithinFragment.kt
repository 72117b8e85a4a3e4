/*
 * A fragment that shows a horizontal strip of travel-note labels above a vertical list of travel
 * notes, each list owned here and drawn through a BaseAdapter. initEvent gets a
 * TravelItemDisplayViewModel, observes its note and label LiveData, sets its type from the
 * arguments and then builds both adapters. net() asks the model to query. Label clicks change the
 * model's lable and query again. onResume queries again when the stored city name differs from the
 * model's city. Tapping a note opens WebActivity with that note's id.
 */
package com.lanvivia.travel.youyou.travel.travels.ui.fragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.TravelsData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import com.lanvivia.travel.youyou.travel.viewmodel.TravelItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import kotlinx.android.synthetic.main.item_home_travel.view.*
import kotlinx.android.synthetic.main.item_label.view.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.ArrayList

/*
* 首页 [travel] 碎片
* */
@Suppress("DEPRECATION")
class HomeTravelPagerWithinFragment : BaseFragment() {
    // 标签列表
    internal val mLabelList: ArrayList<LabelData> by lazy { ArrayList<LabelData>() }
    // 游记列表
    private val mTravelList: ArrayList<TravelsData> by lazy { ArrayList<TravelsData>() }
    var mModel: TravelItemDisplayViewModel? = null
    // 标签适配器
    internal var mLabelAdapter: BaseAdapter<LabelData>? = null

    private var mTravelAdapter: BaseAdapter<TravelsData>? = null

    override fun bindLayout(): Int = R.layout.fragment_home_travel_pager_within

    override fun initEvent(savedInstanceState: Bundle?) {
        // 订阅游记数据
        mModel = ViewModelProviders.of(this).get(TravelItemDisplayViewModel::class.java)
        // Each emission replaces the contents of mTravelList instead of assigning a new list,
        // because this same instance was handed to the adapter.
        mModel?.mResponses?.observe(this, Observer {
            it?.let {
                mTravelList.clear()
                mTravelList.addAll(it)
                // An empty result shows a toast, but the list is still cleared and redrawn empty.
                if (mTravelList.size == 0){
                    ToastUtils.showTextToas()
                }
                mTravelAdapter?.notifyDataSetChanged()
            }
        })

        // Once labels are present, later emissions are ignored, so the checked states set by
        // clicks are not overwritten.
        mModel?.lableList?.observe(this, Observer {
            // 为空则填充数据
            if (mLabelList.isEmpty()) {
                it?.let { mLabelList.addAll(it)}
                mLabelAdapter?.notifyDataSetChanged()
            }
        })

        // Falls back to "精选" when the fragment has no arguments or no TYPE_KEY entry.
        mModel?.gmjournaltype = arguments?.getString(TYPE_KEY) ?: "精选"

        initLabelAdapter()
        initTravelAdapter()
    }

    override fun initViewListener() {

    }

    override fun net() {
        context?.let { mModel?.query(it)}
    }

    override fun detachEvent() {

    }

    /*
     * 初始化 [labelAdapter]
    * */
    private fun initLabelAdapter() {
        // Horizontal orientation makes the labels scroll as a single row.
        val manager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }

        // view!! throws NullPointerException if the fragment's view has not been created yet, so
        // initEvent must run after view creation.
        view!!.findViewById<RecyclerView>(R.id.rv_LabelList).layoutManager = manager
        mLabelAdapter = BaseAdapter(R.layout.item_label, mLabelList, { view, data, _ ->
            view.item_cb_labelName.text = data.lable.toString()
            view.item_cb_labelName.isChecked = data.checked
            // Clicking one label unchecks every label first; the clicked one keeps its box's state.
            // When the box ends up unchecked, the label filter is cleared to "". Picking the label
            // already in use returns without querying again.
            view.item_cb_labelName.click { iv ->
                for(index in mLabelList){
                    index.checked = false
                }
                data.checked = iv.isChecked
                mModel?.let {
                    if(!iv.isChecked) it.lable = ""
                    else if(it.lable.equals(data.lable)) return@click
                    else it.lable = data.lable.toString()
                    // Runs only when the label filter actually changed, with either the cleared or
                    // the new label.
                    context?.let { ct -> it.query(ct) }
                    }
                // Redraws every row so the other labels' boxes show as unchecked. The early return
                // for the label already in use skips this redraw.
                mLabelAdapter?.notifyDataSetChanged()
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_LabelList).adapter = mLabelAdapter
    }

    /*
    * 初始化 [travelAdapter]
    * */
    private fun initTravelAdapter() {
        view!!.findViewById<RecyclerView>(R.id.rv_TravelList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        mTravelAdapter = BaseAdapter(R.layout.item_home_travel, mTravelList, { view, data, _ ->
            view.apply {
                item_iv_coverChart.loadImageFromUrl(data.cover)
                item_tv_title.text = data.title
                // For example, a totalday of 3 shows "3天".
                item_tv_days.text = "${data.totalday}天"
                item_tv_city.text = " ${data.city}"
                item_tv_introduction.text = data.content
                item_tv_author.text = data.authorname
                item_tv_fabulous.text = "  " + data.likescount
                item_tv_browsingVolume.text = "  " + data.viewCount.toString()
                item_tv_time.text = data.createtime
                item_tv_borrow.text = data.referenceCount.toString()
            }
            view.click {
                // Passes the note id as a string together with the fixed type "5" to WebActivity.
                startActivity<WebActivity>("WEB_ID_KEY" to data.id.toString(), "WEB_TYPE_KEY" to "5")
            }
        })
        view!!.findViewById<RecyclerView>(R.id.rv_TravelList).adapter = mTravelAdapter
    }

    override fun onResume() {
        super.onResume()
        mModel?.apply {
            // Example: with no saved city and a model city of "北京", null differs from "北京", so the
            // city is set to "北京" again and a query runs on every resume.
            if(city != CityInfoConst.readCityInfo()?.name){
                city = CityInfoConst.readCityInfo()?.name ?: "北京"
                // context!! throws if the fragment is not attached when it resumes.
                query(context!!, false)
            }
        }
    }

    companion object {
        // 类型标记
        private const val TYPE_KEY = "HomeTravelPagerWithinFragment"

        /*
        * 初始化 [HomeTravelPagerWithinFragment] 碎片
        * [typeStr] 游记类型标识
        * */
        @JvmStatic
        fun newInstance(typeStr: String) =
            HomeTravelPagerWithinFragment().apply {
                // The type goes into the arguments Bundle, which Android restores when it
                // recreates the fragment, so initEvent can read it back.
                val args = Bundle()
                args.putString(TYPE_KEY, typeStr)
                arguments = args
            }
    }
}
