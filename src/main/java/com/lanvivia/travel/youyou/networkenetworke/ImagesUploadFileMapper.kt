/*
 * Compresses each path given to the constructor with ImgLoadUtils.compressImage and returns the
 * resulting files in the same order.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils
import io.reactivex.functions.Function
import java.io.File

class ImagesUploadFileMapper(private val filePath: List<String>) : Function<List<String>, List<File>> {


    override fun apply(it: List<String>): List<File> {
        val files = mutableListOf<File>()
        // The files come from filePath supplied at construction, and the list passed to apply is
        // not read.
        filePath.forEach {
            files.add(File(ImgLoadUtils.compressImage(it)))
        }
        return files
    }
}
