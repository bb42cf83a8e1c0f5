package com.dradavex.mcpclub.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Darkens whatever lies under it, shows a spinner in its middle and keeps taps from reaching the
 * views below. Added from code it fills its parent.
 */
class DarkenLoadingOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        // Only fills the parent when added from code; inflated from XML, the XML layout params
        // replace these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // ARGB: alpha 0x66 is 102 of 255, about 40 % black.
        setBackgroundColor(0x66000000)
        // A clickable view consumes the taps, so the views below never get them.
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
