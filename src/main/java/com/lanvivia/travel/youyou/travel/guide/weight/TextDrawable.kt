package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView 的四周图标按文字大小缩放（保持宽高比），不再使用图片原始尺寸。
 */
class TextDrawable @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : TextView(context, attrs, defStyleAttr) {

    init {
        val relative = compoundDrawablesRelative
        if (relative[0] != null || relative[2] != null) {
            setCompoundDrawablesRelative(sized(relative[0]), sized(relative[1]), sized(relative[2]), sized(relative[3]))
        } else {
            val drawables = compoundDrawables
            setCompoundDrawables(sized(drawables[0]), sized(drawables[1]), sized(drawables[2]), sized(drawables[3]))
        }
    }

    /**
     * Height is the text line height; width follows the drawable's own ratio (square when it has none).
     */
    private fun sized(drawable: Drawable?): Drawable? {
        if (drawable == null) return null
        val height = lineHeight
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        val width = if (w > 0 && h > 0) height * w / h else height
        drawable.setBounds(0, 0, width, height)
        return drawable
    }
}
