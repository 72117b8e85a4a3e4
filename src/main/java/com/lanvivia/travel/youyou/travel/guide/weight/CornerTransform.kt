package com.lanvivia.travel.youyou.travel.guide.weight

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide 圆角变换：先居中裁剪到目标尺寸，再把四个角以 radius（px）圆角绘制，
 * setExceptCorner 中为 true 的角保持直角。
 */
class CornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = source.width
        val height = source.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        // Excepted corners are painted over square.
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(width - radius, 0f, width.toFloat(), radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, height - radius, radius, height.toFloat(), paint)
        if (exceptRightBottom) canvas.drawRect(width - radius, height - radius, width.toFloat(), height.toFloat(), paint)
        canvas.setBitmap(null)
        if (source != toTransform) pool.put(source)
        return result
    }

    private fun corners(): Int =
        (if (exceptLeftTop) 1 else 0) or (if (exceptRightTop) 2 else 0) or
                (if (exceptLeftBottom) 4 else 0) or (if (exceptRightBottom) 8 else 0)

    override fun equals(other: Any?): Boolean =
        other is CornerTransform && other.radius == radius && other.corners() == corners()

    override fun hashCode(): Int = ID.hashCode() * 31 + radius.hashCode() * 17 + corners()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putInt(corners()).array())
    }

    companion object {
        private const val ID = "com.lanvivia.travel.youyou.travel.guide.weight.CornerTransform"
    }
}
