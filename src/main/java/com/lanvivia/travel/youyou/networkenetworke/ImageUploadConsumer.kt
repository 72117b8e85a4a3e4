/*
 * Wraps one image file in a multipart part named "file" and sends it through HttpUtil's
 * imageUpload call. The request runs on the io scheduler, and the result is delivered on the
 * Android main thread to ImageUploadResponseObserver, which calls back through this consumer's
 * value and err.
 */
package com.lanvivia.travel.youyou.networkenetworke

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageUploadConsumer(
        private val util: HttpUtil,
        val value: (Any?) -> Unit,
        val err: (Any?) -> Unit) : Consumer<File> {

    override fun accept(it: File) {
        val mediaType = MediaType.parse("multipart/form-data")
        val file = RequestBody.create(mediaType, it)
        // ".jpg" is appended to the file's own name, so "a.png" is sent as "a.png.jpg".
        val part = MultipartBody.Part.createFormData("file", "${it.name}.jpg", file)
        util.mApiService.imageUpload(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ImageUploadResponseObserver(this))
    }
}
