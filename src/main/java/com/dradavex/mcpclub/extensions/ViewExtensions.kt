/*
 * Extension functions for Android views, covering visibility, the soft keyboard, resizing through
 * parent-specific layout params, linking text matches, chaining EditText focus, TextInputLayout
 * errors, position measurement, and SDK-level compatibility wrappers. Each function acts only on
 * its receiver and arguments. The only state is the first-match flag inside each match filter,
 * which is created fresh per call. The toggleError overload with a root view reports the field's
 * position through getRelativeTopTo, and afterMeasured defers work until layout gives the view a
 * nonzero size.
 */
package com.dradavex.mcpclub.extensions

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewCompat
import android.text.Html
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dradavex.mcpclub.libraries.MyLinkify

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Passing false always yields VISIBLE, so an earlier INVISIBLE state is overwritten too.
 */
fun View.setGone(gone: Boolean){
    this.visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setInvisible(invisible: Boolean) {
    this.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.showKeyboard(context: Context){
    // Any exception from the service lookup or cast is passed to logDebug instead of propagating.
    try {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
        e.logDebug()
    }
}

/**
 * A null context or a service that is not an InputMethodManager makes this a silent no-op through
 * the safe calls.
 */
fun View.hideKeyboard(context: Context?){
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * Only these four parent types are handled; under any other parent the width is left unchanged.
 * The value may be pixels or a constant such as MATCH_PARENT, and reassigning layoutParams is what
 * requests a new layout.
 */
fun View.changeViewWidth(widthInPixelOrConstant : Int){
    if (parent is ConstraintLayout){
        val param = this.layoutParams as ConstraintLayout.LayoutParams
        param.width = widthInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is RelativeLayout){
        val param = this.layoutParams as RelativeLayout.LayoutParams
        param.width = widthInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is LinearLayout){
        val param = this.layoutParams as LinearLayout.LayoutParams
        param.width = widthInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is FrameLayout){
        val param = this.layoutParams as FrameLayout.LayoutParams
        param.width = widthInPixelOrConstant
        this.layoutParams = param
    }
}

/**
 * Same parent dispatch as changeViewWidth, applied to height; unlisted parent types leave the
 * height unchanged.
 */
fun View.changeViewHeight(heightInPixelOrConstant : Int){
    if (parent is ConstraintLayout){
        val param = this.layoutParams as ConstraintLayout.LayoutParams
        param.height = heightInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is RelativeLayout){
        val param = this.layoutParams as RelativeLayout.LayoutParams
        param.height = heightInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is LinearLayout){
        val param = this.layoutParams as LinearLayout.LayoutParams
        param.height = heightInPixelOrConstant
        this.layoutParams = param
    }
    else if (parent is FrameLayout){
        val param = this.layoutParams as FrameLayout.LayoutParams
        param.height = heightInPixelOrConstant
        this.layoutParams = param
    }
}

fun TextView.linkifyHKTelephoneNumbers(){
    // The match starts with 2, 3, 5, 6 or 9, then three digits, a digit or whitespace, and at
    // least three more digits. For example, "2345 6789" matches and its link becomes tel:+8522345
    // 6789.
    Linkify.addLinks(this, Pattern.compile("[23569]\\d\\d\\d[\\d\\s]\\d{3,}"), "tel:+852")
}

fun TextView.linkifyWebsite() {
    Linkify.addLinks(this, Linkify.WEB_URLS)
}

fun TextView.linkify(scheme: String, textToMatch: String) {
    Linkify.addLinks(this, Pattern.compile(textToMatch), scheme,
            // Only the first match becomes a link
            object: Linkify.MatchFilter{
                // The flag belongs to the single filter instance built for this call, so it spans
                // every match in one addLinks pass; a later call starts with a fresh flag.
                var firstTime = true

                override fun acceptMatch(s: CharSequence, start: Int, end: Int): Boolean {
                    if (firstTime) {
                        firstTime = false
                        return true
                    }
                    return false
                }
            }
            , null)
}

/**
 * textToMatch is compiled as a regex, so literal text containing regex metacharacters must be
 * escaped. Every accepted match gets url as its target, or a fixed fallback address when url is
 * null.
 */
fun TextView.linkifyToWebViewActivity(textToMatch: String, url: String?, firstAppearanceOnly: Boolean, toolbarTitle: String?, html: String? = null, isClubStyle: Boolean = false) {

    val pattern = Pattern.compile(textToMatch)
    val filter = object: Linkify.MatchFilter{
        var firstTime = true

        override fun acceptMatch(s: CharSequence, start: Int, end: Int): Boolean {
            // With firstAppearanceOnly false, every match is accepted and the flag is never
            // consulted.
            if (!firstAppearanceOnly) return true

            if (firstTime) {
                firstTime = false
                return true
            }
            return false
        }
    }
    val transformFilter = object: Linkify.TransformFilter {
        override fun transformUrl(matcher: Matcher?, s: String?): String {
            return url ?: "https://www.google.com/"
        }
    }

    MyLinkify.addLinks(this, pattern, "", filter, transformFilter, toolbarTitle, html, isClubStyle)
}

fun EditText.setNextFocus(nextEditText: EditText, performClick: Boolean){
    this.setOnEditorActionListener(object: TextView.OnEditorActionListener{
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // A null event, typical of soft-keyboard actions, returns false and leaves default
            // handling in place. A key-down is consumed so that the matching key-up alone moves
            // focus. For example, a hardware Enter sends IME_NULL as down then up: the down
            // returns true and the up focuses nextEditText.
            when {
                event == null -> {
                    return false
                }
                event.action == KeyEvent.ACTION_DOWN -> {
                    return true
                }
                else -> when (actionId) {
                    // On key-up, action ids other than these three fall through to return false.
                    EditorInfo.IME_ACTION_DONE, EditorInfo.IME_NULL, EditorInfo.IME_ACTION_NEXT -> if (event.action == KeyEvent.ACTION_UP) {
                        nextEditText.requestFocus()
                        if (performClick) {
                            nextEditText.performClick()
                        }
                        return true
                    }
                }
            }
            return false
        }
    })
}

fun TextInputLayout.toggleError(showError: Boolean, errorMessage: String) {
    if (showError) {
        this.isErrorEnabled = true
        this.error = errorMessage
    } else {
        this.isErrorEnabled = false
        this.error = ""
    }
}

/**
 * Returns the field's top offset within rootView while an error is shown, and -1 when it is
 * cleared.
 */
fun TextInputLayout.toggleError(showError: Boolean, errorMessage: String, rootView: ViewGroup): Int {
    return if (showError) {
        this.isErrorEnabled = true
        this.error = errorMessage
        getRelativeTopTo(rootView)
    } else {
        this.isErrorEnabled = false
        this.error = ""
        -1
    }
}

fun View.getRelativeTopTo(parentViewGroup: ViewGroup): Int {
    val rect = Rect()
    // getDrawingRect gives the view's bounds in its own coordinates. The offset call then adds
    // each ancestor's position up to parentViewGroup, which must be an ancestor of this view. For
    // example, a view at top 40 inside a child at top 100 yields 140.
    getDrawingRect(rect)
    parentViewGroup.offsetDescendantRectToMyCoords(this, rect)
    return rect.top
}

fun <T : View> T.afterMeasured(onMeasured: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Global layout fires on every pass, so the listener stays until a pass leaves both
            // dimensions positive. It then removes itself before running onMeasured, so the
            // callback runs once; a view that never gets a size never triggers it.
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                onMeasured()
            }
        }
    })
}

