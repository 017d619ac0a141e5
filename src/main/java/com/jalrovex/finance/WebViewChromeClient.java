/*
 * Chrome client for WebActivity that hides its progress bar when loading reaches 100 and copies
 * each received page title into activity.title and the header_title view.
 */
package com.jalrovex.finance;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrovex.financemaster.R;

final class WebViewChromeClient extends WebChromeClient {

    final WebActivity activity;

    WebViewChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        // Progress below 100 leaves the bar as it is; nothing here shows it again.
        if (progress == 100) {
            this.activity.progressBar.hide();
        }
        super.onProgressChanged(webView, progress);
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        this.activity.title = title;
        ((TextView) this.activity.findViewById(R.id.header_title)).setText(title);
    }
}
