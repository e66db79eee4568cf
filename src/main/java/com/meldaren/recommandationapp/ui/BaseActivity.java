/*
 * Common parent for the app's activities. It removes the window title and sets a light background,
 * then wires a standard header found by id in whatever layout the subclass set: a back icon, a
 * title and right-side views. It also offers one shared progress dialog and custom one- or
 * two-button alert dialogs. Subclasses call setUpHeader after setContentView and override
 * getHeaderTitle for their own title, and onResume starts the Zhuge analytics SDK each time the
 * screen comes to the front.
 */
package com.meldaren.recommandationapp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.view.DialogTextView;
import com.meldaren.recommandationapp.ui.widget.CustomAlertDialog;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

/**
 * 用于Activity基类
 *
 */

public abstract class BaseActivity extends FragmentActivity {


    /**
     * Header views are null until setUpHeader runs, and stay null when the subclass layout lacks
     * the matching id.
     */
    protected TextView mTvTitle;
    protected TextView mTvLeft;

    protected TextView mTvHeaderRight;

    protected ImageView mIvHeaderLeft;
    protected ImageView mIvHeaderRight;

    /**
     * Holds the most recent alert; each showAlertDialog call replaces it, so dismissDialog only
     * reaches the latest one.
     */
    public CustomAlertDialog mDialog;
    protected ProgressDialog mPd;


    public String statisticsConstantsFromPage;

    public static final int PUBLISH_REQUEST_CODE = 100;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // A window feature must be requested before setContentView, which subclasses call after
        // super.onCreate, so the request sits here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(getResources().getDrawable(
                R.color.colorf5f5f5));
    }

    protected void setUpHeader() {
        mIvHeaderLeft = (ImageView) findViewById(R.id.ivLeftMenuBtn);
        if (null != mIvHeaderLeft) {
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before going back so it does not stay open over the
                    // previous screen.
                    Utils.hideKeyboard(mIvHeaderLeft, BaseActivity.this);
                    onBackPressed();
                }
            });
        }
        mIvHeaderRight = (ImageView) findViewById(R.id.right_imageview_1);
        mTvHeaderRight = (TextView) findViewById(R.id.tvRightMenu);
        mTvTitle = (TextView) findViewById(R.id.tv_header);
        if (null != mTvTitle) {
            mTvTitle.setText(getHeaderTitle());
        }

        mTvLeft = (TextView) findViewById(R.id.tvleft_button);

    }

    /**
     * Creates the dialog once and reuses it. The message is applied only at creation, so later
     * calls keep showing the first message. It cannot be cancelled by the user, so a matching
     * dismissProgress call is needed to close it.
     */
    protected void showProgress(String message) {
        if(mPd ==null){
            mPd = new ProgressDialog(this);
            mPd.setCancelable(false);
            mPd.setMessage(message);
        }
        if(!mPd.isShowing()) {
            mPd.show();
        }
    }

    /**
     * Default title is the app name; subclasses override this to show their own.
     */
    protected String getHeaderTitle() {
        return getString(R.string.app_name);
    }

    protected void dismissProgress() {
        if(mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
    }

    public void showTwoButtonDialog(String title, String tip, String btnStr, String btnStr1, boolean bCancelAble, TripBaseFragment.DialogClickListener postiClickListener, TripBaseFragment.DialogClickListener negtiClickListener) {
        // Two-button form: style 1, with both labels passed through.
        showAlertDialog(title, btnStr, btnStr1, tip, bCancelAble, 1, postiClickListener, negtiClickListener);

    }
    public void showOneButtonDialog(String title, String tip, String btnStr, boolean bCancelAble, TripBaseFragment.DialogClickListener postiClickListener){
        // One-button form: style 2 with an empty right label, which steers showAlertDialog into
        // its single-button branch.
        showAlertDialog(title, btnStr, "", tip, bCancelAble, 2, postiClickListener,null);
    }

    protected void showAlertDialog(String title, String btnStrLeft, String btnStrRight, String msg_code, boolean bCancelAble, int style, TripBaseFragment.DialogClickListener postiClickListener, TripBaseFragment.DialogClickListener negtiClickListener) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        LinearLayout infoView = (LinearLayout) mInflater.inflate(R.layout.dialog_text_list_item, null);

        DialogTextView tv_dialog_text = (DialogTextView) infoView.findViewById(R.id.tv_dialog_text);
        tv_dialog_text.setText(msg_code);
        TextView tvTitle = (TextView) infoView.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        mDialog = new CustomAlertDialog(this, 0);
        // An empty right label means one button with the left text; otherwise both labels go to
        // two buttons.
        if (TextUtils.isEmpty(btnStrRight)) {
            mDialog.setButtonText(btnStrLeft);
        } else {
            mDialog.setBottonText(btnStrLeft, btnStrRight);
        }
        mDialog.setCancelable(bCancelAble);

        mDialog.setCustomDialog(infoView, postiClickListener, negtiClickListener, style);

        showDialog();
    }
    public void dismissDialog(){
        // Only a dialog that is showing, on an activity that is not finishing, is dismissed.
        if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }
    }
    private void showDialog() {
        try {
            // Skips showing when the dialog is already visible or the activity is finishing; any
            // exception from show is ignored so the caller carries on.
            if (mDialog != null && !mDialog.isShowing() && !isFinishing()) {
                mDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


            //注册Zhuge
            if (JianjianApplication.isRelease == 1) {
                ZhugeSDK.getInstance().setDebug(true);
            }
            // Runs on every resume, not only on the first.
            ZhugeSDK.getInstance().init(getApplicationContext());
    }


}
