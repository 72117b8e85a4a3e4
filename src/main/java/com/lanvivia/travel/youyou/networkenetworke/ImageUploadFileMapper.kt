/*
 * Maps an image path to a File for the path that ImgLoadUtils.compressImage returns for it.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils
import io.reactivex.functions.Function
import java.io.File

object ImageUploadFileMapper : Function<String, File> {


    override fun apply(it: String): File {
        return File(ImgLoadUtils.compressImage(it))
    }
}
