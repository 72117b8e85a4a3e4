// Stand-in for ImageSelector's picker screen (com.donkingliang.imageselector, not served here): lists
// the jpg/jpeg/png files found on the device storage (a bounded walk of the external storage, newest
// first), lets the user pick within the count (or take a photo), and returns the paths. UI in code.
package com.donkingliang.imageselector

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import java.io.File
import java.io.FileOutputStream

class ImageSelectorActivity : Activity() {

    private val images = ArrayList<String>()
    private val selected = ArrayList<String>()
    private var maxCount = 0
    private var isSingle = false
    private lateinit var titleView: TextView
    private val imagesAdapter = ImagesAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        maxCount = intent.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0)
        isSingle = intent.getBooleanExtra(ImageSelector.IS_SINGLE, false)
        intent.getStringArrayListExtra(ImageSelector.SELECTED)?.let { selected.addAll(it) }

        val bar = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL; setBackgroundColor(Color.DKGRAY) }
        titleView = TextView(this).apply { setTextColor(Color.WHITE); setPadding(24, 0, 0, 0) }
        bar.addView(titleView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        if (intent.getBooleanExtra(ImageSelector.USE_CAMERA, true)) {
            bar.addView(Button(this).apply { text = "拍照"; setOnClickListener { takePhoto() } })
        }
        if (!isSingle) {
            bar.addView(Button(this).apply { text = "确定"; setOnClickListener { finishWith(selected) } })
        }
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = imagesAdapter
        grid.setOnItemClickListener { _, _, position, _ -> onPick(images[position]) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        updateTitle()
        loadImages()
    }

    /** Walks the storage off the main thread and shows what it found. */
    private fun loadImages() {
        // Images come from a walk of the external storage directory. The walk goes at most
        // MAX_DEPTH folders deep, skips hidden folders and stops after MAX_FILES files, so
        // pictures past those limits or outside that directory never appear. The library instead
        // asks the MediaStore for the device's images.
        val root = Environment.getExternalStorageDirectory()
        val main = Handler(Looper.getMainLooper())
        Thread {
            val found = ArrayList<File>()
            walk(root, 0, found)
            found.sortByDescending { it.lastModified() }
            main.post {
                images.clear()
                found.mapTo(images) { it.absolutePath }
                imagesAdapter.notifyDataSetChanged()
            }
        }.start()
    }

    private fun walk(dir: File?, depth: Int, out: MutableList<File>) {
        if (dir == null || depth > MAX_DEPTH || out.size >= MAX_FILES) return
        val files = dir.listFiles() ?: return
        for (f in files) {
            if (out.size >= MAX_FILES) return
            if (f.isDirectory) {
                if (!f.name.startsWith(".")) walk(f, depth + 1, out)
            } else if (f.extension.lowercase() in EXTENSIONS && f.length() > 0) {
                out.add(f)
            }
        }
    }

    private fun onPick(path: String) {
        if (isSingle) {
            finishWith(arrayListOf(path))
            return
        }
        if (selected.contains(path)) {
            selected.remove(path)
        } else if (maxCount > 0 && selected.size >= maxCount) {
            Toast.makeText(this, "最多只能选${maxCount}张", Toast.LENGTH_SHORT).show()
        } else {
            selected.add(path)
        }
        updateTitle()
        imagesAdapter.notifyDataSetChanged()
    }

    private fun updateTitle() {
        titleView.text = if (maxCount > 0) "图片 ${selected.size}/$maxCount" else "图片 ${selected.size}"
    }

    private fun finishWith(paths: ArrayList<String>) {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, ArrayList(paths)))
        finish()
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show()
            return
        }
        startActivityForResult(intent, CAMERA_REQUEST)
    }

    /** The camera's picture (its "data" bitmap) is saved as a jpg and returned as the pick. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAMERA_REQUEST || resultCode != RESULT_OK) return
        // Only the small thumbnail that the camera puts under the "data" extra is saved, because
        // no output file is passed to the capture intent. The library has the camera write the
        // full-size picture to a file it supplies.
        val bitmap = data?.extras?.get("data") as? Bitmap ?: return
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val paths = ArrayList(selected)
        if (isSingle || maxCount <= 0 || paths.size < maxCount) paths.add(file.absolutePath)
        finishWith(if (isSingle) arrayListOf(file.absolutePath) else paths)
    }

    private inner class ImagesAdapter : BaseAdapter() {
        override fun getCount() = images.size
        override fun getItem(position: Int) = images[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val size = parent.width / 3
            val cell = convertView as? FrameLayout ?: FrameLayout(this@ImageSelectorActivity).apply {
                addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })
                addView(TextView(context).apply { setTextColor(Color.WHITE); setBackgroundColor(0x8800AA00.toInt()) },
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
            }
            cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else 300)
            val path = images[position]
            Glide.with(this@ImageSelectorActivity).load(File(path)).into(cell.getChildAt(0) as ImageView)
            val mark = cell.getChildAt(1) as TextView
            val index = selected.indexOf(path)
            mark.text = if (index >= 0) " ${index + 1} " else ""
            mark.visibility = if (index >= 0) View.VISIBLE else View.GONE
            return cell
        }
    }

    companion object {
        private const val CAMERA_REQUEST = 3001
        private const val MAX_DEPTH = 8
        private const val MAX_FILES = 2000
        private val EXTENSIONS = setOf("jpg", "jpeg", "png")
    }
}
