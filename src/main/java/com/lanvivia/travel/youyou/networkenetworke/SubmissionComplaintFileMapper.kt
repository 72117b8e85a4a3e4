/*
 * Compresses each image path in the incoming list with ImgLoadUtils.compressImage and returns the
 * resulting files in the same order. An empty list gives an empty list.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.travel.util.ImgLoadUtils
import io.reactivex.functions.Function
import java.io.File

object SubmissionComplaintFileMapper : Function<List<String>, List<File>> {

    override fun apply(it: List<String>): List<File> {
        val files = mutableListOf<File>()
        it.forEach {
            files.add(File(ImgLoadUtils.compressImage(it)))
        }
        return files
    }
}
