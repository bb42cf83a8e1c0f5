// Stand-in for asksira WebViewSuite: a FrameLayout around a real WebView with a progress bar; it
// forwards page events to the caller's client callback and hands PDF, tel: and mailto: links out.
package com.asksira.webviewsuite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class WebViewSuite extends FrameLayout {

    public interface WebViewSuiteCallback {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface WebViewOpenPDFCallback {
        void onOpenPDF();
    }

    public interface WebViewSetupInterference {
        void interfereWebViewSetup(WebView webView);
    }

    private final WebView webView;
    private final ProgressBar progressBar;
    private WebViewSuiteCallback clientCallback;
    private WebViewOpenPDFCallback openPDFCallback;

    public WebViewSuite(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                if (clientCallback != null) clientCallback.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (clientCallback != null) clientCallback.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                if (url.startsWith("mailto:")) {
                    getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    return true;
                }
                if (url.toLowerCase().endsWith(".pdf")) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    if (openPDFCallback != null) openPDFCallback.onOpenPDF();
                    return true;
                }
                return clientCallback != null && clientCallback.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Loads the page once this view is attached and the current turn is over (like the real suite,
     * which loads after a delayed inflation), so setup made right after this call applies to it.
     * A null url loads nothing.
     */
    public void startLoading(String url) {
        if (url != null) post(() -> webView.loadUrl(url));
    }

    public void startLoadData(String data, String mimeType, String encoding) {
        post(() -> webView.loadData(data, mimeType, encoding));
    }

    /** Steps back in the page history; false when there is nothing to go back to. */
    public boolean goBackIfPossible() {
        if (!webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    public void refresh() {
        webView.reload();
    }

    public void customizeClient(WebViewSuiteCallback callback) {
        clientCallback = callback;
    }

    public void setOpenPDFCallback(WebViewOpenPDFCallback callback) {
        openPDFCallback = callback;
    }

    /** Lets the caller change the WebView's settings; the page loads with them. */
    public void interfereWebViewSetup(WebViewSetupInterference interference) {
        interference.interfereWebViewSetup(webView);
    }
}
