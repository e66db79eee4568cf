/*
 * Stand-in for the Weibo SDK's Utility: helpers for building share requests.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    private Utility() {
    }

    /**
     * A new random id (32 hex digits) for each call.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
