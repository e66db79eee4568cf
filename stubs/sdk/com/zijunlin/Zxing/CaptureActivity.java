/*
 * Stand-in for the zxing-based QR scanner Activity com.zijunlin.Zxing.CaptureActivity. A camera
 * is a device this build can't count on, so nothing is scanned: the Activity takes the text it
 * was handed (extra "scan_text") in place of a decoded code, or finds nothing when it was given
 * none. It returns the text with RESULT_OK and the same extra in the result Intent, or
 * RESULT_CANCELED with no data, and finishes at once either way.
 *
 * What it does with a decoded code is the app's part: a user's card, the JSON of
 * data.BarcodeData with type 1 and the user's id as data (the QR code user/qr draws), opens that
 * user's profile (UserProfileActivity with "barcode" set). Other text is only returned.
 */
package com.zijunlin.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.meldaren.recommandationapp.data.BarcodeData;
import com.meldaren.recommandationapp.ui.UserProfileActivity;

public class CaptureActivity extends Activity {

    /** The decoded text: given when starting, returned in the result. */
    public static final String EXTRA_SCAN_TEXT = "scan_text";

    /** BarcodeData.type of a user's card; its data is the user id. */
    public static final int TYPE_USER_CARD = 1;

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
            handleDecode(text);
        }
        finish();
    }

    /**
     * Opens the profile of a scanned user's card; any other code is left to the caller.
     */
    private void handleDecode(String text) {
        long userId = userOfCard(text);
        if (userId > 0) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            intent.putExtra("userId", userId);
            intent.putExtra("barcode", true);
            intent.putExtra("FROM", getIntent().getStringExtra("FROM"));
            startActivity(intent);
        }
    }

    /** The user id of a user's card, or 0 when the text is no user's card. */
    private static long userOfCard(String text) {
        BarcodeData code;
        try {
            code = JSON.parseObject(text, BarcodeData.class);
        } catch (JSONException e) {
            return 0;
        }
        if (code == null || code.type != TYPE_USER_CARD || code.data == null) {
            return 0;
        }
        try {
            return Long.parseLong(code.data.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
