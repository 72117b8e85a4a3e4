/*
 * Builds a prompt dialog entirely in code. The factories construct it, call build once to lay out
 * a rounded white panel of title, message and button bar, then set whether outside touches and the
 * back key close it. build also stores the second button in mCancelButton, which setCancelColor
 * needs, so the dialog must come from a factory before that call. Each button runs its listener
 * first and then dismisses the dialog if it is still showing; buttons and the title are hidden
 * when their text is empty.
 */
package com.lanvivia.travel.youyou.travel.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A prompt with a title, a message and up to two buttons, built in code.
 * The first button (confirmName) is the highlighted one, the second (cancelName) the
 * grey one; setCancelColor recolours the second. A button whose name is empty is not shown.
 * A button closes the dialog after its listener has run.
 */
class PopupDialog private constructor(context: Context) : Dialog(context) {

    private lateinit var mCancelButton: TextView

    companion object {
        private const val CONFIRM_COLOR = "#2D8CF0"
        private const val CANCEL_COLOR = "#666666"
        private const val LINE_COLOR = "#E5E5E5"

        /**
         * @param isOutside a touch outside the dialog closes it
         * @param hasButton the buttons are framed by divider lines, as a button bar
         * @param isCancle the back key closes it
         */
        @JvmStatic
        fun create(context: Context?, mTitle: String, mContent: String,
                   confirmName: String, confirmListener: View.OnClickListener,
                   cancelName: String, cancelListener: View.OnClickListener,
                   isOutside: Boolean, hasButton: Boolean, isCancle: Boolean): PopupDialog {
            // context is nullable in the signature, but a null one throws NullPointerException
            // here before any view is built.
            val dialog = PopupDialog(context!!)
            dialog.build(mTitle, mContent, confirmName, confirmListener, cancelName,
                    cancelListener, hasButton)
            dialog.setCanceledOnTouchOutside(isOutside)
            dialog.setCancelable(isCancle)
            return dialog
        }

        /**
         * An error message with a single OK button that closes it.
         */
        @JvmStatic
        fun crateErrorDialog(context: Context, msg: String): PopupDialog {
            val dialog = PopupDialog(context)
            // The OK listener does nothing, so that button only closes the dialog through the
            // wrapper in button; the empty second name hides the other button, and hasButton =
            // true still draws the line above the bar.
            dialog.build("提示", msg, "确定", View.OnClickListener {},
                    "", null, true)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(true)
            return dialog
        }
    }

    /**
     * Colours the second button with a colour resource.
     */
    fun setCancelColor(@ColorRes colorId: Int) {
        mCancelButton.setTextColor(ContextCompat.getColor(context, colorId))
    }

    /**
     * Converts dp to pixels and truncates, e.g. 8 dp at density 2.0 gives 16 px.
     */
    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    private fun build(title: String, content: String, confirmName: String, confirmListener: View.OnClickListener,
                      cancelName: String, cancelListener: View.OnClickListener?, hasButton: Boolean) {
        // Must come before setContentView below, as Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(8f).toFloat()
        }

        val titleView = TextView(context)
        titleView.text = title
        titleView.setTextColor(Color.BLACK)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        titleView.setPadding(dp(16f), dp(18f), dp(16f), 0)
        titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        root.addView(titleView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val contentView = TextView(context)
        contentView.text = content
        contentView.setTextColor(Color.parseColor("#333333"))
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        contentView.gravity = Gravity.CENTER
        contentView.setPadding(dp(20f), dp(22f), dp(20f), dp(22f))
        root.addView(contentView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // A one-pixel divider between message and buttons, only when hasButton is set.
        if (hasButton) {
            root.addView(line(), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))
        }
        val buttonBar = LinearLayout(context)
        buttonBar.orientation = LinearLayout.HORIZONTAL
        val confirmButton = button(confirmName, CONFIRM_COLOR, confirmListener)
        mCancelButton = button(cancelName, CANCEL_COLOR, cancelListener)
        // Zero width with weight 1 splits the bar evenly between visible buttons; a GONE button
        // takes no space, so a lone button fills the bar.
        buttonBar.addView(confirmButton, LinearLayout.LayoutParams(0, dp(48f), 1f))
        // The vertical divider only appears when both buttons are shown.
        if (hasButton && confirmName.isNotEmpty() && cancelName.isNotEmpty()) {
            buttonBar.addView(line(), LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        buttonBar.addView(mCancelButton, LinearLayout.LayoutParams(0, dp(48f), 1f))
        root.addView(buttonBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        setContentView(root)
        window?.apply {
            // A transparent window background lets the rounded corners of root show; the width is
            // 80% of the screen, e.g. 864 px on a 1080 px screen.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun button(name: String, color: String, listener: View.OnClickListener?): TextView {
        val button = TextView(context)
        button.text = name
        button.setTextColor(Color.parseColor(color))
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        button.gravity = Gravity.CENTER
        // The listener may be null, as crateErrorDialog passes for its hidden button; the
        // isShowing check leaves alone a dialog the listener has already closed.
        button.setOnClickListener {
            listener?.onClick(it)
            if (isShowing) dismiss()
        }
        button.visibility = if (name.isEmpty()) View.GONE else View.VISIBLE
        return button
    }

    private fun line(): View = View(context).apply { setBackgroundColor(Color.parseColor(LINE_COLOR)) }
}
