package com.dradavex.mcpclub.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dradavex.mcpclub.widget.RecyclerViewSuite

abstract class BaseRecyclerViewAdapter<T>(context: Context, itemList: List<T>, recyclerViewSuite: RecyclerViewSuite? = null) :
        RecyclerView.Adapter<BaseRecyclerViewAdapter<T>.BaseViewHolder>() {

    protected var recyclerViewSuite: RecyclerViewSuite? = null
    /**
     * Use this context, NEVER pass a context from other way out at here, if it is needed,
     * turn to the constructor
     */
    var context: Context
        protected set

    var onItemClickListener: View.OnClickListener? = null
    /**
     * Assigning replaces the list and notifies. The accessors carry other JVM names so that they
     * do not meet getItemList() and setItemList().
     */
    var itemList: List<T> = itemList
        @JvmName("itemList") get
        @JvmName("itemList") set(value) {
            field = value
            notifyDataSetChanged()
        }

    open fun getItemList(): List<T> = itemList

    /**
     * The suite is updated after notifying, so its empty state follows the new list (true when
     * getRealItemCount() is 0). With no suite, this step is skipped.
     */
    open fun setItemList(itemList: List<T>) {
        this.itemList = itemList
        notifyDataSetChanged()
        recyclerViewSuite?.isEmpty(getRealItemCount() == 0)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bindViewHolder(position)
    }

    abstract fun getRealItemCount(): Int
    /**
     * Identity by default; subclasses that add extra rows can map adapter positions back to list
     * positions here.
     */
    open fun getRealItemPosition(position: Int): Int = position

    init {
        this.context = context
        this.itemList = itemList
        this.recyclerViewSuite = recyclerViewSuite
    }

    /**
     * onItemClickListener is read once, when the holder is created. It must be set before holders
     * exist, and later changes do not reach holders already made.
     */
    abstract inner class BaseViewHolder(itemView: View, assignOnItemClick: Boolean = true) : RecyclerView.ViewHolder(itemView) {

        abstract fun bindViewHolder(position: Int)

        init {

            if (assignOnItemClick) {
                itemView.setOnClickListener(onItemClickListener)
            }
        }
    }
}
