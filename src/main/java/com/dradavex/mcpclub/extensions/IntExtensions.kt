/*
 * Converts between dp and pixels using the system display metrics, plus a list-to-strings helper.
 */
package com.dradavex.mcpclub.extensions

import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

/**
 * The result is truncated, so 3 dp at density 1.5 gives 4.5, which becomes 4.
 */
fun Int.dp(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

/**
 * The value is divided by densityDpi/160 and rounded, so 30 at 480 dpi gives 10.
 */
fun Int.px() = Math.round(this / (Resources.getSystem().displayMetrics.run { densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT }))

/**
 * [1, 15] gives ["1", "15"].
 */
fun List<Int>.toStringList(): List<String> = map { it.toString() }
