/*
 * Stand-in for the zxing-based QR scanner Activity com.zijunlin.Zxing.CaptureActivity. A camera
 * is a device this build can't count on, so nothing is scanned: the Activity returns the text it
 * was handed (extra "scan_text") in place of a decoded code, with RESULT_OK and the same extra
 * in the result Intent, or RESULT_CANCELED with no data when it was given none. It finishes at
 * once either way.
 */
package com.zijunlin.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

    /** The decoded text: given when starting, returned in the result. */
    public static final String EXTRA_SCAN_TEXT = "scan_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_SCAN_TEXT, text);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
