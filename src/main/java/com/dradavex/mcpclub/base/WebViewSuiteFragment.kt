/*
 * Shows one WebViewSuite that loads a URL taken from the fragment arguments and sends image links
 * to a photo dialog instead of loading them. newInstance stores the URL under the "url" key.
 * bindViews finds the suite view. duringCreateView makes the WebView background transparent and
 * installs the client callback before it starts loading, so the first page is already covered by
 * the image-link check.
 */
package com.dradavex.mcpclub.base

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.dialog.PhotoViewDialog

class WebViewSuiteFragment : BaseFragment() {

    companion object {
        fun newInstance(url: String): WebViewSuiteFragment {
            val fragment = WebViewSuiteFragment()

            val bundle = Bundle()
            bundle.putString("url", url)
            fragment.arguments = bundle

            return fragment
        }
    }

    override val layoutRes = R.layout.webviewsuite_only

    private lateinit var webViewSuite: WebViewSuite

    override fun bindViews(rootView: View) {
        webViewSuite = rootView.findViewById(R.id.the_only_webview_suite)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        webViewSuite.interfereWebViewSetup {
            it.setBackgroundColor(Color.TRANSPARENT)
        }

        webViewSuite.customizeClient(object : WebViewSuite.WebViewSuiteCallback {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }

            // Image links open in a photo viewer instead of the WebView
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://")) && (url.endsWith("jpg") || url.endsWith("png") || url.endsWith("JPG") || url.endsWith("PNG") || url.endsWith("jpeg") || url.endsWith("JPEG"))) {
                    PhotoViewDialog.newInstance(url).show(childFragmentManager, "WebView PhotoView")
                    // Returning true tells the WebView that this navigation is handled, so the
                    // current page stays on screen under the dialog.
                    return true
                }
                // Returning false lets the WebView load the URL itself.
                return false
            }
        })

        // If there are no arguments or no "url" entry, nothing is loaded and the suite stays
        // blank.
        arguments?.let {
            it.getString("url")?.let { url ->
                webViewSuite.startLoading(url)
            }
        }
    }
}
