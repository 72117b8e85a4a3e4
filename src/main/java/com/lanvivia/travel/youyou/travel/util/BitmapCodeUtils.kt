/*
 * Draws a 200 by 80 captcha image of four random characters and keeps them in code so input can be
 * checked against them. getInstance hands out one lazily created instance, so code and the Random
 * are shared by every caller. Each createBitmap call overwrites code, so the check must read it
 * before the next draw. Each character gets its own colour, tilt and height, then five random
 * lines are drawn across the text.
 */
package com.lanvivia.travel.youyou.travel.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.Random

/**
 * Image captcha: createBitmap draws four random characters, kept in code for the check.
 */
class BitmapCodeUtils private constructor() {

    companion object {
        private val CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray()
        private const val CODE_LENGTH = 4
        private const val WIDTH = 200
        private const val HEIGHT = 80
        private const val LINE_COUNT = 5

        private val INSTANCE: BitmapCodeUtils by lazy { BitmapCodeUtils() }

        @JvmStatic
        fun getInstance(): BitmapCodeUtils = INSTANCE
    }

    private val random = Random()

    /**
     * The characters of the last drawn image.
     */
    var code: String = ""
        private set

    fun createBitmap(): Bitmap {
        code = String(CharArray(CODE_LENGTH) { CHARS[random.nextInt(CHARS.size)] })
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(238, 238, 238))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = HEIGHT * 0.6f
        paint.isFakeBoldText = true
        // step = 200 / 5 = 40, so the four characters start at x = 24, 64, 104 and 144; their
        // baselines fall between 56 and 68.
        val step = WIDTH / (CODE_LENGTH + 1f)
        code.forEachIndexed { index, c ->
            paint.color = randomColor()
            canvas.save()
            val x = step * (index + 0.6f)
            val y = HEIGHT * 0.7f + random.nextInt(HEIGHT / 6)
            canvas.rotate(random.nextInt(40) - 20f, x, y)
            canvas.drawText(c.toString(), x, y, paint)
            canvas.restore()
        }
        paint.strokeWidth = 2f
        repeat(LINE_COUNT) {
            paint.color = randomColor()
            canvas.drawLine(random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(),
                    random.nextInt(WIDTH).toFloat(), random.nextInt(HEIGHT).toFloat(), paint)
        }
        return bitmap
    }

    private fun randomColor(): Int = Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160))
}
