package com.lanvivia.travel.youyou.travel.guide.citypicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 右侧字母索引条：按下或滑动到某个字母时回调，并在 overlay 中显示该字母。
 */
class SideLetterBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var letters: Array<String> = arrayOf()
    private var choose = -1
    private var overlay: TextView? = null
    private var onLetterChangedListener: OnLetterChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 12 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    interface OnLetterChangedListener {
        fun onLetterChanged(letter: String)
    }

    fun setOverlay(overlay: TextView?) {
        this.overlay = overlay
    }

    fun setLetters(letters: Array<String>) {
        this.letters = letters
        invalidate()
    }

    fun setOnLetterChangedListener(listener: OnLetterChangedListener) {
        onLetterChangedListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val itemHeight = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == choose) Color.parseColor("#3B75F8") else Color.DKGRAY
            val y = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2
            canvas.drawText(letter, width / 2f, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty() || height == 0) return false
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (index != choose) {
                    choose = index
                    onLetterChangedListener?.onLetterChanged(letters[index])
                    overlay?.text = letters[index]
                    invalidate()
                }
                overlay?.visibility = View.VISIBLE
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                overlay?.visibility = View.GONE
                invalidate()
            }
        }
        return true
    }
}
