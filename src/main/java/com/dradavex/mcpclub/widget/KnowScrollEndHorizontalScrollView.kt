package com.dradavex.mcpclub.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * A horizontal scroll view that reports its scroll position once the user has let go and the
 * scrolling has stopped.
 */
class KnowScrollEndHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    private var scrollEndListener: ((x: Int) -> Unit)? = null
    /**
     * Kept between the down event and the up or cancel event; a scroll end is not reported while
     * it is set.
     */
    private var isTouching = false
    /**
     * Runs when no scroll has happened for [SCROLL_END_DELAY] ms.
     */
    private val scrollEndCheck = Runnable {
        // While a finger is down nothing is reported; lifting it restarts the check.
        if (!isTouching) scrollEndListener?.invoke(scrollX)
    }

    fun setScrollEndListener(l: (x: Int) -> Unit) {
        scrollEndListener = l
    }

    /**
     * Touches are watched here rather than in onTouchEvent, which misses the down event when a
     * child takes it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> isTouching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                // Restarted on release, so a finger lifted after the last scroll still gets a
                // report.
                restartScrollEndCheck()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        restartScrollEndCheck()
    }

    private fun restartScrollEndCheck() {
        // Removing first means only the last scroll's check runs: the report comes
        // SCROLL_END_DELAY ms after the last movement.
        removeCallbacks(scrollEndCheck)
        postDelayed(scrollEndCheck, SCROLL_END_DELAY)
    }

    companion object {
        private const val SCROLL_END_DELAY = 100L
    }
}
