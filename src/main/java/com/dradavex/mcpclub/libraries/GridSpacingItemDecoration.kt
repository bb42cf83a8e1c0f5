/*
 * Spaces the cells of a RecyclerView grid by splitting each column gap between neighbouring cells,
 * with optional outer margins when includeEdge is set.
 */
package com.dradavex.mcpclub.libraries

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * With includeEdge, the item at position itemCount minus exceptionalCountAtLast gets no side
 * insets; with the default of 0, that position lies past the end, so no item matches.
 */
class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean,
        private val exceptionalCountAtLast: Int = 0
)
    : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        val totalItemCount = parent.adapter?.itemCount ?: 0

        if (includeEdge) {
            if (position == totalItemCount - exceptionalCountAtLast) {
                outRect.left = 0
                outRect.right = 0
            } else {
                // For spanCount 3 and spacing 30, the columns get left/right insets of 30/10,
                // 20/20 and 10/30, so the outer edges get 30 and each inner gap sums to 30.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
            }

            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // For the same numbers, the columns get 0/20, 10/10 and 20/0, giving inner gaps of 30
            // and no outer margin.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Only rows after the first get top spacing, so the first row sits flush.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }

}
