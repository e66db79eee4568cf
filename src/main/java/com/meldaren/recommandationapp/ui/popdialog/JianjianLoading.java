/*
 * Keeps at most one loading dialog at a time in a static field and lets any code show or hide it
 * through static calls. Shows can be immediate or delayed. Delayed shows and all dismissals go
 * through the dialog's own Handler, so a dismiss cancels a show that is still waiting. The static
 * field is cleared on dismissal, when a dismiss message runs and on back, so the next show builds
 * a fresh dialog.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class JianjianLoading extends Dialog {

    private static final int SHOW_LOADING = 10001;
    private static final int DISMISS_LOADING = 10002;
    private ProgressWheel progress;

    private Context context;
    private static JianjianLoading loading;
    private TextView loadingTv;
    private ImageView loadingImg;

    /**
     * Built with no Looper argument, so it runs on the thread that created the dialog. Messages
     * act on whichever dialog the static field holds when they run, not necessarily the one that
     * posted them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_LOADING:
                    if (null != loading) {
                        loading.show();
                    }
                    break;

                case DISMISS_LOADING:
                    try{
                        if (null != loading) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    }catch(Exception e){

                    }finally {
                        // Cleared in finally so that a failing dismiss still lets the next
                        // showLoading build a new dialog.
                        loading = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Per instance: each new dialog starts at true again, so setIsCanBack affects only the dialog
     * currently held.
     */
    private boolean isCanBack = true;

    public JianjianLoading(Context context) {
        super(context, R.style.loading_dialog);
        this.context = context;
        setContentView(R.layout.loading_layout);
        // Not cancelable, so what back does is decided in onKeyDown below.
        setCancelable(false);
        progress = (ProgressWheel) findViewById(R.id.progress_wheel);
        loadingTv = (TextView) findViewById(R.id.loading_tv);
        loadingImg = (ImageView) findViewById(R.id.loading_img);
        // Clears the static field on any dismissal, so the next show creates a new dialog instead
        // of reusing this one.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loading = null;
            }
        });

    }

    public JianjianLoading(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.loading_layout);
        setCancelable(false);
        progress = (ProgressWheel) findViewById(R.id.progress_wheel);
        loadingTv = (TextView) findViewById(R.id.loading_tv);
        loadingImg = (ImageView) findViewById(R.id.loading_img);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loading = null;
            }
        });
    }

    public static void setIsCanBack(boolean isCanBack) {
        if (null != loading) {
            loading.isCanBack = isCanBack;
        }
    }

    /**
     * A new dialog is needed when there is none, or when the one held belongs to an activity that
     * is finishing or (from API 17, where isDestroyed exists) destroyed.
     */
    private static boolean needsNewDialog() {
        return loading == null || (loading.context instanceof Activity
                && (((Activity) loading.context).isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && ((Activity) loading.context).isDestroyed())));
    }

    public static void showLoading(Context context) {
        if (needsNewDialog()) {
            loading = new JianjianLoading(context);
        }
        loading.show();
    }

    /**
     * The second theme applies only when a new dialog is built; a reused dialog keeps its theme
     * but still gets the tip text and background.
     */
    public static void showLoading(Context context, String tips) {
        if (needsNewDialog()) {
            loading = new JianjianLoading(context,R.style.loading_dialog2);
        }
        loading.loadingTv.setVisibility(View.VISIBLE);
        loading.loadingTv.setText(tips);
        loading.getWindow().getDecorView().setBackgroundResource(R.drawable.bg_ffffff_4dpcorners_0dpstroke);
        loading.show();
    }

    /**
     * The delay is in milliseconds. Example: showLoading(ctx, 500) followed by dismissLoading()
     * 200 ms later removes the pending show, so the dialog never appears.
     */
    public static void showLoading(Context context, int delay) {
        if (needsNewDialog()) {
            loading = new JianjianLoading(context);
        }
        loading.handler.sendEmptyMessageDelayed(SHOW_LOADING, delay);
    }

    /**
     * Does nothing when no dialog is held; the dismissal is posted to the handler rather than done
     * at once.
     */
    public static void dismissLoading() {
        if (null != loading) {
            loading.handler.removeMessages(SHOW_LOADING);
            loading.handler.sendEmptyMessage(DISMISS_LOADING);
        }
    }

    public static void dismissLoading(int delay) {
        if (null != loading) {
            loading.handler.removeMessages(SHOW_LOADING);
            loading.handler.sendEmptyMessageDelayed(DISMISS_LOADING, delay);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When back is allowed it dismisses the dialog and finishes the context, which must then
        // be an Activity. Otherwise the key goes to the default handling.
        if (keyCode ==KeyEvent.KEYCODE_BACK){
            if(isCanBack){
                dismiss();
                ((Activity)context).finish();
                loading = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
