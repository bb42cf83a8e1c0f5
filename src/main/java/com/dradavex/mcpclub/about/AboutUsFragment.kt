/*
 * Shows the About Us tab as a web page inside a WebViewSuite with a transparent background, and
 * logs a Flurry section event when the view is created.
 */
package com.dradavex.mcpclub.about

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry

class AboutUsFragment : BaseTabFragment()
{
    /**
     * Set in bindViews; duringCreateView throws if it runs before bindViews has assigned this.
     */
    private lateinit var webViewSuite: WebViewSuite

    override val layoutRes: Int = R.layout.webviewsuite_only

    override fun bindViews(rootView: View)
    {
        webViewSuite = rootView.findViewById(R.id.the_only_webview_suite)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?)
    {
        Flurry.logEvent(Flurry.EVENT_SECTION, Flurry.VALUE_ABOUT_US)

        // Whatever is behind the web view shows through until the page paints.
        webViewSuite.interfereWebViewSetup { it.setBackgroundColor(Color.TRANSPARENT) }
        webViewSuite.startLoading(Configuration.getWebViewURL(Configuration.WEBVIEW_ABOUT_US))
    }

    override fun toolBarTitleRes(): Int = R.string.toolbar_about
}
