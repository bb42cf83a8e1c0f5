package com.dradavex.mcpclub.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Takes the width it is given and makes its height that width divided by [aspectRatio].
 */
class FitWidthFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Width divided by height; 16:9 is 1.7777778.
     */
    var aspectRatio: Float = 1f
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Width 1080 with 1.7777778 gives 607.5, truncated to 607; the height spec's own size is
        // ignored.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((width / aspectRatio).toInt(), MeasureSpec.EXACTLY))
    }
}
