/*
 * Uploads several image files in one request, with each file as a multipart part under the shared
 * field name "files". The parts go to HttpUtil's imagesUpload on the io scheduler. Results arrive
 * on the main thread at ImagesUploadResponseObserver, which calls back through this consumer's
 * value and err.
 */
package com.lanvivia.travel.youyou.networkenetworke

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImagesUploadConsumer(
        private val util: HttpUtil,
        val value: (Any?) -> Unit,
        val err: (Any?) -> Unit) : Consumer<List<File>> {

    override fun accept(it: List<File>) {

        val list: MutableList<MultipartBody.Part> = mutableListOf()
        it.forEach {
            val mediaType = MediaType.parse("multipart/form-data")
            val file = RequestBody.create(mediaType, it)
            // The name gets ".jpg" and is then URL-encoded as UTF-8, so "my pic" is sent as
            // "my+pic.jpg".
            val part = MultipartBody.Part.createFormData("files", URLEncoder.encode("${it.name}.jpg", "UTF-8"), file)
            list.add(part)
        }
        util.mApiService.imagesUpload(list)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ImagesUploadResponseObserver(this))
    }
}
