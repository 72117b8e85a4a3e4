/*
 * Passes the whole single-image upload response body, as unparsed text, to the consumer's value
 * callback. Errors go to the consumer's err callback as the Throwable itself, not its message.
 */
package com.lanvivia.travel.youyou.networkenetworke

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class ImageUploadResponseObserver(private val consumer: ImageUploadConsumer) : Observer<ResponseBody> {

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: ResponseBody) {
        val absoluteUrl = t.string()
        consumer.value(absoluteUrl)
    }

    override fun onError(e: Throwable) {
        consumer.err(e)
    }

}
