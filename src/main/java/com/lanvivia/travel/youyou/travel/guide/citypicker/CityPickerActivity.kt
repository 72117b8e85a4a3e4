/*
 * Lets the user pick a city from a list loaded out of a local database, either by scrolling, by
 * jumping with a side letter bar, or by typing a search. The chosen name is then geocoded.
 * initEvent runs initData (loads cities, builds adapters), initView (wires views) and initLocation
 * (fills the locate row) in that order, because each step reads fields the previous one set. List
 * taps and search-result taps both go through back into getGeoPointBystr. That method looks the
 * name up with Geocoder on a worker thread, saves the coordinates through CityInfoConst and closes
 * the screen on the UI thread, while showProgress and dismissProgress share mDialog around the
 * lookup.
 */
package com.lanvivia.travel.youyou.travel.guide.citypicker

import android.app.Dialog
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.lanvivia.travel.youyou.networke.bean.CityData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.networke.bean.CityInfoConst
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ToastUtils
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * 城市选择
 */
class CityPickerActivity : BaseActivity() {

    /**
     * Lazy, so the helper is only built on first use in initData, when the Activity is ready to
     * act as its Context.
     */
    private val dbManager : DBManager by lazy { DBManager(this) }
    private val characterParser: CharacterParser by lazy { CharacterParser.getInstance() }

    private var mCityAdapter: CityListAdapter? = null
    private var mResultAdapter: ResultListAdapter? = null
    /**
     * Set in initData; initView and filterData dereference it with !!, so both must run after
     * initData.
     */
    private var mAllCities: List<CityData>? = null
    /**
     * Created on demand by showProgress and reset to null by dismissProgress, so each new save
     * builds a fresh dialog.
     */
    private var mDialog: Dialog? = null

    override fun bindLayout(): Int {
        return R.layout.activity_city_picker
    }

    override fun initViewListener() {
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        MapUtils.startLocation()
        initData()
        initView()
        initLocation()
    }

    override fun detachEvent() {
        // Stops the location updates started in initEvent and in onLocateClick.
        MapUtils.stopLocation()
    }

    private fun initData() {
        // The database file is copied before allCities is read from it.
        dbManager.copyDBFile()
        mAllCities = dbManager.allCities
        mCityAdapter = CityListAdapter(this, mAllCities)
        mCityAdapter!!.setOnCityClickListener(object : CityListAdapter.OnCityClickListener {
            override fun onCityClick(name: String) {
                back(name)
            }

            override fun onLocateClick() {
                // Clears the shown located name before asking MapUtils to locate again, passing
                // the same code initLocation uses.
                mCityAdapter!!.updateLocateState(888, "")
                MapUtils.startLocation()
            }
        })
        // Starts empty; afterTextChanged fills it through changeData.
        mResultAdapter = ResultListAdapter(this, null)
    }

