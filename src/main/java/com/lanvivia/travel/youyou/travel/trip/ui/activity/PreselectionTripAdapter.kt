/*
 * Shows a list of TripNodeData rows in a RecyclerView with two layouts chosen by each item's type
 * field: type 1 gives a selectable place row, and any other value gives a province and city header
 * row. getItemViewType reads that field, onCreateViewHolder inflates the matching layout and calls
 * setType so the holder looks up only that layout's views, and onBindViewHolder fills them in.
 * Tapping a selection icon flips the item's checked flag and calls notifyItemChanged, so the row
 * is bound again with the other icon showing. The list is kept by reference, so checked changes
 * are seen by whoever passed it in.
 */
package com.lanvivia.travel.youyou.travel.trip.ui.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.TripNodeData
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.gone
import com.lanvivia.travel.youyou.travel.extend.inflate
import com.lanvivia.travel.youyou.travel.extend.loadImageFromUrl
import com.lanvivia.travel.youyou.travel.extend.visible
import com.lanvivia.travel.youyou.travel.util.MapUtils

/**
 * With the no-argument constructor, context and the list stay null and getItemCount returns 0.
 */
class PreselectionTripAdapter() : RecyclerView.Adapter<PreselectionTripAdapter.ViewHolder>() {

    private var context: Context? = null
    private var mTravelNodeList: List<TripNodeData>? = null

    constructor(context: Context, mTravelNodeList: List<TripNodeData>?) : this() {
        this.context = context
        this.mTravelNodeList = mTravelNodeList
    }

    /**
     * The viewType-to-layout choice here must match the one in ViewHolder.setType, or the lookups
     * return null views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == 1) {
            parent.inflate(R.layout.item_preselectiontrip_citydata)
        } else {
            parent.inflate(R.layout.item_preselectiontrip_province)
        }
        val holder = ViewHolder(view)
        // The holder fields stay null until setType runs; binding uses safe calls, so views the
        // layout lacks are simply skipped.
        holder.setType(viewType)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tripNodeData = mTravelNodeList?.get(position)
        tripNodeData?.let {
            when (getItemViewType(position)) {
                1 -> {
                    holder.mImage?.loadImageFromUrl(tripNodeData?.linkphoto)
                    holder.mTitle?.text = tripNodeData.name
                   // linktype is parsed to an Int, so "3" picks the third label; any value outside
                   // 1 to 5 falls to the last label.
                   var type= when(tripNodeData.linktype!!.toInt()){
                        1->"景区"
                        2->"景点"
                        3->"特产"
                        4->"活动"
                        5->"游记"
                       else -> "其他"
                    }
                    holder.tv_sign?.text=type
                    // The distance text comes from MapUtils using the item's own lat and lng.
                    holder.mDistance?.text = MapUtils.calculateLineDistance(tripNodeData?.lat, tripNodeData?.lng)
                    // Exactly one of the two icons is visible, chosen by checked.
                    if (tripNodeData.checked){
                        holder.mSelectedImage?.visible()
                        holder.isChoice?.gone()
                    }else{
                        holder.mSelectedImage?.gone()
                        holder.isChoice?.visible()
                    }

                }
                else -> {
                    holder.mProvince?.text = tripNodeData.province
                    // A null or empty province hides that text, leaving only the city shown.
                    if (tripNodeData.province.isNullOrEmpty()){
                        holder.mProvince?.gone()
                    }else{
                        holder.mProvince?.visible()
                    }
                    holder.mCity?.text = tripNodeData.city
                }
            }
        }

        // Both icons toggle the same flag, and only one is visible at a time, so a tap always
        // switches the state; position is the one captured at bind time.
        holder.isChoice?.click {
            tripNodeData!!.checked=!tripNodeData!!.checked
            notifyItemChanged(position)

        }
        holder.mSelectedImage?.click {
            tripNodeData!!.checked=!tripNodeData!!.checked
            notifyItemChanged(position)

        }

    }

    override fun getItemCount() = mTravelNodeList?.size ?: 0


    /**
     * An item with a null type, or a null list, yields 0, which selects the header layout.
     */
    override fun getItemViewType(position: Int): Int = mTravelNodeList?.get(position)?.type ?: 0

    /**
     * Holds nullable view references for both layouts, and setType fills only the set that belongs
     * to the inflated layout.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var mImage: ImageView? = null
        var mTitle: TextView? = null
        var mDistance: TextView? = null
        var isChoice: ImageView? = null
        var mSelectedImage: ImageView? = null
        var mProvince: TextView? = null
        var mCity: TextView? = null
        var tv_sign:TextView?=null

        constructor(itemView: View) : super(itemView)

        fun setType(type: Int) {
            when (type) {
                1 -> {
                    mImage = itemView.findViewById<ImageView>(R.id.ivItemImage)
                    mTitle = itemView.findViewById<TextView>(R.id.mTitle)
                    mDistance = itemView.findViewById<TextView>(R.id.mDistance)
                    isChoice = itemView.findViewById<ImageView>(R.id.isChoice)
                    mSelectedImage = itemView.findViewById<ImageView>(R.id.mSelectedImage)
                    tv_sign=itemView.findViewById<TextView>(R.id.tv_sign)
                }
                else -> {
                    mProvince = itemView.findViewById<TextView>(R.id.mProvince)
                    mCity = itemView.findViewById<TextView>(R.id.mCity)
                }
            }
        }
    }
}
