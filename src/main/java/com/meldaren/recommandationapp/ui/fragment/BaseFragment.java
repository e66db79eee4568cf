package com.meldaren.recommandationapp.ui.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.view.DialogTextView;
import com.meldaren.recommandationapp.ui.widget.CustomAlertDialog;
import com.meldaren.recommandationapp.util.Utils;

/**
 * Base for fragments that share the header bar, the progress dialog and the alert dialogs.
 * Subclasses supply the title through getHeaderTitle and the refresh work through triggerRefresh.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseFragment extends Fragment {

    protected TextView mTvHeader;

    protected TextView mTvHeaderRight;

    protected TextView mTvHeaderLeftDot;

    protected ImageView mIvHeaderLeft;

    protected ImageView mIvHeaderRight;

    protected ImageView mIvHeaderAddition;

    protected ImageView mIvAddFriend;

    protected ImageView mIvMsg;

    protected ImageView mIvAdd;

    protected ProgressDialog mPd;

    protected CustomAlertDialog mDialog;

    private ProgressDialog mUploadDialog;
    
    protected WxFriendShare wxFriendShare;

    /**
     * Starts at 0 and changes only when a visibility refresh is triggered.
     */
    private long mLastupdateTime;

    /**
     * Set in onCreate. A setUserVisibleHint call that comes before onCreate never triggers a
     * refresh.
     */
    private boolean mIsCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsCreated = true;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclass overrides of setupHeader run from here, before the subclass's own onViewCreated
        // code continues.
        setupHeader(view);

        // The dialog is created here, so showProgress needs onViewCreated to have run first.
        mPd = new ProgressDialog(getActivity());
        mPd.setCancelable(true);
        mPd.setMessage("更新中，请稍候……");
    }

    @Override
    public void onDestroyView() {
        if ((mPd != null) && mPd.isShowing()) {
            mPd.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    protected void setupHeader(View view) {
        mIvHeaderLeft = (ImageView) view.findViewById(R.id.ivLeftMenuBtn);
        if (null != mIvHeaderLeft) {
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        mIvHeaderRight = (ImageView) view.findViewById(R.id.right_imageview_1);
        mIvHeaderAddition = (ImageView) view.findViewById(R.id.right_imageview_2);
        mTvHeaderRight = (TextView) view.findViewById(R.id.tvRightMenu);
        mTvHeader = (TextView) view.findViewById(R.id.tv_header);
        if (mTvHeader != null) {
            mTvHeader.setText(getHeaderTitle());
        }

        mTvHeaderLeftDot = (TextView) view.findViewById(R.id.tvleft_button);
    }

    protected String getHeaderTitle() {
        return getString(R.string.app_name);
    }

    private static final int MESSAGE_WHAT_SHOW_DIALOG = 1001;

    private static final int MESSAGE_WHAT_DISMISS_DIALOG = 1002;
    /**
     * Showing and dismissing go through this handler, which is bound to the thread that built the
     * fragment, so the calls may come from any thread. The messages run in the order they were
     * sent, so a show followed by a dismiss leaves the dialog hidden.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_WHAT_DISMISS_DIALOG:
                    if ((mPd != null) && mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    break;
                case MESSAGE_WHAT_SHOW_DIALOG:
                    if (!mPd.isShowing()) {
                        mPd.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void showProgress() {

        mHandler.sendEmptyMessage(MESSAGE_WHAT_SHOW_DIALOG);
    }

    public void dismissProgress() {
        mHandler.sendEmptyMessage(MESSAGE_WHAT_DISMISS_DIALOG);
    }

    public void showTwoButtonDialog(String title, String tip, String btnStr, String btnStr1, boolean bCancelAble,
            TripBaseFragment.DialogClickListener postiClickListener,
            TripBaseFragment.DialogClickListener negtiClickListener) {
        showAlertDialog(title, btnStr, btnStr1, tip, bCancelAble, 1, postiClickListener,
                negtiClickListener);
    }

    public void showOneButtonDialog(String title, String tip, String btnStr,
            boolean bCancelAble, TripBaseFragment.DialogClickListener postiClickListener) {
        showAlertDialog(title, btnStr, "", tip, bCancelAble, 2, postiClickListener, null);
    }

    protected void showAlertDialog(String title, String btnStrLeft, String btnStrRight, String msg_code,
            boolean bCancelAble, int style, TripBaseFragment.DialogClickListener postiClickListener,
            TripBaseFragment.DialogClickListener negtiClickListener) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        LinearLayout infoView = (LinearLayout) mInflater.inflate(R.layout.dialog_text_list_item, null);
        TextView tvTitle = (TextView) infoView.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        DialogTextView tv_dialog_text = (DialogTextView) infoView.findViewById(R.id.tv_dialog_text);
        tv_dialog_text.setText(msg_code);
        mDialog = new CustomAlertDialog(getActivity(), 0);
        // An empty right label selects the single-button form. showOneButtonDialog relies on this
        // by passing "".
        if (TextUtils.isEmpty(btnStrRight)) {
            mDialog.setButtonText(btnStrLeft);
        } else {
            mDialog.setBottonText(btnStrLeft,btnStrRight);    
        }
        mDialog.setCancelable(bCancelAble);
        mDialog.setCustomDialog(infoView,postiClickListener, negtiClickListener, style);
        mDialog.show();
    }
    
    protected void gotoLoginPage() {
    }

    /**
     * If this fragment should handle back press, then override this method and return true to do
     * so. Otherwise, return false to let activity to decide the next behavior.
     * 
     * @return true if this fragment handled the back press key, false otherwise
     */
    public boolean onFragmentBackPressed() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A refresh needs both creation and visibility, plus the timeout since the last triggered
        // refresh. The time is recorded before triggerRefresh runs.
        if (mIsCreated && isVisibleToUser) {
            if (Utils.isTimeOut(mLastupdateTime, false)) {
                mLastupdateTime = System.currentTimeMillis();
                triggerRefresh();
            }
        }
    }

    /**
     * Empty by default. Subclasses override it to reload when the fragment becomes visible.
     */
    public void triggerRefresh() {
    }

    public void onThisFragmentSelected() {
    }

    /**
     * make sure to retrieve new data instantly
     */
    public void forceRefresh() {

    }
}
