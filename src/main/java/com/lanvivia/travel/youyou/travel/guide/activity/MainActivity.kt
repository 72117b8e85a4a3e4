/*
 * Hosts the four-tab home screen. initEvent builds the four home fragments into one container,
 * shows the one at the shared index, then asks for runtime permissions. The radio group listener
 * updates that index and switches the visible fragment. The index and fragment list live in the
 * companion object, so every instance shares them and the last chosen tab is shown again when the
 * screen is rebuilt. Back must be pressed twice within two seconds to leave the app.
 */
package com.lanvivia.travel.youyou.travel.guide.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.KeyEvent

import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.AppManager
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeMineFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeServiceFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeTravelFragment
import com.lanvivia.travel.youyou.travel.guide.fragment.HomeTripFragment
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MediaAlbumActivity
import com.lanvivia.travel.youyou.travel.util.Eyes
import com.lanvivia.travel.youyou.travel.util.MapUtils
import com.lanvivia.travel.youyou.travel.util.ResourcesFileUtils

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MainActivity : BaseActivity() {

    companion object {

        /**
         * Selected tab position, 0 to 3, matching the order fragments are added in initFragment
         * and the branches of the tab listener.
         */
        var index = 0

        /**
         * Created on first use and kept for the life of the process; initFragment clears and
         * refills it, so after each build it holds exactly the four fragments of the current
         * instance.
         */
        val fromList: ArrayList<Fragment> by lazy {

            ArrayList<Fragment>()
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private var exitTime: Long = 0

    override fun bindLayout(): Int {

        Eyes.translucentStatusBar(this@MainActivity, true)
        return R.layout.activity_main
    }

    override fun initEvent(savedInstanceState: Bundle?) {

        // Removes the guide screen so it does not remain under this one.
        AppManager.getInstance().finishActivity(GuideActivity::class.java)
        initFragment()
        // Runs after the fragments are added; directories and location are started only from the
        // granted callback.
        applyJurisdiction()
    }

    override fun initViewListener() {

        rg_tabs.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.tab_travel -> {
                    MainActivity.index = 0
                    switchContent(fromList, MainActivity.index)
                }
                R.id.tab_service -> {
                    MainActivity.index = 1
                    switchContent(fromList, MainActivity.index)
                }
                R.id.tab_trip -> {
                    MainActivity.index = 2
                    switchContent(fromList, MainActivity.index)
                }
                R.id.tab_mine-> {
                    MainActivity.index = 3
                    switchContent(fromList, MainActivity.index)
                }
                else -> {
                    MainActivity.index = 0
                    switchContent(fromList, MainActivity.index)
                }
            }
        }

        iv_release.click {

            startActivity<MediaAlbumActivity>()
        }

        mNavigation_Guide.click {

            startActivity<NavigationGuideActivity>()
        }
    }

    override fun detachEvent() {

    }

    /*-------------------------------------------------------私有方法---------------------------------------------------------*/
    private fun applyJurisdiction() {

        val permissions = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WAKE_LOCK)

        PermissionActivity.request(this@MainActivity, permissions, object : PermissionCallback {
            override fun onPermissionGranted() {

                ResourcesFileUtils.initDir()
                MapUtils.startLocation()
            }

            // Rationale and rejection are ignored, so a denial leaves directories and location
            // uninitialised without telling the user.
            override fun shouldShowRational(permisson: String) {

            }

            override fun onPermissonReject(permisson: String) {

            }
        })
    }

    private fun initFragment() {

        fromList.clear()

        fromList.add(HomeTravelFragment.newInstance())
        fromList.add(HomeServiceFragment.newInstance())
        fromList.add(HomeTripFragment.newInstance())
        fromList.add(HomeMineFragment.newInstance())

        // All four are added to fl_mainPager up front and switchContent only picks which one is
        // visible, so list order must stay in step with index.
        addFragments(fromList, R.id.fl_mainPager)

        switchContent(fromList, MainActivity.index)

        initChoiceState()
    }

    /**
     * 设置默认tab选中状态
     */
    private fun initChoiceState() {

        // Every tab is cleared first so exactly one ends checked; an index outside 0 to 3 checks
        // the travel tab.
        tab_travel.isChecked = false
        tab_service.isChecked = false
        tab_trip.isChecked = false
        tab_mine.isChecked = false

        when (MainActivity.index) {

            0 -> tab_travel.isChecked = true
            1 -> tab_service.isChecked = true
            2 -> tab_trip.isChecked = true
            3 -> tab_mine.isChecked = true
            else -> tab_travel.isChecked = true
        }
    }

    /*-------------------------------------------------------系统方法---------------------------------------------------------*/
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (event!!.action == KeyEvent.ACTION_DOWN) {

                // Example: a first press at 10,000 ms shows the hint and stores 10,000; a second
                // at 11,500 gives 1,500, not over 2,000, so all activities finish.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    toast("再按一次退出程序")
                    exitTime = System.currentTimeMillis()
                } else {
                    AppManager.getInstance().finishAllActivity()
                    finish()
                }
                // Only the key-down of back is consumed here; other keys and actions go to the
                // default handling.
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {

        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // started the screen.
        setIntent(intent)
    }
}
