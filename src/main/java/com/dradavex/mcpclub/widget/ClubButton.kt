/*
 * Text button with fixed padding, white 22 dip text and a background colour that shows whether it
 * is active. setActive stores the flag and sets the background to the primary club colour when
 * active or the dark one when not. performClick runs the normal click handling only while the
 * button is active; otherwise it calls onDimmedClick.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getColorCompat

class ClubButton : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private var isActive: Boolean = false

    var onDimmedClick: () -> Unit = {}

    fun isActive(): Boolean = this.isActive

    fun setActive(active: Boolean) {
        this.isActive = active
        setBackgroundColor(context.getColorCompat(if (active) R.color.clubPrimary else R.color.clubDark))
    }

    private fun init(context: Context) {
        setPadding(32.dp(), 8.dp(), 32.dp(), 8.dp())
        setTextColor(context.getColorCompat(R.color.white))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
        // The primary background set here is replaced at once by setActive(false), so every new
        // button starts inactive with the dark colour.
        setBackgroundColor(context.getColorCompat(R.color.clubPrimary))
        isEnabled = true
        isClickable = true;
        setActive(false)
    }

    /**
     * While inactive, the call returns true without calling super, so listeners set through
     * setOnClickListener do not fire and only onDimmedClick runs.
     */
    override fun performClick(): Boolean {
        return if(this.isActive) super.performClick()
                else {onDimmedClick(); true}
    }
}
