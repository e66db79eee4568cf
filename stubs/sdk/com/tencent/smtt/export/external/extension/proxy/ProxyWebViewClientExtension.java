/*
 * Stand-in for the Tencent X5 SDK's ProxyWebViewClientExtension: extra client callbacks an X5
 * core makes. Without an X5 core it is never called.
 */
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;

public class ProxyWebViewClientExtension {

    public Object onMiscCallBack(String method, Bundle bundle) {
        return null;
    }
}
