/*
 * Draws a red filled circle with the current count as white text centred in it. updateCount stores
 * a new value, and invalidate makes onDraw repaint with it.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R

class RedLittleBadge : View {

    /**
     * One Paint is reused for both the circle and the text, so each draw sets the colour again
     * before using it.
     */
    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var count = 0
    private var textBounds = Rect()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = ContextCompat.getColor(context, R.color.badge_background_red)
        canvas.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (width / 2).toFloat(), paint)

        paint.color = ContextCompat.getColor(context, R.color.white)
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = Constants.SIXTEEN_DP.toFloat()
        val text = count.toString()
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Text bounds are measured relative to the baseline, so exactCenterY is negative. For
        // example, height 40 with bounds top -12 and bottom 0 gives a centre of -6 and a baseline
        // of 26, which puts the middle of the glyphs at the middle of the view.
        canvas.drawText(text, (width / 2).toFloat(), (height / 2) - textBounds.exactCenterY(), paint)
    }

    fun updateCount(count: Int) {
        this.count = count
        invalidate()
    }
}
