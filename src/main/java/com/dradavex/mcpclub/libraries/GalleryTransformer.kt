/*
 * Shrinks and fades gallery items according to their fraction, scaling around each item's
 * midpoint.
 */
package com.dradavex.mcpclub.libraries

import android.view.View

class GalleryTransformer : GalleryLayoutManager.ItemTransformer {

    override fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float) {
        item.pivotX = item.width / 2f
        item.pivotY = item.height / 2f
        // With fraction 0 the item keeps full size and opacity; at fraction ±1, height scales to
        // 0.9, width to 0.925 and alpha to 0.3.
        val scaleY = 1 - Math.abs(fraction) * 0.1f
        val scaleX = 1 - Math.abs(fraction) * 0.075f
        val alpha = 1 - Math.abs(fraction) * 0.7f
        item.scaleX = scaleX
        item.scaleY = scaleY
        item.alpha = alpha
    }

}
