/*
 * Base touch listener whose public ignored flag subclasses can toggle through ignore() and
 * resume().
 */
package com.dradavex.mcpclub.libraries

import android.view.View

abstract class StoppableOnTouchListener : View.OnTouchListener {

    var ignored = false

    protected fun ignore() {
        ignored = true
    }

    protected fun resume() {
        ignored = false
    }
}
