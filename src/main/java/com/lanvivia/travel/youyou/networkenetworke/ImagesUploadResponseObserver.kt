/*
 * Collects the url of each FileInfo in the upload response body, in order, and passes the list to
 * the consumer's value callback. Entries may be null. Errors go to err as the Throwable.
 */
package com.lanvivia.travel.youyou.networkenetworke

import com.lanvivia.travel.youyou.networke.bean.FileInfo
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

class ImagesUploadResponseObserver(private val consumer: ImagesUploadConsumer) :
        Observer<Response<Array<FileInfo>>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: retrofit2.Response<Array<FileInfo>>) {
        val urls = mutableListOf<String?>()
        // Retrofit gives a null body for an unsuccessful HTTP status, and then value receives an
        // empty list.
        t.body()?.toList()?.forEach {
            urls.add(it.url)
        }
        consumer.value(urls)
    }

    override fun onError(e: Throwable) {
        consumer.err(e)
    }

    override fun onComplete() {
    }


}
