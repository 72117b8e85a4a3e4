package com.lanvivia.travel.youyou.travel.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Title: Base fragment.
 * <p>
 * Description: Inflates bindLayout() in onCreateView. initEvent and initViewListener run in
 * onViewCreated, once getView() is set, so subclasses can use view!! and the synthetic view
 * properties there; net() then makes the first data load.
 */
abstract class BaseFragment : Fragment(), IViewSpecification {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(bindLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Event bind.
        //事件绑定在这里进行
        initEvent(savedInstanceState)
        //Init the view Listener
        //初始化视图监控
        initViewListener()
        //First data load.
        net()
    }

    override fun onDestroyView() {
        //Detach Event
        detachEvent()
        super.onDestroyView()
    }

    //Load the data of the page.
    //加载页面数据
    open fun net() {}
}
