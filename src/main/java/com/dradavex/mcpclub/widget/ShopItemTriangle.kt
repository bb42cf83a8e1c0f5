/*
 * Fills a right triangle in the view's colour. Its corners are the top-left, top-right and
 * bottom-right, so the top-right half of the bounds is painted. The colour comes from a resource
 * id, read from the triangle_color attribute or set by setColor, which also triggers a repaint.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.dradavex.mcpclub.R

class ShopItemTriangle : View {

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var path: Path = Path()
    /**
     * Only the two-argument constructor reads the styled attribute; the other constructors keep
     * R.color.primary until setColor is called.
     */
    private var colorResId: Int = R.color.primary

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.ShopItemTriangle, 0, 0)
        try {
            // Falls back to R.color.primary when the attribute is absent. The recycle in finally
            // returns the array even if the lookup throws.
            colorResId = array.getResourceId(R.styleable.ShopItemTriangle_triangle_color, R.color.primary)
        } finally {
            array.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, colorResId)
        // With a single contour that does not cross itself, even-odd and winding fills give the
        // same shape.
        path.fillType = Path.FillType.EVEN_ODD
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
        // Clears the path so the next onDraw starts empty; without this, every redraw would append
        // another triangle to the same Path.
        path.reset()
    }

    fun setColor(@ColorRes colorResId: Int) {
        this.colorResId = colorResId
        invalidate()
    }
}