    private fun initView() {
        findViewById<ListView>(R.id.listview_all_city).adapter = mCityAdapter
        val mSideLetterBar = findViewById<SideLetterBar>(R.id.side_letter_bar)
        mSideLetterBar.setOverlay(findViewById<TextView>(R.id.tv_letter_overlay))
        // Letters are derived from the full city list in its stored order.
        mSideLetterBar.setLetters(getListFilterStr(mAllCities!!))
        mSideLetterBar.setOnLetterChangedListener(object : SideLetterBar.OnLetterChangedListener {
            override fun onLetterChanged(letter: String) {
                // getLetterPosition maps the touched letter to a row and setSelection scrolls the
                // list there.
                val position = mCityAdapter!!.getLetterPosition(letter)
                findViewById<ListView>(R.id.listview_all_city).setSelection(position)
            }
        })
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val keyword = s.toString()
                // Empty text hides the clear button, the empty view and the results, leaving the
                // full list in view.
                if (TextUtils.isEmpty(keyword)) {
                    findViewById<ImageView>(R.id.iv_search_clear).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
                    findViewById<ListView>(R.id.listview_search_result).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_search_clear).visibility = View.VISIBLE
                    findViewById<ListView>(R.id.listview_search_result).visibility = View.VISIBLE
                    val result = filterData(keyword)
                    // With no matches the empty view is shown and the result adapter keeps the
                    // data it was last given.
                    if (result.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
                        mResultAdapter!!.changeData(result)
                    } else {
                        findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
                    }
                }
            }
        })
        findViewById<ListView>(R.id.listview_search_result).adapter = mResultAdapter
        findViewById<ListView>(R.id.listview_search_result).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the list most recently passed to changeData.
                back(mResultAdapter!!.getItem(position).name!!)
            }
        }

        findViewById<ImageView>(R.id.iv_search_clear).click {
            // setText("") also fires afterTextChanged with empty text, which hides the same views
            // the following lines hide.
            findViewById<EditText>(R.id.et_search).setText("")
            findViewById<ImageView>(R.id.iv_search_clear).visibility = View.GONE
            findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
            findViewById<ListView>(R.id.listview_search_result).visibility = View.GONE
        }
    }

    private fun initLocation() {
        // Uses whatever location MapUtils holds at this moment; with none, the locate row gets an
        // empty name.
        if (MapUtils.mLocation != null) {
            if (mCityAdapter != null) {
                mCityAdapter!!.updateLocateState(888, MapUtils.mLocation!!.city)
            }
        } else{
            if (mCityAdapter != null) {
                mCityAdapter!!.updateLocateState(888, "")
            }
        }
    }

    private fun back(city: String) {
        // Empty names stop here, so no dialog or thread is started.
        if(city.isNotEmpty()){
            getGeoPointBystr(this,city)
        }
    }
    fun getGeoPointBystr(context: Context,city:String) {
        if (city.length == 0) {
            return
        }
        showProgress()
        // The Geocoder lookup blocks, so it runs off the main thread, and every UI change is
        // posted back with runOnUiThread.
        val thread = Thread(Runnable {
            val gc = Geocoder(context, Locale.CHINA)

            try {
                // Asks for at most one match.
                val addressList: List<Address> = gc.getFromLocationName(city, 1)
                if (!addressList.isEmpty()) {
                    val address_temp = addressList[0]
                    // Removes every 市 from the name before saving, e.g. 杭州市 is stored as 杭州 with
                    // the match's longitude and latitude.
                    CityInfoConst.saveCityInfo(city.replace("市",""), address_temp.longitude, address_temp.latitude)
                    runOnUiThread {
                        dismissProgress()
                        // Only a successful lookup closes the picker, and it does so through
                        // AppManager.
                        AppManager.getInstance().finishActivity(this@CityPickerActivity)
                    }
                } else {
                    // No match: the dialog goes and the picker stays open, as on an IOException.
                    runOnUiThread {
                        dismissProgress()
                        ToastUtils.showTextToas("未找到该城市！")
                    }
                }
            } catch (e: IOException) {
                runOnUiThread {
                    dismissProgress()
                    ToastUtils.showTextToas("保存出现了异常！")
                }
                e.printStackTrace()
            }
        })
        thread.start()
    }

    private fun getListFilterStr(mCities: List<CityData>): Array<String> {
        val bList = ArrayList<String>()
        // A letter is added whenever a city's first letter differs from the previous city's, so
        // first letters A, A, B, B, C give A, B, C; only adjacent repeats are dropped, so the list
        // must be grouped by letter.
        for (i in mCities.indices) {
            val currentChar = PinyinUtils.getFirstLetter(mCities[i].pinyin)
            val compareChar: String?
            if(i>=1){
                compareChar = PinyinUtils.getFirstLetter(mCities[i-1].pinyin)
            }else{
                // The first city is compared with an empty string, so its letter is added unless
                // getFirstLetter also returns empty.
                compareChar = ""
            }
            if (!TextUtils.equals(currentChar, compareChar))
                bList.add(currentChar)
        }
        return bList.toTypedArray()
    }

    private fun filterData(filterStr: String): List<CityData> {
        var filterDateList: MutableList<CityData> = ArrayList<CityData>()
        if (TextUtils.isEmpty(filterStr)) {
            // An empty keyword selects the full city list itself rather than a copy.
            filterDateList = mAllCities as MutableList<CityData>
        } else {
            filterDateList.clear()
            for (sortModel in mAllCities!!) {
                val name = sortModel.name!!
                // A city matches if the keyword appears anywhere in its name, e.g. 州 matches every
                // name containing it, or if the string getSelling returns for the name starts with
                // the keyword.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(sortModel)
                }
            }
        }
        // Collections.sort is stable, so cities sharing a first letter keep their database order.
        Collections.sort(filterDateList, CityComparator())
        return filterDateList
    }

    private inner class CityComparator : Comparator<CityData> {
        override fun compare(lhs: CityData, rhs: CityData): Int {
            // Only the first pinyin character is compared, so "beijing" and "baoding" tie on "b";
            // a null or empty pinyin throws here.
            val a = lhs.pinyin!!.substring(0, 1)
            val b = rhs.pinyin!!.substring(0, 1)
            return a.compareTo(b)
        }
    }

    fun dismissProgress() {
        // Can be called when no dialog exists; afterwards the field is always null.
        if (mDialog != null) {
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
            mDialog = null
        }
    }

    fun showProgress() {
        if (mDialog == null) {
            // An existing dialog is reused, so repeated calls show the same one.
            mDialog = ProgressSubscriber.createProgressDialog(this, "正在保存...")
        }
        mDialog?.show()
    }

    companion object {

        /**
         * Declared in the companion so other classes can read them without an instance.
         */
        const val REQUEST_CODE_PICK_CITY = 2333
        const val KEY_PICKED_CITY = "picked_city"
    }
}
