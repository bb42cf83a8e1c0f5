/*
 * Wraps a RecyclerView together with a progress bar and an empty-state label, all inflated from
 * one layout, and lets a caller hand in an adapter with one of several layout styles. Each setup
 * method installs a layout manager only on the first call, tracked by hasDataAlready. On later
 * calls it only swaps the adapter. Every setup call then shows or hides the empty label based on
 * the adapter's getRealItemCount, and hides the progress bar. Scroll listeners added through the
 * suite are kept in a list so that onScroll can replay a scroll delta to them by hand.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter
import com.dradavex.mcpclub.libraries.GalleryLayoutManager
import com.dradavex.mcpclub.libraries.GalleryTransformer

class RecyclerViewSuite : RelativeLayout {

    /**
     * The three views are assigned in init, which every constructor calls, so they are set before
     * any other method can run.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: TextView

    /**
     * Set true by the first setup call of any kind and never reset. After that, the layout manager
     * chosen by that first call stays even if a different setup method is called later, because
     * later calls only replace the adapter.
     */
    private var hasDataAlready = false
    /**
     * Holds the same listeners that addOnScrollListener registers on recyclerView, in the order
     * they were added; onScroll walks this list, not the RecyclerView's own.
     */
    private val onScrollListeners = ArrayList<RecyclerView.OnScrollListener>()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        // Inflating with this as the root attaches the layout's children to the suite, so
        // findViewById on the returned view finds them.
        val view = View.inflate(context, R.layout.widget_recycler_view_suite, this)
        recyclerView = view.findViewById(R.id.rv_recyclerview_in_suite)
        progressBar = view.findViewById(R.id.pb_progress_bar_in_suite)
        emptyView = view.findViewById(R.id.tv_textview_in_suite)
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
     */
    fun isLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    fun isEmpty(isEmpty: Boolean) {
        emptyView.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    fun setupLinearVertically(context: Context, adapter: BaseRecyclerViewAdapter<*>) {
        if (hasDataAlready) {
            recyclerView.adapter = adapter
        } else {
            recyclerView.adapter = adapter
            val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView.layoutManager = manager
            hasDataAlready = true
        }
        // An adapter whose getRealItemCount is 0 shows the empty label, and any other count hides
        // it; the progress bar is hidden either way.
        if (adapter.getRealItemCount() == 0) {
            isEmpty(true)
        } else {
            isEmpty(false)
        }
        isLoading(false)
    }

    fun setupLinearHorizontally(context: Context, adapter: BaseRecyclerViewAdapter<*>) {
        if (hasDataAlready) {
            recyclerView.adapter = adapter
        } else {
            recyclerView.adapter = adapter
            val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = manager
            hasDataAlready = true
        }
        if (adapter.getRealItemCount() == 0) {
            isEmpty(true)
        } else {
            isEmpty(false)
        }
        isLoading(false)
    }

    fun setupGrid(context: Context, adapter: BaseRecyclerViewAdapter<*>, columnCount: Int, customGridLayoutManager: GridLayoutManager? = null) {
        if (hasDataAlready) {
            recyclerView.adapter = adapter
        } else {
            recyclerView.adapter = adapter
            // When a customGridLayoutManager is passed, it is used as is and columnCount is
            // ignored.
            val manager = customGridLayoutManager ?: GridLayoutManager(context, columnCount)
            recyclerView.layoutManager = manager
            hasDataAlready = true
        }
        if (adapter.getRealItemCount() == 0) {
            isEmpty(true)
        } else {
            isEmpty(false)
        }
        isLoading(false)
    }

    fun setupHorizontalGallery(adapter: BaseRecyclerViewAdapter<*>, transformer: GalleryTransformer) {
        if (hasDataAlready) {
            recyclerView.adapter = adapter
        } else {
            // The gallery layout manager is bound through its attach call rather than assigned to
            // recyclerView.layoutManager, and this happens before the adapter is set.
            val manager = GalleryLayoutManager(RecyclerView.HORIZONTAL)
            manager.setItemTransformer(transformer)
            manager.attach(recyclerView)

            recyclerView.adapter = adapter
            hasDataAlready = true
        }
        if (adapter.getRealItemCount() == 0) {
            isEmpty(true)
        } else {
            isEmpty(false)
        }
        isLoading(false)
    }

    fun setupHorizontalGallery(adapter: BaseRecyclerViewAdapter<*>, transformer: GalleryTransformer, initialPosition: Int) {
        if (hasDataAlready) {
            recyclerView.adapter = adapter
        } else {
            val manager = GalleryLayoutManager(RecyclerView.HORIZONTAL)
            manager.setItemTransformer(transformer)
            // Same as the other overload except that initialPosition is passed to attach; on any
            // call after the first it is not used, since only the adapter changes.
            manager.attach(recyclerView, initialPosition)

            recyclerView.adapter = adapter
            hasDataAlready = true
        }
        if (adapter.getRealItemCount() == 0) {
            isEmpty(true)
        } else {
            isEmpty(false)
        }
        isLoading(false)
    }

    fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        onScrollListeners.add(listener)
        // Registered in both places: the RecyclerView delivers real scrolls, and the list serves
        // onScroll.
        recyclerView.addOnScrollListener(listener)
    }

    fun hasDataAlready(): Boolean {
        return hasDataAlready
    }

    /**
     * Calls onScrolled on each stored listener with the given deltas and recyclerView as the
     * source, without moving the list, so listeners receive the event whether or not a scroll
     * happened.
     */
    fun onScroll(dx: Int, dy: Int) {
        onScrollListeners.forEach {
            it.onScrolled(recyclerView, dx, dy)
        }
    }

}
