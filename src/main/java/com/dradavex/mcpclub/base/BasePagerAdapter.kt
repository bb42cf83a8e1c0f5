/*
 * A ViewPager adapter base that holds a nullable item list and leaves inflating and binding page
 * views to subclasses. instantiateItem reuses a view from viewCache, keyed by view type, or
 * inflates a new one. It then binds the view, adds it to the container and returns the view itself
 * as the page key. Replacing the list through setItemList clears viewCache and notifies the pager.
 */
package com.dradavex.mcpclub.base

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import com.dradavex.mcpclub.extensions.logDebug

abstract class BasePagerAdapter<T>(@get:JvmName("itemList") @set:JvmName("itemList") protected var itemList: List<T>?, context: Context) : PagerAdapter() {

    private var dataSetChangeLock: Boolean = false
    protected var context: Context
    protected var viewCache: SparseArray<View>

    fun getItemList(): List<T>? = itemList

    /**
     * The cache is cleared before notifying, so instantiateItem cannot hand a view built for the
     * old list to a new item.
     */
    fun setItemList(value: List<T>?) {
        itemList = value
        viewCache = SparseArray()
        notifyDataSetChanged()
    }

    /**
     * Returning POSITION_NONE makes ViewPager destroy and re-instantiate every page after
     * notifyDataSetChanged, instead of keeping pages it already holds.
     */
    override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    /**
     * A null list counts as zero pages, the same as getCount.
     */
    fun getListCount() = if (itemList != null) itemList!!.size else 0

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewType = getItemViewType(position)

        val view: View

        // getItemViewType always returns 0, so the cache holds at most one view under key 0.
        if (viewCache.get(viewType, /*default*/ null) == null) {

            view = inflateView(viewType, container, position)
        } else {
            view = viewCache.get(viewType)
            // The taken view is removed so that it is not added to a second page.
            viewCache.remove(viewType)
        }

        bindView(view, position, getItemViewType(position))
        container.addView(view)
        return view
    }

    override fun getCount(): Int = if (itemList != null) itemList!!.size else 0

    override fun notifyDataSetChanged() {
        dataSetChangeLock = true
        super.notifyDataSetChanged()
        dataSetChangeLock = false
    }

    abstract fun getInitialCount(): Int

    /**
     * Out-of-range or negative positions give null rather than throwing; with a 3-item list,
     * position 3 returns null.
     */
    fun getItem(listPosition: Int): T? {
        return if (itemList != null && listPosition >= 0 && listPosition < itemList!!.size) {
            itemList!![listPosition]
        } else {
            null
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        viewCache.remove(position)
    }

    fun getInstantiatedView(position: Int): View? {
        try {
            return viewCache.get(position)
        } catch (exception: Exception) {
            exception.logDebug()
            return null
        }

    }

    protected abstract fun inflateView(viewType: Int, container: ViewGroup, listPosition: Int): View

    protected abstract fun bindView(convertView: View, listPosition: Int, viewType: Int)

    protected fun getItemViewType(listPosition: Int): Int {
        return 0
    }

    init {
        viewCache = SparseArray()
        this.context = context
    }
}
