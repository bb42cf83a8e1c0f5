/*
 * A text view styled as a tile button. init applies the enabled look: tile background, accent text
 * at 20sp, centred. setEnabled swaps the background and text colour between that look and a dimmed
 * one.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import com.dradavex.mcpclub.R

class TileButton : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        background = ContextCompat.getDrawable(context, R.drawable.tile_button_background)
        setTextColor(ContextCompat.getColor(context, R.color.accent))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        gravity = Gravity.CENTER
    }

    /**
     * Calls the base first so the enabled state is stored, then restyles. Only the background and
     * text colour change; size and gravity stay as set in init.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        toggleStatus(enabled)
    }

    private fun toggleStatus(enable: Boolean) {
        background = ContextCompat.getDrawable(context, if (enable) R.drawable.tile_button_background else R.drawable.btn_save_dim)
        setTextColor(ContextCompat.getColor(context, if (enable) R.color.accent else R.color.white))
    }
}
