/*
 * Turns each accepted pattern match in a TextView's text, or in a given Spannable, into a link
 * span that opens WebViewOnlyActivity when clicked. The TextView path copies the text into a
 * SpannableString, runs the Spannable overload and writes the text back only if a link was added.
 * The Spannable overload walks the matches, builds each URL with makeUrl and attaches a
 * WebViewActivityURLSpan through applyLink. The title, HTML and style flag given by the caller
 * travel inside every span and reach the activity as Intent extras on click.
 */
package com.dradavex.mcpclub.libraries

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify.MatchFilter
import android.text.util.Linkify.TransformFilter
import android.view.View
import android.widget.TextView
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.WebViewOnlyActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

object MyLinkify {

    fun addLinks(
            text: TextView,
            pattern: Pattern,
            scheme: String?,
            matchFilter: MatchFilter?,
            transformFilter: TransformFilter?,
            toolbarTitle: String?,
            html: String?,
            isClubStyle: Boolean
    ) {
        // Passing null for the schemes array means only the single given scheme is tried as a
        // prefix.
        addLinks(text, pattern, scheme, null, matchFilter, transformFilter, toolbarTitle, html, isClubStyle)
    }

    private fun addLinks(
            text: TextView,
            pattern: Pattern,
            defaultScheme: String?,
            schemes: Array<String>?,
            matchFilter: MatchFilter?,
            transformFilter: TransformFilter?,
            toolbarTitle: String?,
            html: String?,
            isClubStyle: Boolean
    ) {
        // Spans are set on this SpannableString, and the TextView gets it back only when at least
        // one match produced a link.
        val spannable = SpannableString.valueOf(text.text)
        if (addLinks(spannable, pattern, defaultScheme, schemes, matchFilter, transformFilter, toolbarTitle, html, isClubStyle)) {
            text.text = spannable
            // A LinkMovementMethod is needed for the spans' onClick to run when the user taps the
            // text.
            addLinkMovementMethod(text)
        }
    }

    fun addLinks(
            spannable: Spannable,
            pattern: Pattern,
            defaultScheme: String?,
            schemes: Array<String>?,
            matchFilter: MatchFilter?,
            transformFilter: TransformFilter?,
            toolbarTitle: String?,
            html: String?,
            isClubStyle: Boolean
    ) : Boolean {
        val defaultPrefix = defaultScheme ?: ""
        val schemes = if (schemes == null || schemes.isEmpty()) arrayOf() else schemes
        // The default prefix always comes first, so makeUrl prepends it to URLs that match no
        // prefix; with a null defaultScheme the first prefix is empty and matches every URL,
        // leaving each one as the transform filter returns it.
        val allSchemes = arrayOf(defaultPrefix) + schemes
        val matcher = pattern.matcher(spannable)
        // Holds whether or not we changed the text at all.
        var changed = false
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // A null matchFilter accepts every match, because the safe call yields null and null
            // is not false.
            if (matchFilter?.acceptMatch(spannable, start, end) != false) {
                // Group 0 is the whole matched text, which becomes the raw URL before
                // transformation.
                val url = matcher.group(0)
                // Get a link as a string
                val link = makeUrl(url, allSchemes, matcher, transformFilter)
                // EXCLUSIVE_EXCLUSIVE keeps text inserted right at either edge of the match
                // outside the link.
                applyLink(link, start, end, spannable, toolbarTitle, html, isClubStyle)
                changed = true
            }
        }
        return changed
    }

    private fun addLinkMovementMethod(t: TextView) {
        val m = t.movementMethod
        // The movement method is replaced only when it is not already a LinkMovementMethod and the
        // view allows clickable links.
        if ((m == null || m !is LinkMovementMethod) && t.linksClickable) {
            t.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun makeUrl(
            url: String,
            prefixes: Array<String>,
            matcher: Matcher,
            filter: TransformFilter?
    ): String {
        var fullUrl = url
        if (filter != null) {
            fullUrl = filter.transformUrl(matcher, fullUrl)
        }
        // See if it starts with one of the prefixes
        for (prefix in prefixes) {
            // Check the ignoring case
            if (fullUrl.regionMatches(0, prefix, 0, prefix.length, ignoreCase = true)) {
                // If it's not exactly the same then replace it with the scheme.
                if (prefix != fullUrl.substring(0, prefix.length))
                    fullUrl = prefix + fullUrl.substring(prefix.length)
                return fullUrl
            }
        }
        // Start with the first scheme if it didn't match any of the above
        return if (prefixes.isNotEmpty()) prefixes[0] + fullUrl else fullUrl
    }

    private fun applyLink(url: String, start: Int, end: Int, text: Spannable, toolbarTitle: String?, html: String?, isClubStyle: Boolean) {
        val span = WebViewActivityURLSpan(url, toolbarTitle, html, isClubStyle)
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Holds the caller's title, HTML and style flag so the click can pass them on to the activity.
     */
    class WebViewActivityURLSpan(url: String, var toolbarTitle: String?, var html: String?, var isClubStyle: Boolean): URLSpan(url) {
        override fun onClick(widget: View) {
            val intent = Intent(widget.context, WebViewOnlyActivity::class.java)
            intent.putExtra(Constants.INTENT_URL, url)
            intent.putExtra(Constants.INTENT_IS_CLUB_STYLE, isClubStyle)
            // Title and HTML extras are added only when non-null, so the activity sees them as
            // absent rather than null.
            if (toolbarTitle != null) {
                intent.putExtra(Constants.INTENT_TOOLBAR_TEXT, toolbarTitle)
            }
            if (html != null) {
                intent.putExtra(Constants.INTENT_HTML, html)
            }
            widget.context.startActivity(intent)
        }
    }
}
