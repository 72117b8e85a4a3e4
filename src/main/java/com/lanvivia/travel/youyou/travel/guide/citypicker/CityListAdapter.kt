/*
 * Backs a city list whose first row is the located city, followed by rows showing mCities in
 * order. Each row is built in code as a header text above a name text. updateLocateState changes
 * what row 0 shows, getLetterPosition maps a letter to a row position, and taps go out through
 * OnCityClickListener. Adapter positions are list indexes shifted by one because of row 0.
 */
package com.lanvivia.travel.youyou.travel.guide.citypicker

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.CityData

/**
 * 城市列表：第 0 行为定位城市，其后按拼音排列的城市，每个首字母组的第一行带字母标题。
 */
class CityListAdapter(private val mContext: Context, private val mCities: List<CityData>?) : BaseAdapter() {

    private var onCityClickListener: OnCityClickListener? = null
    private var locateState = 0
    private var locatedCity = ""

    interface OnCityClickListener {
        fun onCityClick(name: String)
        fun onLocateClick()
    }

    fun setOnCityClickListener(listener: OnCityClickListener) {
        onCityClickListener = listener
    }

    /**
     * Shows [city] as the located city; an empty name shows the retry prompt.
     */
    fun updateLocateState(state: Int, city: String?) {
        locateState = state
        // A null city is stored as empty, which row 0 shows as a failed location.
        // notifyDataSetChanged then redraws the list.
        locatedCity = city ?: ""
        notifyDataSetChanged()
    }

    /**
     * Adapter position of the first city under [letter] (0, the located city, if none).
     */
    fun getLetterPosition(letter: String): Int {
        // If the first city whose first letter matches sits at list index 2, the result is 3. A
        // null list or no match gives -1, and so the result is 0.
        val index = mCities?.indexOfFirst { PinyinUtils.getFirstLetter(it.pinyin) == letter } ?: -1
        return if (index < 0) 0 else index + 1
    }

    /**
     * The count is one more than the number of cities because of the located row, so a null list
     * still shows that row.
     */
    override fun getCount(): Int = (mCities?.size ?: 0) + 1

    override fun getItem(position: Int): CityData? = if (position == 0) null else mCities!![position - 1]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Both view types use the same two-text row, so a recycled row is reused whatever its
        // type. Each branch below resets the text, the header visibility and the click listener,
        // so nothing carries over from the row's last position.
        val row = (convertView as? LinearLayout) ?: createRow()
        val letterView = row.getChildAt(0) as TextView
        val nameView = row.getChildAt(1) as TextView
        if (position == 0) {
            letterView.text = "定位城市"
            letterView.visibility = View.VISIBLE
            nameView.text = if (TextUtils.isEmpty(locatedCity)) "定位失败，点击重新定位" else locatedCity
            // With no located city a tap asks for a new location; otherwise it picks the located
            // city.
            nameView.setOnClickListener {
                if (TextUtils.isEmpty(locatedCity)) {
                    onCityClickListener?.onLocateClick()
                } else {
                    onCityClickListener?.onCityClick(locatedCity)
                }
            }
        } else {
            val city = mCities!![position - 1]
            val letter = PinyinUtils.getFirstLetter(city.pinyin)
            // A header shows only when the letter differs from the previous city's, so mCities
            // must be ordered by letter for each group to get exactly one header. The first city
            // is compared with "", so its header shows unless its letter is empty.
            val previous = if (position >= 2) PinyinUtils.getFirstLetter(mCities[position - 2].pinyin) else ""
            letterView.text = letter
            letterView.visibility = if (letter == previous) View.GONE else View.VISIBLE
            nameView.text = city.name
            nameView.setOnClickListener { onCityClickListener?.onCityClick(city.name ?: "") }
        }
        return row
    }

    private fun createRow(): LinearLayout {
        val density = mContext.resources.displayMetrics.density
        val pad = (15 * density).toInt()
        return LinearLayout(mContext).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(mContext).apply {
                setPadding(pad, pad / 3, pad, pad / 3)
                setBackgroundColor(Color.parseColor("#F0F0F0"))
                setTextColor(Color.GRAY)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            })
            addView(TextView(mContext).apply {
                setPadding(pad, pad, pad, pad)
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            })
        }
    }
}
