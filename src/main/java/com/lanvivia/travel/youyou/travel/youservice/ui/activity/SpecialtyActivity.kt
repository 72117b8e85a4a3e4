/*
 * Shows a scrollable list of specialty items for the current location city and lets the user sort
 * it, change city and refresh it. initEvent gets a SpecialtyItemDisplayViewModel, whose mResponses
 * LiveData results overwrite the adapter's backing list. It then sets the model's city, builds the
 * adapter and the refresh layout, and runs the first query. The sort menu, pull-to-refresh,
 * load-more and a city change seen in onRestart each write to the model and then ask it to query
 * again.
 */
package com.lanvivia.travel.youyou.travel.youservice.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout

import com.lanvivia.travel.youyou.networke.bean.SpecialtyData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.extend.setTextColor
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.guide.citypicker.CityPickerActivity
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshFooter
import com.lanvivia.travel.youyou.travel.guide.weight.CustomRefreshHeader
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.viewmodel.SpecialtyItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.activity_specialty.*
import kotlinx.android.synthetic.main.activity_specialty.view.*
import kotlinx.android.synthetic.main.item_specialty_list.view.*

import org.jetbrains.anko.startActivity

/**
 * 特产列表
 */
class SpecialtyActivity : BaseActivity() {
    /**
     * Backed by mSpecialtyList, the same list instance the observer refills, so
     * notifyDataSetChanged alone is enough to show new results.
     */
    private lateinit var mSpecialtyAdapter: BaseAdapter<SpecialtyData>
    /**
     * Created once and never reassigned; each result clears and refills it in place.
     */
    private val mSpecialtyList by lazy { ArrayList<SpecialtyData>() }
    /**
     * Its city and type fields are assigned just before the query calls in this activity.
     */
    var mModel: SpecialtyItemDisplayViewModel? = null
    override fun bindLayout(): Int {
        return R.layout.activity_specialty
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        // Scoped to this activity through ViewModelProviders, so the same model instance survives
        // configuration changes.
        mModel = ViewModelProviders.of(this).get(SpecialtyItemDisplayViewModel::class.java)
        // Each non-null result replaces the whole list rather than appending to it; a null
        // emission is ignored and leaves the old rows on screen.
        mModel?.mResponses?.observe(this@SpecialtyActivity, Observer {
            if (it != null) {
                mSpecialtyList.clear()
                mSpecialtyList.addAll(it)
                // Touches the lateinit adapter, which is assigned further down in this method
                // before the first query is issued.
                mSpecialtyAdapter.notifyDataSetChanged()
            }
        })
        /**
         * toolbar title
         */
        this.mToolbr.toolbar_tv_title.text = "特产列表"
        /**
         * toolbar back
         */
        this.mToolbr.toolbar_iv_break.click {
            AppManager.getInstance().finishActivity(this)
        }
        /**
         *  city
         */
        mModel?.city = CityInfoConst.getLocationCity()
        // Shows the same value stored on the model, which onRestart later compares against.
        specialty_tv_city.text = mModel?.city
        /**
         * Init Adapter
         */
        initSpecialtyListAdapter()
        /**
         *  Init Smart Refresh layout
         */
        initSmartRefreshLayout()
        // The first load runs only after the adapter and the refresh layout are in place.
        mModel?.query(this)
    }


    override fun initViewListener() {
        specialty_tv_condition.click {
            // The chosen label is stored in mModel.type unchanged, trailing spaces included.
            val mLabelList = arrayListOf("价格由高到低  ", "价格由低到高  ")
            ScenicSpotMenuUtils
                    .newInstance(this, mRange_conditionList, 90, mLabelList, specialty_tv_condition.text.toString())
                    .toggle {
                        specialty_tv_condition.text = it
                        setTextColor(specialty_tv_condition!!, R.color.condition_item_selection_cr)
                        mModel?.type = it
                        // A new sort order re-runs the first-page query rather than the load-more
                        // call.
                        mModel?.query(this)
                    }
        }
        /**
         * city Pick
         */
        specialty_tv_city.click {
            // No result is read back here; a changed city is picked up in onRestart when this
            // activity returns to the foreground.
            startActivity<CityPickerActivity>()
        }
    }

    /**
     * The LiveData observer is bound to this activity's lifecycle, so it needs no manual removal
     * here.
     */
    override fun detachEvent() {
    }


    /**
     * Init Adapter
     */
    private fun initSpecialtyListAdapter() {
        mRecy.layoutManager = LinearLayoutManager(BaseApplication.context, LinearLayout.VERTICAL, false)
        // The binder gets the row view and its item; the third argument is unused.
        mSpecialtyAdapter = BaseAdapter(R.layout.item_specialty_list, mSpecialtyList) { view, it, _ ->
            view.mSpecialty_image.loadImageFromUrl(it.photourl)
            view.mSpecialty_title.text = it.name
            // For example, a price of 80 is shown as "80 /人".
            view.mPrice.text = "${it.price} /人"
            view.mAddress.text = it.shopsite
            view.mType.text = it.category
            view.mFabulous.text = it.probability
            val label = it.label
            // Labels are comma separated. For example, "a,b" shows two labels, while "a,b,c" hides
            // both.
            // No label hides both label views, as a recycled row may still show another item's.
            val labelList = label?.split(",")?.toList() ?: listOf()
            if (labelList != null) {
                when (labelList.size) {
                    1 -> {
                        view.mLabel1.visible()
                        view.mLabel2.gone()
                        view.mLabel1.text = labelList[0]
                    }
                    2 -> {
                        view.mLabel1.visible()
                        view.mLabel2.visible()
                        view.mLabel1.text = labelList[0]
                        view.mLabel2.text = labelList[1]
                    }
                    else -> {
                        view.mLabel1.gone()
                        view.mLabel2.gone()
                    }
                }
            }
            // Opens the detail page for this row's item, passing the id and the type "3" as string
            // extras.
            view.click { _ ->
                startActivity<WebActivity>("WEB_ID_KEY" to it.id.toString(),
                        "WEB_TYPE_KEY" to "3")
            }

        }
        mRecy.adapter = mSpecialtyAdapter
    }

    /**
     *  Init Smart Refresh layout
     */
    private fun initSmartRefreshLayout() {
        mSmartRefreshLayout.setRefreshHeader(CustomRefreshHeader(this))
        mSmartRefreshLayout.setRefreshFooter(CustomRefreshFooter(this, "加载中…"))
        mSmartRefreshLayout.setEnableScrollContentWhenLoaded(true)
        mSmartRefreshLayout.setEnableFooterFollowWhenLoadFinished(true)
        mSmartRefreshLayout.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {

            override fun onLoadmore(refreshLayout: RefreshLayout?) {
                // finishLoadMore(2000) ends the footer animation after a 2000 ms delay, whether or
                // not quseryMore has returned by then.
                refreshLayout?.finishLoadMore(2000)
                // Load-more goes through quseryMore, while pull-to-refresh calls query.
                mModel?.quseryMore(this@SpecialtyActivity)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // As with load-more, the header closes after a fixed 2000 ms delay that does not
                // depend on the query result.
                refreshlayout.finishRefresh(2000)
                mModel?.query(this@SpecialtyActivity)
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        // The location city is read again here because it may have changed while this activity was
        // stopped.
        val city = CityInfoConst.getLocationCity()
        mModel?.let {
            // Only a changed city reloads the list. For example, returning with the same city
            // keeps the current rows and sends no query.
            if (it.city != city) {
                specialty_tv_city.text = city
                mModel?.city =city
                mModel?.query(this)
            }
        }
    }
}
