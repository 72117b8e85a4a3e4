/*
 * Shows the user's preselected trip nodes in a three-column grid and lets them pass the checked
 * ones on or delete them. initEvent creates a PreselectionTripViewModel, and each value its
 * mResponses LiveData emits refills the shared mPreselectionTripList, which both the adapter and
 * the span lookup read. The checked flag on each item is the shared selection state, read by the
 * complete and delete buttons and rewritten by the select-all toggle. The toolbar's manage and
 * cancel buttons swap which of the complete and delete buttons is visible.
 */
package com.lanvivia.travel.youyou.travel.trip.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.viewmodel.PreselectionTripViewModel

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_preselection_trip.*
import kotlinx.android.synthetic.main.activity_preselection_trip.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PreselectionTripActivity : BaseActivity() {
    /**
     * The same list instance is handed to the adapter, so its contents are cleared and refilled
     * rather than the list being replaced; a new list would leave the adapter showing stale data.
     */
    private val mPreselectionTripList by lazy { mutableListOf<TripNodeData>() }
    private var mPreselectionTripAdapter: PreselectionTripAdapter? = null
    private var isAllElection = false

    private var mModel: PreselectionTripViewModel? = null
    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(PreselectionTripViewModel::class.java).apply {
            mResponses?.observe(this@PreselectionTripActivity, Observer {
                // Clearing comes first, so a null emission empties the grid instead of keeping the
                // old rows.
                mPreselectionTripList.clear()
                it?.let {
                    mPreselectionTripList.addAll(it)
                }
                mPreselectionTripAdapter?.notifyDataSetChanged()
            })
        }

        initToolbr()
        initAdapter()


        // The query is issued last, after the observer, toolbar and adapter are set up, so its
        // result reaches a non-null adapter.
        mModel?.query(this@PreselectionTripActivity)
    }

    private fun initAdapter() {
        val manager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        mRecy.layoutManager = manager
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Type 0 rows take all 3 columns and so sit alone on a line. Type 1 rows take 1 column
            // each, so three fit side by side. Any other type also takes 1 column.
            override fun getSpanSize(position: Int): Int = when {
                mPreselectionTripList[position]?.type == 1 -> 1
                mPreselectionTripList[position]?.type == 0 -> 3
                else -> 1
            }
        }
        mPreselectionTripAdapter = PreselectionTripAdapter(this, mPreselectionTripList)
        mRecy.adapter = mPreselectionTripAdapter
    }

    override fun initViewListener() {
        mComplete.click {
            val selectionList = mutableListOf<TripNodeData>()
            mPreselectionTripList.forEach {
                if (it.checked) {
                    selectionList.add(it)
                }
            }
            // With no sign extra, the selection opens TripPreservationActivity, and an empty
            // selection only shows a toast. With a sign, the selection is returned to the caller
            // even when empty.
            val sign = intent.getStringExtra(TripEditActivity.SIGN_KEY)
            if (sign.isNullOrEmpty()) {
                when (selectionList.size) {
                    0 -> {
                        toast("请您先选择将要保存的行程，再进行保存操作！")
                    }
                    else -> {
                        startActivity<TripPreservationActivity>(TripPreservationActivity.PARAMETER_KEY to selectionList)
                    }
                }
            } else {

                val mIntent = Intent().apply {
                    putExtra(TripEditActivity.SIGN_KEY, selectionList as Serializable)
                }
                // TripEditActivity.REQUEST_CODE is passed as the result code, so the caller has to
                // match on that value.
                setResult(TripEditActivity.REQUEST_CODE, mIntent)
                AppManager.getInstance().finishActivity(this@PreselectionTripActivity)
            }

        }
        mDelete.click {
            // The ids of the checked items are sent as strings. An empty array is still passed to
            // the model when nothing is checked, and the local list is left unchanged here.
            val idList = mutableListOf<String>()
            mPreselectionTripList.forEach {
                if (it.checked) {
                    idList.add(it.id.toString())
                }
            }
            mModel?.deletePreselectionTrip(this@PreselectionTripActivity, idList.toTypedArray())
        }
        isChoice.click {
            // This sets every place row (type 1, not the headers) to the new state and overrides
            // any single checks; the icon follows this flag, not the items.
            isAllElection = !isAllElection
            mPreselectionTripList.forEach {
                it.checked = isAllElection && it.type == 1
            }
            when (isAllElection) {
                true -> {
                    isChoice.setImageResource(R.drawable.ic_preselection_selection)
                }
                else -> {
                    isChoice.setImageResource(R.drawable.ic_preselection_unchecked)
                }
            }
            mPreselectionTripAdapter?.notifyDataSetChanged()
        }
    }

    override fun detachEvent() {

    }

    override fun bindLayout(): Int = R.layout.activity_preselection_trip

    /**
     * 初始化ToolBar：标题、管理/取消按钮和返回键
     */
    private fun initToolbr() {
        // The manage and cancel buttons start with their text set here. Their clicks only toggle
        // visibility and never change the checked flags.
        mToolbr.toolbar_tv_title.text = "预选行程"
        mToolbr.toolbar_iv_complete.text = "管理"
        mToolbr.toolbar_iv_complete1.text = "取消"
        mToolbr.toolbar_iv_break.click {
            AppManager.getInstance().finishActivity(this@PreselectionTripActivity)
        }
        mToolbr.toolbar_iv_complete.click {
            mDelete.visible()
            mComplete.gone()
            mToolbr.toolbar_iv_complete.gone()
            mToolbr.toolbar_iv_complete1.visible()
        }
        mToolbr.toolbar_iv_complete1.click {
            mDelete.gone()
            mComplete.visible()
            mToolbr.toolbar_iv_complete.visible()
            mToolbr.toolbar_iv_complete1.gone()
        }
    }
}
