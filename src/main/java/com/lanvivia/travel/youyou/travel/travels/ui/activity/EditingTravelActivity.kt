/*
 * Lets the user compose a travel log: it observes EditingTravelViewModel's editing data and
 * publish flag, shows the cover, a horizontal label list and a vertical node list, and opens
 * MediaAlbumActivity to pick files. Each pick comes back through onActivityResult into
 * judgeHandleData, which shows a progress dialog and calls the model method matching the source
 * extra; the editing-data observer refreshes the views and dismisses that dialog. dataIndex is
 * shared state: a node click sets it before jump, and judgeHandleData reads it when the result
 * returns. The toolbar publish button validates the input, fills the data object and calls
 * uploadTravel; success clears isPublication so leaving no longer asks for confirmation.
 */
package com.lanvivia.travel.youyou.travel.travels.ui.activity

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.networke.bean.LabelData
import com.lanvivia.travel.youyou.networke.bean.TravelNodeData
import com.lanvivia.travel.youyou.networke.utils.ProgressSubscriber
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseActivity
import com.lanvivia.travel.youyou.travel.base.BaseAdapter
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.loadRoundCornerImg
import com.lanvivia.travel.youyou.travel.guide.activity.MainActivity
import com.lanvivia.travel.youyou.travel.mine.ui.activity.MediaAlbumActivity
import com.lanvivia.travel.youyou.travel.util.PopupDialog
import com.lanvivia.travel.youyou.travel.viewmodel.EditingTravelViewModel

import java.io.File

import kotlinx.android.synthetic.main.activity_editing_travel.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 写游记
 */
class EditingTravelActivity : BaseActivity() {


    /**
     * Reused for every outgoing album request; jump clears it first, so it only holds the current
     * request's preselection.
     */
    private val mSelectionList: ArrayList<FileInfo> by lazy { ArrayList<FileInfo>() }
    private val mLabelList: ArrayList<LabelData> by lazy { ArrayList<LabelData>() }//标签数据源
    /**
     * Backing list of mDetailsAdapter, so it is refilled in place rather than reassigned.
     */
    private val mDetailsList: MutableList<TravelNodeData> by lazy { ArrayList<TravelNodeData>() }//游记节点列表
    companion object {
        /**
         * These request codes double as DATA_SOURCE_PARAMRTER values, so one constant both starts
         * the album and routes its result in judgeHandleData.
         */
        const val ADD_COVER_CODE = 1//添加封面
        const val ADD_NODE_CODE = 2//添加节点名称
        const val ADD_DAY_CODE = 3//添加第几天
        const val LOOK_IMAGE_CODE = 4//查看图片
        const val RESULT_CODE = 200//跳转返回
        const val DATA_SOURCE_PARAMRTER = "dataSource"//数据来源
        const val RESULT_DATA_KEY = "resultDataKey"
        const val DATA_PARAMRTER = "data" //由游记界面跳转进来传入的参数
        /**
         * Equals the getIntExtra default of 0, so an intent without a source extra is handled as
         * first receive.
         */
        const val FIRST_RECEIVE_DATA = 0 //第一次接收数据

    }

    /**
     * Index of the node last clicked; set in the details adapter and read by jump and
     * judgeHandleData.
     */
    var dataIndex = 0  //接收到数据的索引值
    private var mPopupDialog: PopupDialog? = null
    private lateinit var mDetailsAdapter: BaseAdapter<TravelNodeData>
    private var mDialog: Dialog? = null
    /**
     * True until a publish succeeds; decides whether tipsPublication asks before leaving.
     */
    private var isPublication: Boolean = true
    private var mModel: EditingTravelViewModel? = null

    override fun bindLayout(): Int = R.layout.activity_editing_travel

    override fun initEvent(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(EditingTravelViewModel::class.java)
        //订阅游记编辑数据
        mModel?.mEditingTravelData?.observe(this, Observer {
            it?.let {
                it.cover?.let {
                    this.editing_iv_cover.loadRoundCornerImg(File(it.path))
                }
                mDetailsList.clear()
                // travelNodeList must be non-null here; `!!` throws otherwise.
                mDetailsList.addAll(it.travelNodeList!!)
                mDetailsAdapter.notifyDataSetChanged()
                // Closes the dialog opened by judgeHandleData once the model has pushed updated
                // data.
                dismissProgress()
            }
        })
        //状态
        mModel?.mPublish?.observe(this, Observer {
            if (it!!) {
                toast("发表成功！")
                // With the flag cleared, tipsPublication goes straight to MainActivity instead of
                // asking.
                isPublication = false
                tipsPublication()
            }
        })
        initToolbar()
        initLabelAdapter()
        // Must run before any editing data reaches the observer, which touches the lateinit
        // mDetailsAdapter.
        initDetailsAdapter()
        // The launch intent goes through the same routing as album results, arriving as
        // FIRST_RECEIVE_DATA.
        judgeHandleData(intent)  //判断数据来源
    }


