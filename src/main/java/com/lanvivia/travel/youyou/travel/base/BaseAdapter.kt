/*
 * Generic RecyclerView adapter that renders a fixed list with one row layout. Each holder keeps
 * the init lambda and calls it with the row view, the item and its position on every bind.
 */
package com.lanvivia.travel.youyou.travel.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lanvivia.travel.youyou.travel.extend.ctx
import org.jetbrains.anko.layoutInflater

class BaseAdapter<T>(val layoutResourceId:Int,val items:List<T>,val init:(view:View,item:T,position:Int)->Unit)
    : RecyclerView.Adapter<BaseAdapter.ViewHolder<T>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.ViewHolder<T> {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved.
        val view = parent.ctx.layoutInflater.inflate(layoutResourceId, parent, false)
        return ViewHolder<T>(view,init)
    }

    override fun onBindViewHolder(holder: BaseAdapter.ViewHolder<T>, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount() = items.size

    class ViewHolder<in T>(view: View, val init: (view: View, item: T, position: Int) -> Unit):RecyclerView.ViewHolder(view){
        fun bind(item:T,position:Int){
            with(item){
                init(itemView,item,position)
            }
        }

    }
}
