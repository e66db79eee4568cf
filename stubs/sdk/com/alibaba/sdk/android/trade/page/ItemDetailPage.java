/*
 * Stand-in for the Alibaba Baichuan SDK's ItemDetailPage: the detail page of one Taobao item.
 */
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage {

    private final String mItemId;

    public ItemDetailPage(String itemId, Map<String, String> params) {
        mItemId = itemId;
    }

    public String getItemId() {
        return mItemId;
    }
}
