// Stand-in for Banner (com.youth.banner.Banner and Transformer, not served here): a ViewPager of the
// given items drawn by the given ImageLoader, auto-played with a Handler, with a click callback that
// gets the item's position.
package com.youth.banner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

/** The page animations; only the plain slide is used. */
object Transformer {
    @JvmField
    val Default: Class<out ViewPager.PageTransformer> = DefaultTransformer::class.java
}

/** The plain slide: pages are left where the pager puts them. */
class DefaultTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {}
}

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val pager = ViewPager(context)
    private val handler = Handler(Looper.getMainLooper())
    private var images: List<*> = emptyList<Any>()
    private var imageLoader: ImageLoader? = null
    private var listener: OnBannerListener? = null
    private var autoPlay = true
    private var delayTime = 2000
    /**
     * The style and indicator gravity are stored but never read, so no indicator or title is
     * drawn, unlike Banner, which draws the chosen indicator.
     */
    private var bannerStyle = 1
    private var indicatorGravity = 7

    private val task = object : Runnable {
        override fun run() {
            if (images.size > 1 && autoPlay) {
                // After the last page this jumps back to page 0, whereas Banner pads its pages so
                // auto-play keeps scrolling forward in an endless loop.
                pager.currentItem = (pager.currentItem + 1) % images.size
                handler.postDelayed(this, delayTime.toLong())
            }
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setBannerStyle(bannerStyle: Int): Banner { this.bannerStyle = bannerStyle; return this }

    fun setImageLoader(imageLoader: ImageLoader): Banner { this.imageLoader = imageLoader; return this }

    fun setImages(images: List<*>): Banner { this.images = ArrayList(images); return this }

    fun setBannerAnimation(transformer: Class<out ViewPager.PageTransformer>): Banner {
        pager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance())
        return this
    }

    fun isAutoPlay(isAutoPlay: Boolean): Banner { autoPlay = isAutoPlay; return this }

    fun setDelayTime(delayTime: Int): Banner { this.delayTime = delayTime; return this }

    fun setIndicatorGravity(type: Int): Banner { indicatorGravity = type; return this }

    fun setOnBannerListener(listener: OnBannerListener): Banner { this.listener = listener; return this }

    /** Builds the pages from the images set so far and starts auto-play. */
    fun start(): Banner {
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val loader = imageLoader!!
                val view = loader.createImageView(context)
                view.scaleType = ImageView.ScaleType.FIT_XY
                loader.displayImage(context, images[position]!!, view)
                view.setOnClickListener { listener?.OnBannerClick(position) }
                container.addView(view)
                return view
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        startAutoPlay()
        return this
    }

    fun startAutoPlay() {
        handler.removeCallbacks(task)
        if (autoPlay) handler.postDelayed(task, delayTime.toLong())
    }

    fun stopAutoPlay() {
        handler.removeCallbacks(task)
    }

    /** A finger on the banner pauses auto-play until it lifts. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> stopAutoPlay()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> startAutoPlay()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        stopAutoPlay()
        super.onDetachedFromWindow()
    }
}
