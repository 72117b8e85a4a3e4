/*
 * Shows a flat list of FileInfo entries as a grouped photo album: an entry whose type is 1 is a
 * photo cell, any other type is a group header, and a header's photos are the type-1 entries that
 * follow it. onCreateViewHolder picks the layout by view type, ViewHolder.setType looks up only
 * that layout's views, and onBindViewHolder fills them and then calls checkBoxClickListener to
 * attach selection handlers. Those handlers change checked flags in the shared list in place and
 * call notifyDataSetChanged, so every visible row is rebound and re-reads its state. Tapping a
 * photo opens PhotoViewActivity for a result, passing the whole list.
 */
package com.lanvivia.travel.youyou.travel.mine.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanvivia.travel.youyou.networke.bean.FileInfo
import com.lanvivia.travel.youyou.travel.R
import com.lanvivia.travel.youyou.travel.base.BaseApplication
import com.lanvivia.travel.youyou.travel.extend.click
import com.lanvivia.travel.youyou.travel.extend.inflate
import com.lanvivia.travel.youyou.travel.extend.loadImageFromFile
import com.lanvivia.travel.youyou.travel.mine.ui.PhotoView.PhotoViewActivity

import java.io.Serializable

class MediaAlbumAdapter() : RecyclerView.Adapter<MediaAlbumAdapter.ViewHolder>() {
    private var context :Context?=null
    /**
     * Passed to PhotoViewActivity through the intent and changed in place by the click handlers;
     * when it is null, getItemCount reports 0.
     */
    private  var mFileInfoList:MutableList<FileInfo>?=null
    //状态锁，避免快速连续点击时重复处理
    private var checkingFlag = false

    /**
     * The context is later cast to Activity to start the photo viewer for a result, so it must be
     * an Activity.
     */
    constructor(context : Context,fileInfoList :MutableList<FileInfo>?) : this() {
        this.context = context
        mFileInfoList=fileInfoList
    }

    override fun onCreateViewHolder( parent: ViewGroup, viewType:Int): ViewHolder{
        val view = if (viewType== 1){
           parent.inflate(R.layout.item_mine_photo)
        }else{
            parent.inflate(R.layout.item_mien_photo_header)
        }
        var viewHolder=ViewHolder(view)
        // setType must get the same viewType that chose the layout, because it looks up only that
        // layout's views; the other holder fields stay null, and the !! reads in onBindViewHolder
        // depend on this match.
        viewHolder.setType(viewType)
        return viewHolder
    }
    override fun onBindViewHolder( holder: ViewHolder, position: Int) {
        var data =mFileInfoList?.get(position)
        if (data != null){
            val info = data
            val type = getItemViewType(position)
            if (type == 1){
                holder.item_iv_photo!!.loadImageFromFile(info.path)
                holder.item_iv_photo?.click{
                    val intent = Intent(context, PhotoViewActivity::class.java)
                    // The viewer gets the whole list plus the clicked index. MEDIA_ALBUM_CODE is
                    // both the dataSource extra and the request code.
                    intent.putExtra(PhotoViewActivity.DATA_PARAMRTER, mFileInfoList as Serializable)
                    intent.putExtra(PhotoViewActivity.INDEX_PARAMRTER, position)
                    intent.putExtra(PhotoViewActivity.DATA_SOURCE_PARAMRTER, PhotoViewActivity.MEDIA_ALBUM_CODE)
                    (context!! as Activity).startActivityForResult(intent, PhotoViewActivity.MEDIA_ALBUM_CODE)
                }
                if (info.checked){
                    holder.item_tv_choice!!.background=ContextCompat.getDrawable(BaseApplication.context, R.drawable.ic_preselection_selection)
                }else{
                    holder.item_tv_choice!!.background=ContextCompat.getDrawable(BaseApplication.context, R.drawable.ic_preselection_unchecked)
                }
            }else{
                // A null or empty headTime writes an empty string, so a recycled header row does
                // not keep an earlier group's time.
                if (info.headTime.isNullOrEmpty()){
                    holder.item_tv_shootingTime!!.text = ""
                }else{
                    holder.item_tv_shootingTime!!.text=info.headTime
                }
                holder.item_tv_place!!.text=info.city+info.district
                // A header's checked flag is its select-all state, so the button reads "cancel
                // select all" when it is set and "select all" otherwise.
                if (info.checked){
                    holder.item_tv_allElection!!.text="取消全选"
                }else{
                    holder.item_tv_allElection!!.text="全选"
                }
            }
        }
        // Listeners are attached again on every bind, which also refreshes the target state they
        // capture.
        checkBoxClickListener(holder)

    }

    override fun getItemCount()=mFileInfoList?.size?:0

