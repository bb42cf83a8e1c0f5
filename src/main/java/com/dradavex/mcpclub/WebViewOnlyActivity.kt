package com.dradavex.mcpclub

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.base.BaseActivity
import com.dradavex.mcpclub.extensions.getColorCompat

/**
 * Shows a link tapped in text (MyLinkify): the page at "url", or the given "html" with "url" as
 * its base, under a toolbar with the optional "toolbar_text" title, in club colours when asked.
 */
class WebViewOnlyActivity : BaseActivity() {

    override val layoutRes: Int = R.layout.activity_web_view_only

    private lateinit var toolbar: View
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar = findViewById(R.id.fl_web_view_only_toolbar)
        ivBack = findViewById(R.id.iv_web_view_only_back)
        tvTitle = findViewById(R.id.tv_web_view_only_title)
        webView = findViewById(R.id.wv_web_view_only)

        val url = intent.getStringExtra(Constants.INTENT_URL)
        val html = intent.getStringExtra(Constants.INTENT_HTML)
        // Without the club flag the toolbar uses the primary colour.
        toolbar.setBackgroundColor(getColorCompat(if (intent.getBooleanExtra(Constants.INTENT_IS_CLUB_STYLE, false)) R.color.clubPrimary else R.color.primary))
        // A missing title leaves the toolbar text empty.
        tvTitle.text = intent.getStringExtra(Constants.INTENT_TOOLBAR_TEXT) ?: ""
        ivBack.setOnClickListener { finish() }

        // When both extras are given, html wins and url serves only as its base, which may be
        // null.
        if (html != null) {
            webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
        } else if (url != null) {
            webView.loadUrl(url)
        }
    }
}
