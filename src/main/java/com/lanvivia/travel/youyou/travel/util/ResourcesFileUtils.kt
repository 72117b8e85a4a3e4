/*
 * Sets up the app's folder tree under the external storage root, then builds paths into it and
 * lists, sizes and deletes its files. initDir creates the folders that the path getters later
 * point at. createImagePath writes photo names as underscore-joined fields, and adjustFileList
 * splits those names back apart by position. Both must therefore keep the order timestamp,
 * longitude, latitude, province, city, district, street, address. getCacheSize sums the cache
 * folder recursively and formats the total, and deleteFile removes the files in a tree.
 */
package com.lanvivia.travel.youyou.travel.util

import android.os.Environment
import com.amap.api.location.AMapLocation
import com.lanvivia.travel.youyou.networke.bean.FileInfo
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date

public object ResourcesFileUtils {

    /**
     * Read once, when the object is first used, and every path below starts from it.
     */
    private val SD_CARD_PATH = Environment.getExternalStorageDirectory().toString();
    private val SD_CARD_APP_DIR = "com.lanvivia.travel.youyou.travel";

    private val SD_CARD_APP_DIR_APK = "apk";
    private val SD_CARD_APP_DIR_IMAGES = "image";

    private val SD_CARD_APP_DIR_CACHE = "cache";

    private val SD_CARD_APP_DIR_CACHE_DATA = "data";

    private val SD_CARD_APP_DIR_CACHE_AUDIO = "audio";

    @JvmStatic
    public fun  initDir(){
        // mkdirs also creates any missing parents, so each block below works even if an earlier
        // one failed.
        var base = SD_CARD_PATH + "/"
        var file = File(base + SD_CARD_APP_DIR + "/")
        if (!file.exists()) {
            file.mkdirs()
        }
        run {
            file = File(base + SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_IMAGES + "/")
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(base + SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_APK + "/")
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(base + SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_CACHE + "/")
            if (!file.exists()) {
                file.mkdirs()
            }
            // java.io.File collapses the repeated separator, so this is cache/data inside the app
            // folder.
            file = File(base + SD_CARD_APP_DIR +"/" + "/" + SD_CARD_APP_DIR_CACHE + "/" + SD_CARD_APP_DIR_CACHE_DATA + "/")
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(base + SD_CARD_APP_DIR +"/" + "/" + SD_CARD_APP_DIR_CACHE + "/" + SD_CARD_APP_DIR_CACHE_AUDIO + "/")
            if (!file.exists()) {
                file.mkdirs()
            }
        }
    }

    /**
     * Keeps the trailing slash so callers can append a file name directly.
     */
    @JvmStatic
    public fun getImagesPath() : String{

        return SD_CARD_PATH + "/"+ SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_IMAGES + "/"
    }

    @JvmStatic
    public fun getCachePath() : String{

        return SD_CARD_PATH + "/"+ SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_CACHE + "/"
    }

    @JvmStatic
    public fun getAudioPath() : String{

        return getCachePath() + SD_CARD_APP_DIR_CACHE_AUDIO + "/"
    }

    @JvmStatic
    public fun getCompressImagesPath() : String{

        // Returns a file path named by the current milliseconds, with no extension and no trailing
        // slash. Nothing is created here.
        return SD_CARD_PATH + "/"+ SD_CARD_APP_DIR +"/" + SD_CARD_APP_DIR_CACHE + "/"+ System.currentTimeMillis()
    }

    /**
     * Stamps the name with the current milliseconds and passes the location's text fields through
     * unchanged.
     */
    public fun createImagePath(mapLocation : AMapLocation) : String{

       return createImagePath(System.currentTimeMillis().toString() ,mapLocation.longitude ,
                mapLocation.latitude ,mapLocation.province ,mapLocation.city ,
                mapLocation.district ,mapLocation.street,mapLocation.address )
    }
    /**
     * For example, ("1500000000000", 116.4, 39.9, "P", "C", "D", "S", "A") gives the images path
     * followed by 1500000000000_116.4_39.9_P_C_D_S_A.jpg. A field that contains an underscore
     * shifts every later position that adjustFileList reads.
     */
    public fun createImagePath(current :String = " " ,lng : Double = 0.0 ,lat : Double = 0.0
                               ,province :String = " " ,city :String = " " ,district :String = " "
                               ,street :String = " " ,address :String = " "  ) : String{
        return getImagesPath()+ current +"_" + lng + "_" + lat +"_"+ province +"_" +
                city +"_" + district +"_" + street +"_" +address+".jpg"
    }

