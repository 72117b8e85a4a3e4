/*
 * Shows a short centered toast built from a custom text layout, reusing one Toast object for every
 * message.
 */
package com.lanvivia.travel.youyou.travel.util

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseApplication

object ToastUtils {
    /**
     * Built once from the application context when the object first loads; each call swaps in a
     * freshly inflated view, so a newer message takes over this same toast.
     */
    val toast = Toast(BaseApplication.context)

    @JvmStatic
    fun showTextToas(message: String = "暂无数据...") {
        val toastview = LayoutInflater.from(BaseApplication.context).inflate(R.layout.layout_toast_text, null)
        val text = toastview.findViewById<TextView>(R.id.tv_message)
        text.text = message
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastview
        toast.show()
    }
}
