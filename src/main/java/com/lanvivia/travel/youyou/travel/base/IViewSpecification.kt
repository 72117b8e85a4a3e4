package com.lanvivia.travel.youyou.travel.base

import android.os.Bundle

/**
 * Title: The Specification of View init Event.
 * <p>
 * Description: Every View Layout Specification
 */
interface IViewSpecification {
    //Bind view Layout
    //绑定布局文件
    fun bindLayout():Int
    //Init The Event.
    //初始化这个界面的所有事件
    fun initEvent(savedInstanceState:Bundle?)
    //Init the view listener of activity
    //绑定这个控件所有的响应事件
    fun initViewListener()
    //Detach view Event and subject.
    //Release or detach some resource
    //解除之前所响应的事件
    fun detachEvent()
}