    override fun initViewListener() {
        //添加封面
        this.editing_iv_cover.click {
            jump(ADD_COVER_CODE)
        }
        //添加天数
        this.editing_iv_addDay.click {
            jump(ADD_DAY_CODE)
        }
    }


    override fun detachEvent() {

    }

    /**
     * 判断处理接收到的数据
     */
    private fun judgeHandleData(intent: Intent) {
        // Every intent routed here must carry a serializable FileInfo list under RESULT_DATA_KEY;
        // a missing extra makes this cast throw.
        val list = intent.getSerializableExtra(RESULT_DATA_KEY) as MutableList<FileInfo>

        //数据来源
        when (intent.getIntExtra(DATA_SOURCE_PARAMRTER, 0)) {
            //第一次调用
            FIRST_RECEIVE_DATA -> this.mModel?.firstReceive(list)
            //封面图片
            ADD_COVER_CODE -> if (list.size > 0) {
                // Only the first picked file becomes the cover; an empty list shows no dialog and
                // changes nothing.
                showProgress()
                this.mModel?.uploadCoverImage(list[0])
            }
            //旅程节点添加
            ADD_NODE_CODE -> {
                showProgress()
                // dataIndex still holds the node clicked before the album opened.
                this.mModel?.updateTravelNodeImage(dataIndex, list)
            }
            //添加第几天
            ADD_DAY_CODE->{
                showProgress()
                this.mModel?.addDayData(list)
            }
            //查看图片
            LOOK_IMAGE_CODE -> {
                showProgress()
                // Routed to the node at dataIndex, like node additions.
                this.mModel?.deleteTravelNodeImage(dataIndex,list)
            }

        }

    }

    /**
     * 跳转界面
     */
    fun jump(type: Int) {
        mSelectionList.clear()//清空历史数据，避免重复
        //1、添加封面 、 2、添加节点时的 名称 、 3 、第几天 的日期
        when (type) {
            //添加封面
            ADD_COVER_CODE -> {
                // Preselects the current cover, if one exists, in the album.
                mModel?.mEditingTravelData?.value?.cover?.run {
                    mSelectionList.add(this)
                }
                val intent = Intent(this, MediaAlbumActivity::class.java)
                intent.putExtra(RESULT_DATA_KEY, mSelectionList)   //选中的文件列表
                intent.putExtra(DATA_SOURCE_PARAMRTER, ADD_COVER_CODE)
                startActivityForResult(intent, ADD_COVER_CODE)
            }
            //第几天
            ADD_DAY_CODE->{
                 // Each node contributes a FileInfo carrying only its participationTime as
                 // createTime; with three nodes the album receives three such entries.
                 mDetailsList.forEach {
                     val fileInfo = FileInfo()
                     fileInfo.createTime = it.participationTime
                     mSelectionList.add(fileInfo)
                 }
                val intent = Intent(this, MediaAlbumActivity::class.java)
                intent.putExtra(RESULT_DATA_KEY, mSelectionList)   //选中的文件列表
                intent.putExtra(DATA_SOURCE_PARAMRTER, ADD_DAY_CODE)
                startActivityForResult(intent, ADD_DAY_CODE)
            }
            //添加节点名称 参数旅程Datad列表的Node 的内容
            ADD_NODE_CODE -> {
                // Preselects the files already attached to the clicked node.
                mModel?.mEditingTravelData?.value?.travelNodeList?.get(dataIndex)?.fileInfoList?.let {
                    mSelectionList.addAll(it)
                }

                val intent = Intent(this, MediaAlbumActivity::class.java)
                intent.putExtra(RESULT_DATA_KEY, mSelectionList)
                intent.putExtra(DATA_SOURCE_PARAMRTER, ADD_NODE_CODE)
                startActivityForResult(intent, ADD_NODE_CODE)
            }

        }

    }

    /**
     * 初始化标签适配器
     */
    private fun initLabelAdapter() {
        //初始化标签数据
        mLabelList.add(LabelData(lable = "毕业旅行", checked = false))
        mLabelList.add(LabelData(lable = "浪漫七夕", checked = false))
        mLabelList.add(LabelData(lable = "阳光沙滩", checked = false))
        mLabelList.add(LabelData(lable = "夕阳西下", checked = false))
        mLabelList.add(LabelData(lable = "断桥流水", checked = false))
        mLabelList.add(LabelData(lable = "细雨蒙蒙", checked = false))

        this.editing_rv_addLabel.layoutManager = LinearLayoutManager(BaseApplication.context, LinearLayoutManager.HORIZONTAL, false)
        val mLabelAdapter = BaseAdapter(R.layout.item_label, mLabelList) { view, data, _ ->
            //点击切换标签选中状态
            (view as? TextView)?.text = data.lable
            // Selection state lives in the LabelData, so a rebound view shows the same state as
            // before.
            view.isSelected = data.checked
            view.setOnClickListener {
                // Toggles the data and the view together; the publish button later reads checked
                // from mLabelList.
                data.checked = !data.checked
                view.isSelected = data.checked
            }
        }
        this.editing_rv_addLabel.adapter = mLabelAdapter
    }

