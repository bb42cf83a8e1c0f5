/*
 * Full-screen in-app browser for one VR page. It reads a URL from the launching intent and
 * switches its path between the /vr/ and /cardboard/ forms to match the current screen
 * orientation. It loads the page in a WebViewSuite with DOM storage, default caching, file access
 * and a transparent background. The close icon finishes the activity at once.
 */
package com.dradavex.mcpclub.vr

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseActivity

class VRBrowserActivity : BaseActivity() {
  override val layoutRes: Int = R.layout.activity_vr_browser

  lateinit var webViewSuite: WebViewSuite
  lateinit var ivClose: ImageView

  private var url: String? = null

  /**
   * goBackIfPossible returns true when it moved back in the page history, so the activity only
   * closes once no earlier page remains.
   */
  override fun onBackPressed() {
    if (webViewSuite.goBackIfPossible()) return
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.setFullScreen(true)
    super.hasBackground = false
    super.statusBarTextDark = false
    super.setNoStatusBar(true)
    super.onCreate(savedInstanceState)

    webViewSuite = findViewById(R.id.wv_in_app_browser)
    ivClose = findViewById(R.id.iv_close)

    url = intent.getStringExtra(Constants.INTENT_URL)
    if (url == null) finish()

    // Portrait shows the plain VR page, landscape the cardboard (split-screen) page
    url =
        when (resources.configuration.orientation) {
          // Example: in portrait, ".../cardboard/tour/" becomes ".../vr/tour/", and landscape does
          // the reverse. A URL already in the matching form passes through unchanged, and replace
          // swaps every occurrence.
          Configuration.ORIENTATION_PORTRAIT -> url?.replace("/cardboard/", "/vr/")
          else -> url?.replace("/vr/", "/cardboard/")
        }
    webViewSuite.startLoading(url)
    webViewSuite.interfereWebViewSetup(
        object : WebViewSuite.WebViewSetupInterference {
          override fun interfereWebViewSetup(webView: WebView) {
            webView.settings.apply {
              loadWithOverviewMode = true
              domStorageEnabled = true
              cacheMode = WebSettings.LOAD_DEFAULT
              allowFileAccess = true
              setAppCacheEnabled(true)
            }
            webView.setBackgroundColor(Color.TRANSPARENT)
          }
        })
    ivClose.setOnClickListener { finish() }
  }
}
