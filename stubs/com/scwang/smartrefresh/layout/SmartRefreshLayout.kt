// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, not served
// here): a vertical layout around one content view. Pulling down while the content is at its top
// refreshes; pushing up while it is at its end loads more. The header/footer views show meanwhile.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.api.OnRefreshLoadmoreListener
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), RefreshLayout {

    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var listener: OnRefreshLoadmoreListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val triggerDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    var isRefreshing = false
        private set
    var isLoading = false
        private set

    @set:JvmName("setEnableScrollContentWhenLoadedFlag")
    var isEnableScrollContentWhenLoaded = true
    @set:JvmName("setEnableFooterFollowWhenLoadFinishedFlag")
    var isEnableFooterFollowWhenLoadFinished = false

    init {
        orientation = VERTICAL
    }

    /** The content takes the room the header and footer leave. */
    override fun onFinishInflate() {
        super.onFinishInflate()
        content()?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
    }

    fun setEnableScrollContentWhenLoaded(enabled: Boolean): SmartRefreshLayout {
        isEnableScrollContentWhenLoaded = enabled
        return this
    }

    fun setEnableFooterFollowWhenLoadFinished(enabled: Boolean): SmartRefreshLayout {
        isEnableFooterFollowWhenLoadFinished = enabled
        return this
    }

    fun setRefreshHeader(header: RefreshHeader?): SmartRefreshLayout {
        this.header?.let { removeView(it.getView()) }
        this.header = header
        header?.getView()?.let {
            it.visibility = View.GONE
            addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        return this
    }

    fun setRefreshFooter(footer: RefreshFooter?): SmartRefreshLayout {
        this.footer?.let { removeView(it.getView()) }
        this.footer = footer
        footer?.getView()?.let {
            it.visibility = View.GONE
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        return this
    }

    fun setOnRefreshLoadmoreListener(listener: OnRefreshLoadmoreListener?): SmartRefreshLayout {
        this.listener = listener
        return this
    }

    override fun finishRefresh(delayed: Int): RefreshLayout = finishRefresh(delayed, true)

    /**
     * success is ignored here and the header gets no finish callback, so a failed refresh looks
     * the same as a good one. The library passes success on to the header so it can show the
     * outcome.
     */
    override fun finishRefresh(delayed: Int, success: Boolean): RefreshLayout {
        postDelayed({
            isRefreshing = false
            header?.getView()?.visibility = View.GONE
        }, delayed.toLong())
        return this
    }

    override fun finishLoadMore(delayed: Int): RefreshLayout {
        postDelayed({
            isLoading = false
            footer?.getView()?.visibility = View.GONE
            if (isEnableScrollContentWhenLoaded) content()?.scrollBy(0, footer?.getView()?.height ?: 0)
        }, delayed.toLong())
        return this
    }

    /** The first child that is neither the header nor the footer view. */
    private fun content(): View? = (0 until childCount).map { getChildAt(it) }
            .firstOrNull { it !== header?.getView() && it !== footer?.getView() }

    /** Watches the gesture without taking it from the content. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Nothing moves with the finger. The content keeps every event, and only the distance from
        // down to up decides: past 60 dp down at the top, or past the touch slop up at the end.
        // The library drags the header or footer along with the pull.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val dy = ev.y - downY
                val content = content()
                if (dy > maxOf(triggerDistance, touchSlop.toFloat()) && content?.canScrollVertically(-1) != true) {
                    startRefresh()
                } else if (-dy > touchSlop && content?.canScrollVertically(1) != true) {
                    startLoadmore()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun startRefresh() {
        if (isRefreshing || isLoading) return
        isRefreshing = true
        header?.getView()?.visibility = View.VISIBLE
        listener?.onRefresh(this)
    }

    private fun startLoadmore() {
        if (isRefreshing || isLoading) return
        isLoading = true
        footer?.getView()?.visibility = View.VISIBLE
        listener?.onLoadmore(this)
    }
}