    /**
     * A null list or a null type counts as 0, the header type.
     */
    override fun getItemViewType(position: Int): Int {
        val fileInfo = mFileInfoList?.get(position)
        return fileInfo?.type?:0
    }


    class ViewHolder(itemView:View) :RecyclerView.ViewHolder(itemView){
        var item_iv_photo :ImageView?=null
        var item_tv_choice :TextView?=null
        var item_ll_photoTime :LinearLayout?=null
        var item_tv_shootingTime :TextView?=null
        var item_tv_allElection :TextView?=null
        var item_tv_place :TextView?=null

        fun setType(type:Int){
            if (type==1){
                item_iv_photo=itemView.findViewById(R.id.item_iv_photo)
                item_tv_choice=itemView.findViewById(R.id.item_tv_choice)
            }else{
                item_ll_photoTime=itemView.findViewById(R.id.item_ll_photoTime)
                item_tv_shootingTime=itemView.findViewById(R.id.item_tv_shootingTime)
                item_tv_allElection=itemView.findViewById(R.id.item_tv_allElection)
                item_tv_place=itemView.findViewById(R.id.item_tv_place)
            }
        }
    }
    // 单个条目的全选、点击事件
    fun checkBoxClickListener(holder: ViewHolder) {
        // Position and target state are read at bind time; revisedStatus is the inverse of the
        // current checked flag and stays current only because every click ends in
        // notifyDataSetChanged, which rebinds the row and reads it again.
        val position = holder.adapterPosition
        val fileInfo = mFileInfoList?.get(position)
        var revisedStatus= !fileInfo?.checked!!
        if (getItemViewType(position) == 1) { // 图片
            holder.item_tv_choice!!.click {
                if (checkingFlag)return@click
                checkingFlag=true
                fileInfo?.checked =revisedStatus
                if (revisedStatus){ // 选中
                    // Example: with [H, P1, P2, P3], P1 and P3 checked, and P2 tapped, this scan
                    // finds P3 checked and reaches the end; the backward scan then passes checked
                    // P1 and reaches H, which becomes checked. If P3 were unchecked, H would stay
                    // unchecked. For the last item this range is empty.
                    for (index in position+1..mFileInfoList!!.size-1){ // 先遍历看当前子条目是不是分组的最后一个，并且分组能满足全选
                        if (mFileInfoList!![index].type==0){ // 是不是分组最后条目
                            break
                        }else{
                            if (!mFileInfoList!![index].checked){ // 都被选中才能全选，遇到没选中当前分组就不能选全选
                                checkingFlag=false
                                notifyDataSetChanged()
                                return@click
                            }
                        }
                    }
                    // If no header lies above the photo, this loop ends without returning, and the
                    // refresh and flag reset after the if/else run.
                    for (index in holder.adapterPosition-1 downTo  0){  // 往上遍历条目是：
                        if (mFileInfoList!![index].type==0){ // 分组第一条，且自己满足条件，选全选
                            mFileInfoList!![index].checked=true
                            notifyDataSetChanged()
                            checkingFlag=false
                            return@click
                        }else{ // 选中项， 并且是分组其中一项
                            if (!mFileInfoList!![index].checked){ // 前面有分组某选项没选中，本身也不能选全选
                                checkingFlag=false
                                notifyDataSetChanged()
                                return@click
                            }
                        }
                    }
                }else{ // 本身未选中并且也是图片条目，直接把全选状态取消全选
                    // Unchecking any photo clears the nearest header above it, so that group's
                    // select-all turns off.
                    var currentGroupHead = holder.adapterPosition - 1
                    for (index in currentGroupHead downTo 0){
                        if (mFileInfoList!![index].type==0){
                            mFileInfoList!![index].checked=false
                            notifyDataSetChanged()
                            break
                        }
                    }
                    checkingFlag=false
                }
                notifyDataSetChanged()
                //点击时恢复状态锁
                checkingFlag=false
            }
        }else { // 分组全选
            // The header toggles its own flag and pushes the same value to its photos.
            holder.item_tv_allElection!!.click {
                if (checkingFlag)return@click
                checkingFlag=true
                //点击切换分组的全选状态
                fileInfo?.checked = revisedStatus
                //根据修改后的全选验证，往后遍历所有photo类型的item设置选中状态
                for (index in position+1..mFileInfoList!!.size-1){
                    // The scan stops at the first entry whose type is not 1, which is the next
                    // header, so only this group changes; a header with no photos changes only
                    // itself.
                    if (mFileInfoList!![index].type == 1){
                        mFileInfoList!![index].checked = revisedStatus
                    }else{
                        break
                    }
                }
                notifyDataSetChanged()
                //点击时恢复状态锁
                checkingFlag=false
            }
        }
    }


}
