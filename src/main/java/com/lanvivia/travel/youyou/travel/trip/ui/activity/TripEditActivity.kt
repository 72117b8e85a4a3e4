/*
 * Hosts a trip itinerary editor: a draggable list of day headers and place nodes laid over an AMap
 * map that marks each place and joins the places with a red line. The ViewModel loads the trip for
 * the id in the intent and posts lists to mResponses. The observer copies each list into
 * mTripDetailsList, refreshes the adapter and redraws the map. Dragging a place row reorders that
 * list in place, copies the order into the model's list and redraws. New places come back from
 * PreselectionTripActivity and go to addDayTrip, 完成 calls updateTrip, and any value posted to mTag
 * closes the screen; the map view gets the activity's lifecycle callbacks throughout.
 */
package com.lanvivia.travel.youyou.travel.trip.ui.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lanvivia.travel.youyou.networke.bean.TripNode1Data
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.trip.ui.weight.ScrollLayout
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.viewmodel.TripDetailsItemDisplayViewModel
import com.lanvivia.travel.youyou.travel.web.WebActivity

import kotlinx.android.synthetic.main.activity_trip_edit.*
import kotlinx.android.synthetic.main.item_trip_edit.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import java.util.ArrayList
import java.util.Collections

class TripEditActivity : BaseActivity(),
    AMap.InfoWindowAdapter,
    View.OnClickListener,
    AMap.OnMarkerClickListener,
    AMap.OnMapClickListener,
    ScrollLayout.OnScrollChangedListener {
    /**
     * REQUEST_CODE is both the request code sent out and the result code onActivityResult expects
     * back; SIGN_KEY names both the outgoing flag extra and the returned selection extra.
     */
    companion object {
        const val ID_KEY = "id"
        const val SIGN_KEY = "sign"
        const val REQUEST_CODE = 1111
    }

    override fun bindLayout(): Int = R.layout.activity_trip_edit
    /**
     * Taken from the map view once in initEvent; every overlay, listener and camera change goes
     * through it.
     */
    protected var aMap: AMap? = null
    var infoWindow: View? = null
    internal var mModel: TripDetailsItemDisplayViewModel? = null
    /**
     * The one list instance the adapter holds, so it is refilled or reordered in place and never
     * replaced; rows with dayindex 0 are place nodes and all others are day headers.
     */
    private val mTripDetailsList: MutableList<TripNode1Data> by lazy { ArrayList<TripNode1Data>() }
    /**
     * Every marker drawn by wholeDrawingLine is appended here, so onMapClick can hide their info
     * windows.
     */
    private var markerList: MutableList<Marker>? = null
    private var mTripDetailsAdapter: BaseAdapter<TripNode1Data>? = null
    /**
     * Set to the last marker passed to getInfoWindow.
     */
    var marker: Marker? = null
    /**
     * map.onCreate must run before map.map is read, and both observers are registered before query
     * is called, so the first list the model posts reaches this screen.
     */
    override fun initEvent(savedInstanceState: Bundle?) {
        markerList = ArrayList()
        map.onCreate(savedInstanceState)// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        if (aMap == null) {
            aMap = map.map
        }
        MapUtils.setUiSettings(aMap!!, false, false, false, true)
        aMap?.setInfoWindowAdapter(this)
        aMap?.setOnMapClickListener(this)
        mModel = ViewModelProviders.of(this).get(TripDetailsItemDisplayViewModel::class.java) // 获取ViewModel;
        /**添加观察者**/
        mModel?.mResponses?.observe(this, Observer<MutableList<TripNode1Data>> { list ->
            if (list != null) {
                // Clearing and refilling keeps the adapter's list reference valid, so
                // notifyDataSetChanged binds the new rows.
                mTripDetailsList.clear()
                mTripDetailsList.addAll(list)
                mTripDetailsAdapter?.notifyDataSetChanged()
                wholeDrawingLine(mTripDetailsList)
            }
        })
        // The posted value is not checked, so true and false both finish the activity.
        mModel?.mTag?.observe(this, Observer<Boolean> {
            AppManager.getInstance().finishActivity(this)
        })
        initToolbr()
        initTripDetailsAdapter()
        initLayout()
        initItemTouchHelper()
        // The id is stored on the model before query is called.
        mModel?.id = intent.getStringExtra(ID_KEY)
        mModel?.query(this)
    }

    override fun initViewListener() {
        // Opens the picker for a result; the chosen nodes come back through onActivityResult.
        mAddTrip.click{
                val intent = Intent(this, PreselectionTripActivity::class.java)
                intent.putExtra(SIGN_KEY, "sige")
                startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun detachEvent() {
        map.onDestroy()
    }


    /**
     * 适配器
     */
    private fun initTripDetailsAdapter() {
        mRecy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each bind first resets the row's horizontal scroll to the start, so a recycled row does
        // not keep the offset of the item it showed before.
        mTripDetailsAdapter = BaseAdapter(R.layout.item_trip_edit, mTripDetailsList) { view, data, i ->
            view.hsv_scroll.smoothScrollTo(0, 0)


            // Only dayindex 0 shows the place layout; any other value, including null, shows the
            // header, e.g. dayindex 2 gives "DAY: 2".
            if (data.dayindex != null && 0 == data.dayindex) {
                view.mHead.gone()
                view.mContent.visible()
                view.mTitle.text = data.title
                view.mCreateTime.text = "开放：" + data.createtime
                view.mAddress.text = "地址：" + data.nodeAddress
                view.mDistance.text = MapUtils.calculateLineDistance(data.lat, data.lng)
                view.mImage.loadRoundCornerImg(data.photourl)
            } else {
                view.mHead.visible()
                view.mContent.gone()
                view.mDay.text = "DAY: " + data.dayindex
                view.mCity.text = data.city
            }

            // A tap on a place row opens WebActivity with the node's sourceid and its sourcetype
            // as text for types 1, 3, 4 and 5; other types, and null, give a toast; taps on header
            // rows do nothing.
            view.click {
                if (data.dayindex != null && 0 == data.dayindex) {
                    when (data.sourcetype?.toInt()) {
                        1 -> this.startActivity<WebActivity>(
                            "WEB_ID_KEY" to data.sourceid.toString(),
                            "WEB_TYPE_KEY" to "1")
                        3 -> startActivity<WebActivity>(
                            "WEB_ID_KEY" to data.sourceid.toString(),
                            "WEB_TYPE_KEY" to "3")
                        4 -> startActivity<WebActivity>(
                            "WEB_ID_KEY" to data.sourceid.toString(),
                            "WEB_TYPE_KEY" to "4")
                        5 -> startActivity<WebActivity>(
                            "WEB_ID_KEY" to data.sourceid.toString(),
                            "WEB_TYPE_KEY" to "5")
                        else -> toast("数据格式异常！")
                    }
                }

            }
            view.item_iv_delete.click {
                // Deletion goes through the model by the row's current adapter position (a drag
                // moves rows without rebinding them). The list and map are refreshed when the
                // model posts a new list to mResponses.
                mModel?.deleteTripNode(mRecy.getChildAdapterPosition(view))
            }
        }

        mRecy.adapter = mTripDetailsAdapter
    }


    /**
     * The panel ranges from offset 0 to half the screen height (960 px on a 1920 px screen),
     * counts as exited within 50 dp, starts in exit mode and opens when mTop is tapped.
     */
    private fun initLayout() {

        mLinear.setScrollView(mScrollLayout)
        //设置最小y距离
        mScrollLayout.setMinOffset(0)
        //设置最大y距离
        mScrollLayout.setMaxOffset((ScreenUtils.getScreenHeight() * 0.5).toInt())
        //设置退出y距离
        mScrollLayout.setExitOffset(ConvertUtils.dp2px(50f))
        // 上滑到可以退出的时候自动退出
        mScrollLayout.setIsSupportExit(true)
        mScrollLayout.setAllowHorizontalScroll(true)
        mScrollLayout.setOnScrollChangedListener(this)
        // 当前模式
        mScrollLayout.setToExit()
        // 设置内部view的点击事件
        mTop.setOnClickListener {
            mScrollLayout.setToOpen()
        }


    }

    /**
     * 整体画线
     */
    private fun wholeDrawingLine(details: MutableList<TripNode1Data>) {
        // Only place nodes (dayindex 0) become map points; header rows are skipped.
        var nodes: MutableList<TripNode1Data> = ArrayList<TripNode1Data>()

        for (item in details
        ) {
            if (item.dayindex != null && 0 == item.dayindex) {
                nodes.add(item)
            }
        }
        // Removing all earlier markers and the old line lets each call redraw the route from
        // scratch.
        aMap?.clear()//清除覆盖物同时清除折线
        val polylineOptions = PolylineOptions()
        polylineOptions.width(10f)// 宽度
        polylineOptions.color(Color.RED) // 颜色
        polylineOptions.visible(true)// 可见
        // With no place nodes the map stays cleared and the camera does not move.
        if (nodes.size != 0) {//判断数据是否为空
            var pointList: MutableList<LatLng> = ArrayList<LatLng>()
            for (item in 0 until nodes.size) {
                val beans = nodes.get(item)
                var lat = beans.lat
                var lng = beans.lng
                var latLng: LatLng? = null
                if (lat != null && lng != null)
                    latLng = LatLng(lat, lng)
                // A node without coordinates gets no camera move, route point or marker.
                if (latLng == null) continue
                // The camera jumps to each point in turn; zoomToSpan after the loop sets the final
                // view.
                aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f))
                    polylineOptions.add(latLng)
                latLng?.let{ pointList.add(it)}
                val marker: Marker? = aMap?.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                getMyBitmap((item + 1).toString())
                            )
                        )
                )
                // The returned view is discarded; the call only fills the shared info window for
                // this marker and records it in this.marker.
                getInfoWindow(marker)
                // Storing the node on the marker is what render and the navigation click read back
                // for the title and coordinates.
                marker?.`object` = beans
                marker?.let { markerList?.add(it) }

            }

            map.map.addPolyline(polylineOptions)
            MapUtils.zoomToSpan(pointList, aMap)

        }


    }
    /**
     * 自定义Marker的图标和文字
     *
     * @param pm_val 要显示的数字
     */
    protected fun getMyBitmap(pm_val: String): Bitmap {
        // Draws the given text at 35 px in the window_bg colour, at pixel offset (23, 40), onto
        // the poiblue60 image and returns that bitmap as the marker icon.
        val bitmapdraw = BitmapDescriptorFactory.fromResource(R.drawable.poiblue60)
        var bitmap: Bitmap = bitmapdraw.bitmap
        bitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width,
            bitmap.height
        )
        val canvas = Canvas(bitmap)
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 35.0f
        textPaint.color = resources.getColor(R.color.window_bg)
        canvas.drawText(pm_val, 23.0f, 40.0f, textPaint)
        return bitmap
    }

    /**
     * Returns null here, since getInfoWindow supplies the whole window view.
     */
    override fun getInfoContents(marker: Marker?): View? {
        return null
    }

    /**
     * One inflated view serves every marker. render runs first and gives mMapD an empty click
     * handler; the listener set after it replaces that handler and starts navigation to the lng
     * and lat of the node stored on the marker.
     */
    override fun getInfoWindow(marker: Marker?): View {
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(this).inflate(R.layout.item_info_window, null)
        }
        marker?.let { infoWindow?.let { it1 -> render(it, it1) } }
        this.marker = marker
        infoWindow?.let {
            val mMapD = it.findViewById<TextView>(R.id.mMapD)
            mMapD?.let { it1 ->
                it1.setOnClickListener {
                    val beans = marker?.`object` as TripNode1Data?
                    MapUtils.navigation(beans?.lng, beans?.lat, this)
                }
            }
        }

            return infoWindow!!

    }



    /**
     * Does nothing unless the marker carries a TripNode1Data; title and message both show the
     * node's title, and the close icon calls this activity's onClick.
     */
    fun render(marker: Marker, view: View) {
        val beans = marker.`object` as TripNode1Data?
        if (beans != null) {

            //如果是自定义的Window
            val tvTitle = view.findViewById(R.id.mTitle) as TextView
            tvTitle.text = beans.title

            val tvContent = view.findViewById(R.id.message) as TextView
            tvContent.text = beans.title

            val close = view.findViewById(R.id.right) as ImageView
            close.setOnClickListener(this)

            val mMapDao = view.findViewById(R.id.mMapD) as TextView
            mMapDao.click() {
            }

        }

    }

    /**
     * Returning false keeps the map's own handling of marker taps.
     */
    override fun onMarkerClick(p0: Marker?): Boolean {
        return false
    }

    /**
     * A tap anywhere on the map hides the info window of every marker in markerList.
     */
    override fun onMapClick(p0: LatLng?) {
        markerList!!.forEach {
            it.hideInfoWindow()
        }
    }

    override fun onClick(p0: View?) {

    }


    /**
     * Rows move by long-press drag, up and down only; swiping is turned off with swipe flags of 0.
     */
    private fun initItemTouchHelper() {
        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun isLongPressDragEnabled(): Boolean = true
            /*是否允许上下拖动和左右滑动*/
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                //支持上下拖动
                val dragFlags =
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN
                //不支持左右滑动
                val swipeFlags = 0
                return makeMovementFlags(dragFlags, swipeFlags)

            }

            /*上下拖动的处理方法*/
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Only place rows can move; a header row returns false and stays put.
                val fromPosition = viewHolder.adapterPosition
                val dayindex = mTripDetailsList.get(fromPosition).dayindex
                if (dayindex != null && 0 == dayindex) {
                    val toPosition = target.adapterPosition
                    // Refusing target 0 keeps whatever row is first in that position.
                    if (toPosition == 0) {//不允许移到第一项
                        return false
                    }
                    // Adjacent swaps move the item one step at a time so the rows between shift
                    // over: from 1 to 3 swaps (1,2) then (2,3), turning [H, A, B, C] into [H, B,
                    // C, A].
                    if (fromPosition < toPosition) {
                        for (i in fromPosition until toPosition) {
                            Collections.swap(mTripDetailsList, i, i + 1)
                        }
                    } else {
                        // When fromPosition equals toPosition this test fails and no swap runs;
                        // from 3 to 1 swaps (3,2) then (2,1).
                        if (fromPosition >= toPosition + 1)
                            for (i in fromPosition downTo toPosition + 1) {
                                Collections.swap(mTripDetailsList, i, i - 1)
                            }
                    }
                    // notifyItemMoved moves the views without rebinding them, so the row positions
                    // shown stay in step with the list.
                    mTripDetailsAdapter?.notifyItemMoved(fromPosition, toPosition)
                    // The model's list takes the new order too, as 完成 saves from it.
                    mModel?.mResponses?.value?.apply { clear(); addAll(mTripDetailsList) }
                    // onMove fires at each step of one drag, so the markers and their numbers are
                    // redrawn after every step and follow the new order.
                    wholeDrawingLine(mTripDetailsList)
                    return true
                } else {
                    return false
                }


            }

            /*左右滑动时的处理方法*/
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Any non-idle state, such as dragging, greys the row under the touch.
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    //拖动时改变Item的背景状态
                    viewHolder?.itemView?.setBackgroundColor(Color.LTGRAY)
                }
            }

            // Colour 0 is fully transparent and clears the drag highlight when the row is
            // released.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                //恢复Item的背景状态
                viewHolder.itemView.setBackgroundColor(0)
            }
        })
        itemTouchHelper.attachToRecyclerView(mRecy)
    }

    /**
     * Back closes the screen at once; 完成 only asks the model to save, and the screen closes when
     * the model posts to mTag.
     */
    private fun initToolbr() {
        mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "编辑行程"
        mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).text = "完成"
        mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            AppManager.getInstance().finishActivity(this)
        }
        mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).click { mModel?.updateTrip(this) }

    }
