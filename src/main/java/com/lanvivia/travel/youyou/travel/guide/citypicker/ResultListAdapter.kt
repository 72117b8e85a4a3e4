package com.lanvivia.travel.youyou.travel.guide.citypicker

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.CityData

/**
 * 城市搜索结果列表
 */
class ResultListAdapter(private val mContext: Context, cities: List<CityData>?) : BaseAdapter() {

    private val mCities = ArrayList<CityData>().apply { cities?.let { addAll(it) } }

    fun changeData(cities: List<CityData>?) {
        mCities.clear()
        cities?.let { mCities.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mCities.size

    override fun getItem(position: Int): CityData = mCities[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (convertView as? TextView) ?: TextView(mContext).apply {
            val pad = (15 * mContext.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }
        view.text = mCities[position].name
        return view
    }
}
