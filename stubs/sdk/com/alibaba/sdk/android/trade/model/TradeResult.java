/*
 * Stand-in for the Alibaba Baichuan SDK's TradeResult: the outcome of a payment. The app reads
 * nothing from it, and no payment can happen in this build.
 */
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
