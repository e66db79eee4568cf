package com.meldaren.recommandationapp.ui.webview;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean isStringEqual(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }
}