    /**
     * Builds the list newest first. A header entry (first argument 0) goes before the first photo
     * and wherever the day or the province and city (name fields 3 and 4) change.
     */
    public fun adjustFileList()  : List<FileInfo>{
        val photoList = mutableListOf<FileInfo>()
        val imagesPath = getImagesPath()
        val photoDir = File(imagesPath)
        if (photoDir.exists()) {
            val files = photoDir.listFiles()
            var photos = files.asList()
            if (photos.isNotEmpty() && photos.size !=0) {
                // Sorts the array behind the list in place, descending by the leading timestamp.
                Collections.sort(photos, Comparator<File> {
                    o1, o2 ->
                    val str1 : String= o1.getName().split("_")[0]
                    val str2 :String= o2.getName().split("_")[0]
                    // Swapping the arguments puts the larger timestamp first. A name whose first
                    // field is not numeric makes toLong throw NumberFormatException.
                    Date(str2.toLong()).compareTo(Date(str1.toLong()))
                }
                )
                // The pattern ends in a space, so header dates carry a trailing space. Days are
                // split in the default time zone.
                val sdf = SimpleDateFormat("yyyy-MM-dd ")
                val len = photos.size
                for(i in  0 until len){
                    val info: FileInfo
                    if (i === 0) {
                        val photoInfo = photos.get(i).getName().split("_")
                        val createTime = photoInfo[0].toLong()
                        val date = sdf.format(Date(createTime))
                        val photoHeader = FileInfo(0, date, createTime,
                                province = photoInfo[3],
                                city = photoInfo[4])
                        photoList.add(photoHeader)
                        info = FileInfo(path = photos.get(i).path,
                                createTime =photoInfo[0].toLong()  ,
                                lng = photoInfo[1].toDouble()   ,
                                lat = photoInfo[2].toDouble() ,
                                province = photoInfo[3]  ,
                                city= photoInfo[4] ,
                                district= photoInfo[5],
                                street= photoInfo[6],
                                address= photoInfo[7].replace(".jpg",""))
                    } else {
                        val photoInfo = photos.get(i).getName().split("_")
                        // Compares each photo with its neighbour in the sorted order, not with the
                        // last header.
                        val photoInfo_before = photos.get(i - 1).getName().split("_")
                        val date_before = sdf.format(Date(photoInfo_before[0].toLong()))
                        val placeStr_before = photoInfo_before[3]+photoInfo_before[4]
                        val date = sdf.format(Date(photoInfo[0].toLong()))
                        val placeStr = photoInfo[3]+photoInfo[4]

                        // 隔天分类
                        if (date_before != date) {
                            val photoHeader = FileInfo(0, date, photoInfo[0].toLong() ,
                                    province = photoInfo[3] ,
                                    city= photoInfo[4])
                            photoList.add(photoHeader)
                        } else if (placeStr_before != placeStr){
                            // Unlike the other headers, this one passes no timestamp, so
                            // FileInfo's default fills it in.
                            val photoHeader = FileInfo(0, date, province = photoInfo[3]
                                    ,city = photoInfo[4])
                            photoList.add(photoHeader)
                        }

                        info = FileInfo(path= photos.get(i).path,
                                createTime = photoInfo[0].toLong(),
                                lng=photoInfo[1].toDouble() ,
                                lat= photoInfo[2].toDouble() ,
                                province= photoInfo[3],
                                city= photoInfo[4],
                                district= photoInfo[5],
                                street= photoInfo[6],
                                address= photoInfo[7].replace(".jpg", ""))
                    }
                    photoList.add(info)
                }
            }
        }
        return photoList
    }


    /**
     * Adds up file sizes through every nested folder.
     */
    @Throws(Exception::class)
    private fun getFileSizes(f : File): Long {
        var size = 0L
        // Throws NullPointerException when f is missing or is not a directory, and getCacheSize
        // passes that on.
        val flist = f.listFiles()!!
        for (i in flist.indices) {
            if (flist[i].isDirectory) {
                size = size + getFileSizes(flist[i])
            } else {
                size = size + getFileSize(flist[i])
            }
        }
        return size;
    }

    @Throws(IOException::class)
    private fun getFileSize(file : File): Long {
    var size =0L
    if(file.exists()){
        // The byte count comes from available() on a freshly opened stream, which use then closes.
        FileInputStream(file).use { fis ->
            size =fis.available().toLong()
        }
    }
    return size
}

    /**
     * Steps by 1024 and rounds half up to two places. For example, 1536 bytes gives 1.5 KB, which
     * is under 1 MB, so the result is "1.50KB".
     */
    private fun getFormatSize(size : Double) : String{
        val kiloByte :Double = size / 1024
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB")
    }

    public fun getCacheSize() : String{
        val dir = File(getCachePath())
         return  getFormatSize(getFileSizes(dir).toDouble())

    }

    /**
     * Removes only files. Folders, including the one passed in, are emptied but stay in place.
     */
    public fun deleteFile(file  : File){
        if (file.isDirectory) {
            val files = file.listFiles()
            for (f in files) {
                deleteFile(f)
            }
        } else if (file.exists()) {
            file.delete()
        }
    }
}