fun View.setTranslationZCompat(value: Float) {
    ViewCompat.setTranslationZ(this, value)
}

/**
 * The same listener instance is shared by every view passed in.
 */
fun View.OnClickListener.assignTo(vararg views: View) {
    for (view in views) {
        view.setOnClickListener(this)
    }
}

fun View.OnTouchListener.assignTo(vararg views: View) {
    for (view in views) {
        view.setOnTouchListener(this)
    }
}

fun TextView.setTextAppearanceCompat(context: Context, resId: Int) {
    // API 23 and above drop the Context parameter; older versions require it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setTextAppearance(resId)
    } else {
        this.setTextAppearance(context, resId)
    }
}

fun TextView.removeLinksUnderline() {
    // URLSpans are found on a spannable copy of the text. Each is replaced by a URLSpanNoUnderline
    // with the same url and range, and the copy is written back last.
    val spannable = SpannableString(text)
    for (span in spannable.getSpans(0, spannable.length, URLSpan::class.java)) {
        val start = spannable.getSpanStart(span)
        val end = spannable.getSpanEnd(span)
        spannable.removeSpan(span)
        spannable.setSpan(URLSpanNoUnderline(span.url), start, end, 0)
    }
    text = spannable
}

fun TextView.setHtml(html: String?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        // FROM_HTML_MODE_LEGACY keeps the block spacing of the older single-argument call used
        // below N.
        this.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    else
        @Suppress("DEPRECATION")
        this.text = Html.fromHtml(html)
}

fun MotionEvent.isOutSideBound(view: View): Boolean{
    // Compares x and y against 0 to width and 0 to height of view, so they must be in that view's
    // local coordinates; points exactly on an edge count as inside.
    return ( this.x < 0
            || this.x > view.width
            || this.y < 0
            || this.y > view.height )
}
