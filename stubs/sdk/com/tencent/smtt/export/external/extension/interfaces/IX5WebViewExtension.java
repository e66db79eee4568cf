/*
 * Stand-in for the Tencent X5 SDK's IX5WebViewExtension: the extra API an X5 core adds to a
 * WebView. This build has no X5 core, so WebView.getX5WebViewExtension() returns null and nothing
 * implements this.
 */
package com.tencent.smtt.export.external.extension.interfaces;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;

public interface IX5WebViewExtension {

    int getQQBrowserVersion();

    void setWebViewClientExtension(ProxyWebViewClientExtension extension);
}
