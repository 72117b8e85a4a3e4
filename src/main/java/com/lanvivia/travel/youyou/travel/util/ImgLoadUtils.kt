/*
 * Loads images into ImageViews through Glide, and resizes and recompresses local photos. Every
 * Glide path picks a placeholder and error drawable through one of the two setDefault overloads;
 * the rounded-corner loaders use the overload that adds a corner transform. compressImage calls
 * decodeSampleBitmapFromResource, which reads the image bounds first, picks a sample size with
 * calculateInSampleSize, and then decodes. After decoding, it reads the EXIF rotation with
 * getBitmapDegree and turns the pixels with rotateBitmapByDegree.
 */
package com.lanvivia.travel.youyou.travel.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.guide.weight.CornerTransform
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.jvm.JvmStatic

object ImgLoadUtils {


    @JvmStatic
    fun loadImg(context: Context, url: String?, imageView: ImageView) {
        var imgUrl = if (!url.isNullOrEmpty() && url!!.indexOf("rest") != -1) {
            "http://www.tour-host.example/rest" + url?.split("rest")!![1]
        } else {
            url.toString()
        }

        Glide.with(context)
            .load(imgUrl)
            .apply(setDefault(R.drawable.occupancy_picture, R.drawable.occupancy_picture))
            .into(imageView)
    }

    @JvmStatic
    fun loadImg(context: Context, file: File, imageView: ImageView) {
        // thumbnail(0.3f) first shows a copy at 30% of the size while the full image loads.
        Glide.with(context)
            .load(file)
            .thumbnail(0.3f)
            .apply(setDefault(R.drawable.occupancy_picture, R.drawable.occupancy_picture))
            .into(imageView)
    }


    @JvmStatic
    fun loadRoundImg(context: Context, url: String?, imageView: ImageView) {
        var imgUrl = if (!url.isNullOrEmpty() && url!!.indexOf("rest") != -1) {
            "http://www.tour-host.example/rest" + url?.split("rest")!![1]
        } else {
            url.toString()
        }
        // The second apply merges the circle crop into the options built by setDefault, so the
        // placeholder and error drawables still take effect.
        Glide.with(context)
            .load(imgUrl)
            .thumbnail(0.5f)
            .apply(setDefault(R.drawable.ic_portrait, R.drawable.ic_portrait))
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(imageView)
    }



    @JvmStatic
    fun loadRoundCornerImg(context: Context, url:String?,imageView: ImageView,dpi:Int=8) {
        // Same url rewrite as loadImg; dpi is the corner radius in dp, which setDefault converts
        // to pixels.
        var imgUrl = if (!url.isNullOrEmpty() && url!!.indexOf("rest") != -1) {
            "http://www.tour-host.example/rest" + url?.split("rest")!![1]
        } else {
            url.toString()
        }
        //圆角角度
        Glide.with(context)
            .asBitmap()
            .load(imgUrl)
            .apply(setDefault(context, R.drawable.occupancy_picture, R.drawable.occupancy_picture, dpi))
            .into(imageView)
    }

    @JvmStatic
    fun loadRoundCornerImg(context: Context, file: File?,imageView: ImageView,dpi:Int=8) {
        // A null file or bitmap returns at once, so the view keeps whatever it already shows and
        // no placeholder is set.
        if (null == file) return
        Glide.with(context)
            .asBitmap()
            .load(file)
            .apply(setDefault(context, R.drawable.occupancy_picture, R.drawable.occupancy_picture, dpi))
            .into(imageView)
    }

    @JvmStatic
    fun loadRoundCornerImg(context: Context, bitmap: Bitmap?, imageView: ImageView,dpi:Int=8) {
        if (null == bitmap) return
        Glide.with(context)
            .asBitmap()
            .load(bitmap)
            .apply(setDefault(context, R.drawable.occupancy_picture, R.drawable.occupancy_picture, dpi))
            .into(imageView)
    }




    /**
     * 配置参数，占位图，错误图
     */
    @JvmStatic
    fun setDefault(@DrawableRes loadId: Int, @DrawableRes errorId: Int): RequestOptions {
        // AUTOMATIC leaves the choice of disk caching for the source or the transformed image to
        // Glide.
        return RequestOptions().placeholder(loadId).error(errorId).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }


