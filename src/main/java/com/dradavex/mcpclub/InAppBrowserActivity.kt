/*
 * Shows the page whose url arrives in the Constants.INTENT_URL extra inside a WebViewSuite, with
 * back, forward, refresh and close icons above it. onCreate sets the base-class display flags and
 * binds the views. It then reads the url and closes at once if there is none. The back, forward
 * and refresh icons start disabled. Each finished page load re-enables refresh and sets back and
 * forward from the WebView's history. The hardware back key and the back icon both walk that
 * history through goBackIfPossible.
 */
package com.dradavex.mcpclub

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.base.BaseActivity

class InAppBrowserActivity : BaseActivity() {

    var url: String? = null

    lateinit var webViewSuite: WebViewSuite
    lateinit var ivBack: ImageView
    lateinit var ivForward: ImageView
    lateinit var ivRefresh: ImageView
    lateinit var ivClose: ImageView

    override val layoutRes: Int
        get() = R.layout.activity_in_app_browser

    /**
     * The hardware back key steps back in web history first. The activity closes only when
     * goBackIfPossible reports there is nothing to go back to.
     */
    override fun onBackPressed() {
        if (!webViewSuite.goBackIfPossible()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These flags are assigned ahead of super.onCreate, so BaseActivity's own onCreate runs
        // with them already in place.
        setFullScreen(false)
        hasBackground = false

        statusBarTextDark = false
        super.onCreate(savedInstanceState)

        webViewSuite = findViewById(R.id.wv_in_app_browser)
        ivBack = findViewById(R.id.iv_browser_back)
        ivForward = findViewById(R.id.iv_browser_forward)
        ivRefresh = findViewById(R.id.iv_browser_refresh)
        ivClose = findViewById(R.id.iv_browser_close)
        url = intent.getStringExtra(Constants.INTENT_URL)

        // finish() does not end onCreate, so setup returns here without a url.
        if (url == null) {
            finish()
            return
        }

        // The three buttons stay dimmed and unclickable until the first onPageFinished shows which
        // history moves are possible.
        disableButton(ivBack)
        disableButton(ivForward)
        disableButton(ivRefresh)

        webViewSuite.startLoading(url)

        //Optional: callback when PDF file is opened
        webViewSuite.setOpenPDFCallback(object : WebViewSuite.WebViewOpenPDFCallback {
            // Opening a PDF closes this browser screen.
            override fun onOpenPDF() {
                finish()
            }
        })

        //Setting up callback so that this Activity will know when webpage starts and finish loading.
        //and whether it should override URL or not.
        webViewSuite.customizeClient(object : WebViewSuite.WebViewSuiteCallback {
            // Runs after every page load. For example, after following one link canGoBack is true,
            // so back becomes active while forward stays dimmed.
            override fun onPageFinished(view: WebView, url: String) {
                enableButton(ivRefresh)
                if (view.canGoBack()) {
                    enableButton(ivBack)
                } else {
                    disableButton(ivBack)
                }

                if (view.canGoForward()) {
                    enableButton(ivForward)
                } else {
                    disableButton(ivForward)
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load every link itself, inside this screen.
                return false
            }

        })

        // Adjust the WebView settings before the page is loaded
        webViewSuite.interfereWebViewSetup { webView ->
            val webSettings = webView.settings
            webSettings.loadWithOverviewMode = true

            webSettings.domStorageEnabled = true
            webSettings.cacheMode = WebSettings.LOAD_DEFAULT
            webSettings.allowFileAccess = true
            webSettings.setAppCacheEnabled(true)
            webView.setBackgroundColor(Color.TRANSPARENT)
        }

        ivBack.setOnClickListener {
            webViewSuite.goBackIfPossible()
        }

        ivForward.setOnClickListener {
            // Checks that the inner WebView exists and has forward history, so a tap with nothing
            // ahead does nothing.
            if (webViewSuite.webView != null && webViewSuite.webView.canGoForward()) {
                webViewSuite.webView.goForward()
            }
        }

        ivRefresh.setOnClickListener {
            webViewSuite.refresh()
        }

        ivClose.setOnClickListener {
            finish()
        }
    }

    /**
     * An enabled button is fully opaque, and disableButton pairs isEnabled false with half alpha.
     * A null button is skipped by the safe calls.
     */
    internal fun enableButton(btn: ImageView?) {
        btn?.isEnabled = true
        btn?.alpha = 1f
    }

    internal fun disableButton(btn: ImageView?) {
        btn?.isEnabled = false
        btn?.alpha = 0.5f
    }
}
