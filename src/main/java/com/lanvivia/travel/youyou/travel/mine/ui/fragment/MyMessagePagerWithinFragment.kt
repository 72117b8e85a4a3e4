/*
 * Shows a vertical list of message rows in which every row's icon loads the same remote image.
 * When the base fragment calls initEvent, the list gets five entries, and the RecyclerView gets a
 * linear layout manager and an adapter. newInstance puts a type string into the arguments.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseFragment
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl

class MyMessagePagerWithinFragment : BaseFragment() {

    override fun net() {}
    override fun bindLayout(): Int = R.layout.fragment_my_message_pager_within
    override fun initEvent(savedInstanceState: Bundle?) {
        initMessageAdapter()
    }

    override fun initViewListener() {}
    override fun detachEvent() {}

    private fun initMessageAdapter() {
        // Five entries make five rows, and the binding lambda ignores each entry, so their content
        // never shows.
        mMessageList.add("")
        mMessageList.add("")
        mMessageList.add("")
        mMessageList.add("")
        mMessageList.add("")

        // The view!! calls throw if this runs before the fragment's view exists or after it is
        // gone.
        view!!.findViewById<RecyclerView>(R.id.mRecy).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val mMessageAdapter = BaseAdapter(R.layout.item_message_layout, mMessageList) { itemView, _, _ ->
            itemView.findViewById<ImageView>(R.id.mIcon).loadImageFromUrl("https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3687940323,1321692529&fm=27&gp=0.jpg")
        }
        view!!.findViewById<RecyclerView>(R.id.mRecy).adapter = mMessageAdapter
    }

    companion object {
        private const val TYPE_KEY = "MyMessagePagerWithinFragment"

        @JvmStatic
        fun newInstance(typeStr: String): MyMessagePagerWithinFragment {
            return MyMessagePagerWithinFragment().apply {
                arguments = Bundle().apply {
                    // The string is stored under TYPE_KEY as the fragment's arguments.
                    putString(TYPE_KEY, typeStr)
                }
            }
        }
    }

    /**
     * The list is created lazily on first use and lives as long as the fragment, so each call to
     * initMessageAdapter adds five more entries.
     */
    private val mMessageList by lazy { ArrayList<String>() }

}
