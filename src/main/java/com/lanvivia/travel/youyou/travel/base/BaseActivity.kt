/*
 * Base screen that fixes a startup and teardown order for subclasses. onCreate locks portrait
 * unless rotation is allowed, scales density, inflates the subclass layout, registers with
 * AppManager, then calls initEvent and initViewListener. onDestroy calls detachEvent and
 * unregisters before the framework teardown. Helpers add fragments to one container and toggle
 * between them.
 */
package com.lanvivia.travel.youyou.travel.base

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.lanvivia.travel.youyou.travel.util.FitUtils
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * Title: Base activity.
 */
abstract class BaseActivity : RxAppCompatActivity(), IViewSpecification {
    private var isAllowScreenRotate=false
    //Base layout of activity.
    //基类布局
    protected var mContentView: View? = null
    protected var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isAllowScreenRotate) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        FitUtils.setCustomDensity(this, application)
        // With a null parent, the root view is inflated without container layout params;
        // setContentView then attaches it as the whole screen.
        this.mContentView = layoutInflater.inflate(this.bindLayout(), null)
        setContentView(this.mContentView)
        this.mActivity = this
        //Manage the all activity in project.
        //用来管理所有的activity
        AppManager.getInstance().addActivity(this)
        //activity Event bind.
        //事件绑定在这里进行
        this.initEvent(savedInstanceState)
        //Init the view Listener
        //初始化视图监控
        this.initViewListener()
    }

    override fun onDestroy() {
        //Detach Event
        detachEvent()
        mActivity = null
        mContentView = null
        AppManager.getInstance().finishActivity(this)
        super.onDestroy()
    }
    fun initFragment(to: Fragment, frameId: Int){
        var fm = supportFragmentManager
        fm.beginTransaction().add(frameId, to).commit()
    }
    /**
     * Adds every fragment to the same container, hidden, in one transaction, so switchContent can
     * later reveal one of them.
     */
    fun addFragments(fromList: List<Fragment>, frameId: Int){
        var fm = supportFragmentManager
        var ft = fm.beginTransaction()

        for (it in fromList){
            ft.add(frameId,it)
            ft.hide(it)
        }
        ft.commit()
    }
    /**
     * Hides all listed fragments, then shows the one at index, committing once; an index outside
     * the list throws before anything is committed.
     */
    fun switchContent(fromList: List<Fragment>, index: Int){
        var fm = supportFragmentManager
        var ft = fm.beginTransaction()

        for (it in fromList){
            ft.hide(it)
        }
        ft.show(fromList.get(index))
        ft.commit()
    }
}
