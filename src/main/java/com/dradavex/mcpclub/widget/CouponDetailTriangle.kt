package com.dradavex.mcpclub.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

/**
 * Fills a right triangle with corners at bottom-left, top-right and bottom-right of the view, in
 * the colour given to [setColor]; nothing is drawn before a colour is set.
 */
class CouponDetailTriangle(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    private var colorResId: Int = 0

    fun setColor(@ColorRes colorResId: Int) {
        this.colorResId = colorResId
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 0 is never a valid resource id, so it marks a colour not yet set.
        if (colorResId == 0) return
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, colorResId)
        // Reset on each draw so a resized view does not keep the old outline.
        path.reset()
        // A 100×50 view gives corners (0,50), (100,0) and (100,50).
        path.moveTo(0f, height.toFloat())
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
