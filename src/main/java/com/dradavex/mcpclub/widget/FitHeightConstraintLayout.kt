package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

/**
 * Takes the height it is given and makes its width [aspectRatio] times that height.
 */
open class FitHeightConstraintLayout : ConstraintLayout {

    /**
     * Width divided by height; 1 gives a square.
     */
    var aspectRatio: Float = 1f
        set(value) {
            field = value
            requestLayout()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is taken whatever the mode; under UNSPECIFIED it may be 0, making the width 0
        // too.
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Height 300 with ratio 1.5 gives width 450; toInt truncates.
        super.onMeasure(MeasureSpec.makeMeasureSpec((height * aspectRatio).toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
