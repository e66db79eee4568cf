/*
 * Stand-in for the Tencent X5 SDK's WebViewClient: page-loading callbacks of an X5 WebView.
 * com.tencent.smtt.sdk.WebView forwards the system WebView's callbacks here. The defaults let the
 * WebView load every URL itself and do nothing else.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onLoadResource(WebView view, String url) {
    }
}
