package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet

/**
 * A card that always fills the width it is offered; its height follows its content.
 */
class FitWidthCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // EXACTLY makes even wrap_content take the whole offered width; the height spec is passed
        // on unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), heightMeasureSpec)
    }
}
