/*
 * LinkMovementMethod that catches taps on URL spans in a TextView and passes the URL to the
 * subclass through onLinkClick, instead of the default link opening.
 */
package com.dradavex.mcpclub.libraries

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

abstract class InAppBrowserLinkMovementMethod : LinkMovementMethod() {

    abstract fun onLinkClick(url: String)

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        // Every finger-up is consumed, even off a link, so the default handler never sees it; all
        // other actions fall through to the default.
        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Removing padding and adding scroll converts the touch point from view coordinates to
            // layout coordinates, so the offset lookup lands on the right character.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            val links = buffer.getSpans(off, off, URLSpan::class.java)
            if (links.isNotEmpty()) {
                // When several spans cover the offset, only the first found is used.
                val link = links[0]
                onLinkClick(link.url)
            }
            return true
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
