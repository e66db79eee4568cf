/*
 * FusionCallBack that can show a failed message's error text as a short toast. The two-argument
 * constructor turns the toast on or off. The one-argument constructor leaves it off.
 */
package com.meldaren.recommandationapp.controller;

import android.content.Context;
import android.widget.Toast;

public class JianjianFusionCallBack extends FusionCallBack {

    private boolean mIsShowError = false;
    private Context mContext;

    public JianjianFusionCallBack(Context context) {
        this.mContext = context;
    }

    public JianjianFusionCallBack(Context context, boolean mIsShowError) {
        this.mContext = context;
        this.mIsShowError = mIsShowError;
    }

    @Override
    public void onFailed(FusionMessage msg) {
        super.onFailed(msg);
        // Needs both the flag and a non-null Context, because Toast.makeText requires a Context.
        if (mIsShowError && null != mContext) {
            Toast.makeText(mContext, msg.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