/**
 * 添加行程
 */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker has to finish with resultCode equal to REQUEST_CODE and a serializable list
        // under SIGN_KEY; an empty list is ignored and adds nothing.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            val selection =
                data?.getSerializableExtra(SIGN_KEY) as MutableList<TripNodeData>
            if (selection.size != 0) {
                mModel?.addDayTrip(selection)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        //在activity执行onResume时执行map.onResume ()，重新绘制加载地图
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        //在activity执行onPause时执行map.onPause ()，暂停地图的绘制
        map.onPause()
    }

    /**
     * The saved map state is what map.onCreate receives in initEvent when the activity is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        //在activity执行onSaveInstanceState时执行map.onSaveInstanceState
        //(outState)，保存地图当前的状态
        map.onSaveInstanceState(outState)
    }

    override fun onScrollFinished(currentStatus: ScrollLayout.Status?) {
    }

    override fun onChildScroll(top: Int) {
    }

    /**
     * Progress p of 0 or more gives the panel background an alpha of 255 − 255·p, clamped to 0–255
     * (p = 0.4 gives 255 − 102 = 153) and shows the add button; negative progress hides the
     * button.
     */
    override fun onScrollProgressChanged(currentProgress: Float) {
        if (currentProgress >= 0) {
            var precent = 255 * currentProgress
            if (precent > 255) {
                precent = 255F
            } else if (precent < 0) {
                precent = 0F
            }
            mScrollLayout.background.alpha = 255 - precent.toInt()
            mAddTrip.visibility = View.VISIBLE
        } else {
            mAddTrip.visibility = View.GONE
        }
    }

}
