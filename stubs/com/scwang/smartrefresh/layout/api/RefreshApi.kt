// Stand-in for SmartRefreshLayout's API (com.scwang.smartrefresh.layout.api, not served here): the
// layout interface, the refresh/load-more listener and the header/footer interfaces.
package com.scwang.smartrefresh.layout.api

import android.view.View

/** What the listener gets back: the calls that end a refresh or a load. */
interface RefreshLayout {
    fun finishRefresh(delayed: Int): RefreshLayout
    fun finishRefresh(delayed: Int, success: Boolean): RefreshLayout
    fun finishLoadMore(delayed: Int): RefreshLayout
}

interface OnRefreshLoadmoreListener {
    fun onRefresh(refreshlayout: RefreshLayout)
    fun onLoadmore(refreshlayout: RefreshLayout?)
}

/** A header: the view shown above the content while refreshing. */
interface RefreshHeader {
    fun getView(): View
}

/** A footer: the view shown below the content while loading more. */
interface RefreshFooter {
    fun getView(): View
}