    /**
     * 初始化游记细节适配器
     */
    private fun initDetailsAdapter() {
        this.editing_rv_details.layoutManager = LinearLayoutManager(BaseApplication.context, LinearLayoutManager.VERTICAL, false)
        mDetailsAdapter = BaseAdapter(R.layout.item_editing_details, mDetailsList) { view, _, position ->
            //点击节点添加图片
            view.setOnClickListener {
                // position is captured per bind, so each row's listener records its own index.
                dataIndex = position
                jump(ADD_NODE_CODE)
            }
        }
        this.editing_rv_details.adapter = mDetailsAdapter
    }

    /**
     * 初始化状态栏
     */
    private fun initToolbar() {
        this.mToolbr.findViewById<TextView>(R.id.toolbar_tv_title).text = "写游记"
        //toolbar 的完成 和 发表 按钮复用
        this.mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).text = "发表"
        //返回按钮
        this.mToolbr.findViewById<ImageView>(R.id.toolbar_iv_break).click {
            tipsPublication()
        }
        //上传
        this.mToolbr.findViewById<TextView>(R.id.toolbar_iv_complete).click {
            // Does nothing until the model holds editing data.
            val it = mModel?.mEditingTravelData?.value ?: return@click
            val title = this.editing_et_title.text.toString()
            if (title.isEmpty()) {
                toast("请您输入游记名称！")
                return@click
            }
            // The cover must have a network path, meaning it was uploaded, not just picked
            // locally.
            if (it.cover?.netPath.isNullOrEmpty()) {
                toast("请您选择游记封面图片！")
                return@click
            }
            if (it.travelNodeList?.size == 0) {
                toast("请您添加游记节点！")
                return@click
            }
            it.title = title
            it.partner = this.editing_sp_partner.selectedItem.toString()
            it.cost = this.editinf_et_cost.text.toString()
            // Joins checked labels with commas in list order, e.g. first and third checked gives
            // "毕业旅行,阳光沙滩".
            val labelTemp = StringBuffer()
            mLabelList.forEach {
                if (it.checked) {
                    if (labelTemp.length > 0) {
                        labelTemp.append(",")
                    }
                    labelTemp.append(it.lable)
                }
            }
            it.lable = labelTemp.toString()
            //心情指数
            it.happyIndex = 5
            // Public only when the spinner text is exactly "公开"; any other choice sends 0.
            it.ispublic = if (this.editing_sp_isPublic.selectedItem.toString() == "公开") 1 else 0
            // The log's content is taken from the first node's content.
            it.content = it.travelNodeList?.get(0)?.content
            mModel?.uploadTravel(this)
        }
    }

    /**
     * 获取文件地址
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without a data intent is ignored; resultCode is not checked.
        data?.run {
            judgeHandleData(this)
        }
    }

    /**
     * 弹出加载
     */
    fun showProgress() {
        // Created on demand because dismissProgress discards the dialog after closing it.
        if (mDialog == null) {
            mDialog = ProgressSubscriber.createProgressDialog(this, "正在加载...")
        }
        mDialog?.show()
    }

    /**
     * 消失加载窗口
     */
    fun dismissProgress() {
        mDialog?.run {
            if (this.isShowing) {
                this.dismiss()
            }
            // Cleared so the next showProgress builds a fresh dialog.
            mDialog = null
        }
    }


    /**
     * 提示发表游记
     */
    override fun onBackPressed() {
        // super is not called, so leaving always goes through tipsPublication.
        tipsPublication()

    }

    fun tipsPublication() {
        //提示弹窗
        if (isPublication) {
            // "继续编辑" only closes the popup and stays; "放弃编辑" closes it and opens MainActivity.
            mPopupDialog = PopupDialog.create(this@EditingTravelActivity, "", "是否继续编辑游记？",
                    "继续编辑", View.OnClickListener {
                if (mPopupDialog?.isShowing == true) {
                    mPopupDialog?.dismiss()
                }
            }, "放弃编辑", View.OnClickListener {
                if (mPopupDialog?.isShowing == true) {
                    mPopupDialog?.dismiss()
                }
                startActivity<MainActivity>()
            }, false, false, false)
            mPopupDialog?.setCancelColor(R.color.black_alpha30)
            mPopupDialog?.show()
        } else {
            // After a successful publish no confirmation is shown.
            startActivity<MainActivity>()
        }
    }

}
