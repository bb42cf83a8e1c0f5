package com.dradavex.mcpclub.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText whose first tap counts as a click: a tap that only gives it focus (so no click
 * follows) performs the click itself.
 */
class FocusToClickEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Super runs first, so the view is already focused when the click listener runs.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // In touch mode focus comes from a tap, which the focus itself has consumed.
        if (focused && isInTouchMode) {
            // Focus requested from code while in touch mode clicks as well.
            performClick()
        }
    }
}