    /**
     * 压缩图片文件
     */
    fun compressImage(filePath: String): String {
        // Returns the path of the compressed copy, or filePath itself if any step throws, so
        // callers always get a usable path.
        val file = File(filePath)
        // The output is named after the current millis and the source file, so each image gets its own copy.
        val files = File(ResourcesFileUtils.getCompressImagesPath() + "_" + file.name)
        try {
            // A file that is missing or not an image fails to decode here and falls to the catch.
            val bm = ImgLoadUtils.decodeSampleBitmapFromResource(filePath, 480, 800)
            // An existing output file is deleted first so the stream writes a fresh file;
            // otherwise the parent directories are created.
            if (!files.exists()) {
                files.parentFile.mkdirs()
            } else {
                files.delete()
            }
            val out = FileOutputStream(files)
            // JPEG at quality 50, from a bitmap already scaled down to about 480x800 and corrected
            // for rotation.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.close()

        } catch (e: Exception) {
            e.printStackTrace()
            return filePath
        }

        return files.path
    }

    @JvmStatic
    fun decodeSampleBitmapFromResource(
        filePath: String,
        reqWidth: Int,
        reqHeight: Int
    ): Bitmap {
        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight, which
        // calculateInSampleSize needs before the real decode.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)

        // Calculate inSampleSize
        options.inSampleSize = ImgLoadUtils.calculateInSampleSize(options, reqWidth, reqHeight)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which the JPEG output does
        // not keep anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565

        var bitmap: Bitmap
        // The EXIF degree is read from the file, because the decoded bitmap carries no
        // orientation.
        val degree = ImgLoadUtils.getBitmapDegree(filePath)
        if (degree != 0) {
            bitmap = BitmapFactory.decodeFile(filePath, options)
            //旋转图片
            bitmap = ImgLoadUtils.rotateBitmapByDegree(bitmap, degree)
        } else {
            bitmap = BitmapFactory.decodeFile(filePath, options)
        }

        return bitmap
    }

    @JvmStatic
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Images already within the requested size keep a sample size of 1. Worked example: for a
        // 3000x4000 image and 480x800, heightRatio is round(5.0)=5 and widthRatio is
        // round(6.25)=6; the smaller value 5 decodes about 600x800.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }

        return inSampleSize
    }

    /**
     * 按偏移角度旋转图片
     * @param bm 原始图片
     * @param degree 偏移的角度
     * @return 旋转之后的图片
     */
    @JvmStatic
    private fun rotateBitmapByDegree(bm: Bitmap, degree: Int): Bitmap {
        var returnBm: Bitmap? = null
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // If allocating the rotated copy runs out of memory, the error is swallowed, and the
        // unrotated bitmap is returned.
        try {
            // 根据原始位图和变换矩阵创建一个新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
        } catch (e: OutOfMemoryError) {
        }

        if (returnBm == null) {
            returnBm = bm
        }
        // The source is recycled only when a separate rotated bitmap exists, since createBitmap
        // may hand back the same instance.
        if (bm != returnBm) {
            bm.recycle()
        }
        return returnBm
    }

    /**
     * 旋转的角度
     */
    @JvmStatic
    private fun getBitmapDegree(path: String): Int {
        var degree = 0
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            val exifInterface = ExifInterface(path)
            // 获取图片的旋转信息
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three pure rotations map to degrees; mirrored or transposed orientations,
            // and a file whose EXIF cannot be read, all yield 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> {
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }


    /**
     * 配置参数，圆角，占位图，错误图
     */
    fun setDefault(context: Context, @DrawableRes loadId: Int, @DrawableRes errorId: Int, dpi: Int): RequestOptions {
        // The radius passes through dip2px, so CornerTransform receives pixels, and four false
        // flags leave no corner excepted.
        val cornerTransform = CornerTransform(context, dip2px(context, dpi.toFloat()).toFloat())
        //top or left or right or bottom
        //dont rounding 对应的位置的角
        cornerTransform.setExceptCorner(false, false, false, false)
        val roundedCorners = RoundedCorners(dpi)
        return RequestOptions().placeholder(loadId) //加载成功之前占位图
            .error(errorId) //加载错误之后的错误图
            .transform(cornerTransform)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 8dp at density 2.75 gives 22.0 + 0.5 = 22.5,
        // truncated to 22.
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * 图片缩放/拉伸
     * @return 新的bitmap
     */
    fun imageScale(bitmap: Bitmap, dst_w: Int, dst_h: Int): Bitmap {
        val src_w = bitmap.getWidth()
        val src_h = bitmap.getHeight()
        // Width and height scale independently, so the aspect ratio is not kept: 200x100 to
        // 100x100 gives factors 0.5 and 1.0.
        val scale_w = dst_w.toFloat() / src_w
        val scale_h = dst_h.toFloat() / src_h
        val matrix = Matrix()
        matrix.postScale(scale_w, scale_h)
        val dsbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true)
        return dsbmp
    }
}
