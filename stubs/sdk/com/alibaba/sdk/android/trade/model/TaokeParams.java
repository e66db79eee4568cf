/*
 * Stand-in for the Alibaba Baichuan SDK's TaokeParams: the affiliate (Taoke) ids attached to a
 * trade page.
 */
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
    public String unionId;
}
