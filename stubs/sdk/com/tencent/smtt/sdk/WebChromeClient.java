/*
 * Stand-in for the Tencent X5 SDK's WebChromeClient: progress and title callbacks of an X5
 * WebView, forwarded from the system WebView by com.tencent.smtt.sdk.WebView. The defaults do
 * nothing.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
