/*
 * Draws a section header in a list backed by BeaconNearbyAdapter, at rows where non-activated
 * entries start. getItemOffsets reserves a 48dp gap above each matching row. onDraw paints a
 * cached bitmap into that gap, using the same index test. The bitmap is rendered from an inflated
 * layout on the first onDraw and then reused.
 */
package com.dradavex.mcpclub.ibeacon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.inflate
import com.dradavex.mcpclub.extensions.getScreenWidth

class BeaconInactiveSectionHeaderDecoration : RecyclerView.ItemDecoration() {

    /**
     * Null until the first onDraw, and never rebuilt after that, so later width changes of the
     * list do not reach it.
     */
    private var header: Bitmap? = null
    private val paint = Paint()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutParam = view.layoutParams as? RecyclerView.LayoutParams ?: run {
            super.getItemOffsets(outRect, view, parent, state)
            return
        }

        val position = layoutParam.viewAdapterPosition
        // The row at adapter position p is tested against list entries p-2 and p-1. For p = 3
        // these are indexes 1 and 2. For p = 1, index -1 yields null through getOrNull.
        val currentItem = (parent.adapter as? BeaconNearbyAdapter)?.itemList?.getOrNull(position - 2)
        val previousItem = (parent.adapter as? BeaconNearbyAdapter)?.itemList?.getOrNull(position - 1)

        // The gap is added only when entry p-1 exists and is not activated, and entry p-2 is
        // missing or activated.
        when {
            previousItem == null -> super.getItemOffsets(outRect, view, parent, state)
            currentItem?.isActivated() == false || previousItem.isActivated() -> super.getItemOffsets(outRect, view, parent, state)
            else -> outRect.set(0, 48.dp(), 0, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Initialize header view only once
        if (null == header) {
            initHeader(parent)
        }

        val childCount = parent.childCount
        (0 until childCount).forEach {
            val child = parent.getChildAt(it)
            val position = parent.getChildAdapterPosition(child)
            // This is the same test as in getItemOffsets, so the bitmap lands in the gap that was
            // reserved there.
            val currentItem = (parent.adapter as? BeaconNearbyAdapter)?.itemList?.getOrNull(position - 2)
            val previousItem = (parent.adapter as? BeaconNearbyAdapter)?.itemList?.getOrNull(position - 1)

            when {
                previousItem == null -> super.onDraw(c, parent, state)
                currentItem?.isActivated() == false || previousItem.isActivated() -> super.onDraw(c, parent, state)
            // Draw section header above the first inactive item
                else -> header?.let { c.drawBitmap(it, 0f, child.top.toFloat() - 48.dp(), paint) }
            }
        }
    }

    private fun initHeader(parent: RecyclerView?) {
        val title = parent?.context?.inflate(R.layout.item_beacon_inactive_section_title, parent as ViewGroup, false)
        val bitmap = Bitmap.createBitmap(parent?.width ?: 0, 40.dp(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent?.width ?: 0, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(40.dp(), View.MeasureSpec.EXACTLY)

        // A view must be measured and laid out before draw produces any output on the bitmap
        // canvas.
        title?.measure(widthSpec, heightSpec)
        title?.layout(0, 0, parent?.context?.getScreenWidth() ?: 0, 40.dp())
        title?.draw(canvas)

        header = bitmap
    }
}
