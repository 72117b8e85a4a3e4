package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lanvivia.travel.youyou.networke.bean.ScenicSpotData
import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils

/**
 * 景点轮播图：每页显示景点的 photourl，按 delayTime 自动翻页（触摸时暂停），点击回调该景点。
 */
class BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private val mItems = ArrayList<ScenicSpotData>()
    private var mDelayTime = 3000L
    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(item: ScenicSpotData)
    }

    private val autoPlay = object : Runnable {
        override fun run() {
            if (mItems.size > 1) {
                // A hidden banner (e.g. its fragment hidden) keeps its page until shown again.
                if (isShown) currentItem = (currentItem + 1) % mItems.size
                postDelayed(this, mDelayTime)
            }
        }
    }

    private val bannerAdapter = object : PagerAdapter() {
        override fun getCount(): Int = mItems.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = mItems[position]
            val imageView = ImageView(container.context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImgLoadUtils.loadImg(container.context, item.photourl, imageView)
            imageView.setOnClickListener { mListener?.onItemClick(item) }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        // Pages are rebuilt from the new list on every build().
        override fun getItemPosition(obj: Any): Int = POSITION_NONE
    }

    init {
        adapter = bannerAdapter
    }

    fun delayTime(delayTime: Int): BannerView {
        mDelayTime = delayTime.toLong()
        return this
    }

    /**
     * Shows [list] (copied, so the caller may refill its list) from the first page and restarts
     * the auto play.
     */
    fun build(list: List<ScenicSpotData>): BannerView {
        mItems.clear()
        mItems.addAll(list)
        bannerAdapter.notifyDataSetChanged()
        setCurrentItem(0, false)
        startAutoPlay()
        return this
    }

    fun setListener(listener: OnItemClickListener) {
        mListener = listener
    }

    private fun startAutoPlay() {
        removeCallbacks(autoPlay)
        if (mItems.size > 1 && isAttachedToWindow) {
            postDelayed(autoPlay, mDelayTime)
        }
    }

    private fun stopAutoPlay() {
        removeCallbacks(autoPlay)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> stopAutoPlay()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoPlay()
    }

    override fun onDetachedFromWindow() {
        stopAutoPlay()
        super.onDetachedFromWindow()
    }
}
