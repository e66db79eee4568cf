/*
 * Stand-in for the Alibaba Baichuan SDK's AlibabaSDK: hands out the SDK's services. The only one
 * the app uses is TradeService; with no Baichuan SDK in this build its show(...) opens nothing
 * and reports a failure to the callback.
 */
package com.alibaba.sdk.android;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;

import java.util.Map;

public class AlibabaSDK {

    /** Failure code given to TradeProcessCallback.onFailure: the shop can't be reached. */
    public static final int CODE_SHOP_UNREACHABLE = -1;

    private static final TradeService TRADE_SERVICE = new TradeService() {
        @Override
        public void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity,
                Map<String, String> exParams, TradeProcessCallback callback) {
            String message = "The Taobao shop can't be reached from this build: item "
                    + page.getItemId() + " was not opened and nothing was bought";
            Log.i("AlibabaTrade", message);
            callback.onFailure(CODE_SHOP_UNREACHABLE, message);
        }
    };

    private AlibabaSDK() {
    }

    /**
     * The service of the given type, or null when this SDK has none of that type.
     */
    public static <T> T getService(Class<T> serviceType) {
        if (serviceType == TradeService.class) {
            return serviceType.cast(TRADE_SERVICE);
        }
        return null;
    }
}
