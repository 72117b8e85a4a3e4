/*
 * Shows a modal spinner dialog from the moment the Observer is subscribed until the stream ends,
 * and passes every callback on to HttpSimpleSubscriber. The dialog is built in onSubscribe only
 * when isOpen is set, and it is closed and dropped in onError or onComplete before the parent
 * class handles that event.
 */
package com.lanvivia.travel.youyou.networke.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.disposables.Disposable

/**
 * 带进度框的订阅者：isOpen 为 true 时，请求期间显示进度框，出错或完成时关闭
 */
abstract class ProgressSubscriber<T>(private val context: Context,
                                     private val msg: String? = null,
                                     private val isOpen: Boolean = true) : HttpSimpleSubscriber<T>() {

    /**
     * Null when isOpen is false, and again once the dialog has been closed.
     */
    private var mDialog: Dialog? = null

    override fun onSubscribe(disposable: Disposable) {
        super.onSubscribe(disposable)
        if (isOpen) {
            mDialog = createProgressDialog(context, msg)
            mDialog?.show()
        }
    }

    override fun onError(e: Throwable) {
        dismissProgressDialog()
        super.onError(e)
    }

    override fun onComplete() {
        dismissProgressDialog()
        super.onComplete()
    }

    private fun dismissProgressDialog() {
        // Only a dialog that is still showing is dismissed, and clearing the field makes any later
        // call do nothing.
        mDialog?.run { if (isShowing) dismiss() }
        mDialog = null
    }

    companion object {

        /**
         * 进度框：转圈加提示文字，点击外部不关闭
         */
        @JvmStatic
        fun createProgressDialog(context: Context, msg: String?): Dialog {
            // 16 dp in pixels, so a density of 2.0 gives 32.
            val padding = (16 * context.resources.displayMetrics.density).toInt()
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context))
                addView(TextView(context).apply {
                    // A null msg shows the default loading text.
                    text = msg ?: "正在加载..."
                    setPadding(padding, 0, 0, 0)
                })
            }
            return Dialog(context).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(layout)
                setCanceledOnTouchOutside(false)
            }
        }
    }
}
