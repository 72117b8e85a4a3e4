package com.lanvivia.travel.youyou.travel.guide.citypicker

import android.content.Context
import com.lanvivia.travel.youyou.networke.bean.CityData
import com.lanvivia.travel.youyou.travel.R
import java.io.File

/**
 * 城市数据：随应用发布的 res/raw/cities.txt（每行 "名称,拼音"）安装到应用存储后读取。
 */
class DBManager(private val context: Context) {

    private val dbFile: File
        get() = File(context.filesDir, DB_NAME)

    /**
     * Installs the shipped city list into the app's files folder when it is not there yet.
     */
    fun copyDBFile() {
        val file = dbFile
        if (file.exists()) return
        context.resources.openRawResource(R.raw.cities).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
    }

    /**
     * All cities of the installed list, sorted by pinyin.
     */
    val allCities: List<CityData>
        get() {
            val cities = ArrayList<CityData>()
            dbFile.forEachLine(Charsets.UTF_8) { line ->
                val fields = line.trim().split(",")
                if (fields.size >= 2 && fields[0].isNotEmpty()) {
                    cities.add(CityData(fields[0], fields[1]))
                }
            }
            cities.sortBy { it.pinyin }
            return cities
        }

    companion object {
        private const val DB_NAME = "cities.txt"
    }
}
