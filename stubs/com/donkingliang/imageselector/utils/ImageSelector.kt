// Stand-in for ImageSelector (com.donkingliang.imageselector.utils.ImageSelector, not served here):
// the builder that opens the picker screen (ImageSelectorActivity) for a result; the picked paths
// come back as an ArrayList<String> under SELECT_RESULT.
package com.donkingliang.imageselector.utils

import android.app.Activity
import android.content.Intent
import com.donkingliang.imageselector.ImageSelectorActivity

class ImageSelector {

    companion object {
        /** Result key: ArrayList<String> of the picked image paths. */
        const val SELECT_RESULT = "select_result"
        const val MAX_SELECT_COUNT = "max_select_count"
        const val IS_SINGLE = "is_single"
        const val USE_CAMERA = "is_camera"
        const val SELECTED = "selected"

        @JvmStatic
        fun builder(): ImageSelectorBuilder = ImageSelectorBuilder()
    }

    class ImageSelectorBuilder {
        private var useCamera = true
        private var isSingle = false
        private var maxSelectCount = 0
        private var selected: ArrayList<String>? = null

        fun useCamera(useCamera: Boolean): ImageSelectorBuilder { this.useCamera = useCamera; return this }

        fun setSingle(isSingle: Boolean): ImageSelectorBuilder { this.isSingle = isSingle; return this }

        /** At most this many; 0 or less is no limit. */
        fun setMaxSelectCount(maxSelectCount: Int): ImageSelectorBuilder { this.maxSelectCount = maxSelectCount; return this }

        /** Paths shown as already picked. */
        fun setSelected(selected: ArrayList<String>?): ImageSelectorBuilder { this.selected = selected; return this }

        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, ImageSelectorActivity::class.java)
                    .putExtra(MAX_SELECT_COUNT, if (isSingle) 1 else maxSelectCount)
                    .putExtra(IS_SINGLE, isSingle)
                    .putExtra(USE_CAMERA, useCamera)
                    .putStringArrayListExtra(SELECTED, selected)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
