/*
 * Shows a web page full screen inside a WebViewSuite, with a button that closes the dialog.
 * newInstance stores the URL under "url" in the arguments, and duringCreateView finds the views
 * and starts loading it.
 */
package com.dradavex.mcpclub.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.asksira.webviewsuite.WebViewSuite
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFullScreenDialogFragment

class WebViewDialog : BaseFullScreenDialogFragment() {

    lateinit var webViewSuite: WebViewSuite

    override fun duringCreateView(
        rootView: View,
        savedInstanceState: Bundle?
    ) {
        super.duringCreateView(rootView, savedInstanceState)
        val ivCancel: ImageView =
            rootView.findViewById(R.id.iv_webview_dialog_cancel)
        ivCancel.setOnClickListener { dismiss() }
        webViewSuite = rootView.findViewById(R.id.wv_webview_dialog)
        // Without a url argument nothing is loaded and the web view stays empty.
        arguments?.getString("url")?.let {
            webViewSuite.startLoading(it)
        }
    }

    override fun dialogResId(): Int = R.layout.dialog_webview

    companion object {
        /**
         * The URL is kept in the arguments bundle so that a recreated dialog can load it again.
         */
        fun newInstance(url: String): WebViewDialog {
            val webViewFullDialog = WebViewDialog()
            val args = Bundle()
            args.putString("url", url)
            webViewFullDialog.arguments = args
            return webViewFullDialog
        }
    }
}
