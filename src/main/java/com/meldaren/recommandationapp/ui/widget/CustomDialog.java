/*
 * A title-less Dialog with a fixed layout whose middle area holds a caller-supplied view and whose
 * bottom bar shows either two buttons or one. The caller configures it through a setCustomDialog
 * overload and the text setters, and onCreate applies the layout flag and button texts once at
 * first show. The listener overload can also swap the content view after creation. Button clicks
 * go through onClick to Dialogdismiss, which runs the matching one-shot listener, dismisses the
 * dialog and optionally sends a Message to a Handler.
 */
package com.meldaren.recommandationapp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;

/**
 * ClassName:CustomDialog <br/>
 * Function: 定制 dialog. <br/>
 * Reason:2. 没有标题，有的有两个按钮，有的一个按钮. <br/>
 * Description: content 部分，自定义<br/>
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView         btn_dialog_left;
    private TextView         btn_dialog_right;
    private LinearLayout     ll_long_ok;
    private TextView         btn_long_ok;
    private LinearLayout     ll_content_view;
    private LinearLayout     ll_bottom_double;
    private View             content_view;
    private Context         mContext;
    private Handler         clickHandler;
    private String[]          mStringArray;
    private String mBtnBottom;
    /**
     * Left and right button callbacks. Each is cleared after it runs and on every dismiss, so it
     * fires at most once per setCustomDialog call.
     */
    private TripBaseFragment.DialogClickListener mPostiClickListener,mNegtiClickListener;
    private     String     str_btn_left    = "left";
    private     String     str_btn_right    = "right";
    /**
     * Read by onCreate to build the bottom bar. The default 11 matches no branch, so the bar stays
     * as inflated.
     */
    private     int         flag_bottom     = 11;
    private View.OnClickListener mOnClickListener;
    public CustomDialog(Context mcontext, int flag1) {
        super(mcontext, flag1);
        // The title feature has to be requested before any content is set, and onCreate sets the
        // content later, so the request is made here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext            =   mcontext;
    }

    /**
     * This overload only stores values. Its content view is added to the dialog's views in
     * onCreate, so it must be called before the first show.
     */
    public void setCustomDialog(LinearLayout _content_view,Handler mClickHandler,int _flag_bottom){
        content_view    =   _content_view;
        clickHandler        =   mClickHandler;
        flag_bottom         =   _flag_bottom;
    }
    public void setCustomDialog(LinearLayout _content_view,TripBaseFragment.DialogClickListener postiClickListener,TripBaseFragment.DialogClickListener negtiClickListener ,int _flag_bottom){
        content_view    =   _content_view;
        // Once onCreate has run, the content area exists and its old children are replaced at
        // once. Before that, the view is only stored and onCreate adds it. A null view leaves the
        // current content in place.
        if (ll_content_view != null) {
            if (content_view != null) {
                ll_content_view.removeAllViews();
                ll_content_view.addView(content_view);
            }
        }
        mPostiClickListener = postiClickListener;
        mNegtiClickListener = negtiClickListener;
        // Dropping the Handler means clicks are reported only through the two listeners.
        clickHandler        =   null;
        flag_bottom         =   _flag_bottom;
    }
    public void setCustomDialog(String [] custom_string,View.OnClickListener onClickListener,int _flag_bottom){
        mStringArray      =   custom_string;
        mOnClickListener    =   onClickListener;
        flag_bottom         =   _flag_bottom;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.dialog);

        ll_content_view     =   (LinearLayout) findViewById(R.id.content_layout);
        ll_long_ok          =   (LinearLayout) findViewById(R.id.ll_long_ok);
        btn_long_ok         =   (TextView) findViewById(R.id.btn_long_ok);
        btn_dialog_left     =   (TextView) findViewById(R.id.positive_btn);
        btn_dialog_right    =   (TextView) findViewById(R.id.negative_btn);
        ll_bottom_double    =   (LinearLayout) findViewById(R.id.content_divider_bottom);
        ll_content_view.setOnClickListener(this);

        // On first creation the stored content view, if any, is appended to the content area.
        if(content_view!=null){

            ll_content_view.addView(content_view);
        }


        // Flags 1 and 12 both show the left and right buttons with the stored texts and hide the
        // single-button row. Flag 2 hides the pair and shows one button labelled with mBtnBottom.
        // Because this runs only in onCreate, later flag changes do not rebuild the bar.
        if(1==flag_bottom)
        {
            btn_dialog_left.setText(str_btn_left);
            btn_dialog_right.setText(str_btn_right);
            btn_dialog_left.setOnClickListener(this);
            btn_dialog_right.setOnClickListener(this);
            ll_long_ok.setVisibility(View.GONE);
        }else if(12==flag_bottom){
            btn_dialog_left.setText(str_btn_left);
            btn_dialog_right.setText(str_btn_right);
            btn_dialog_left.setOnClickListener(this);
            btn_dialog_right.setOnClickListener(this);
            ll_long_ok.setVisibility(View.GONE);
        }else if(2==flag_bottom)
        {
            ll_bottom_double.setVisibility(View.GONE);
            ll_long_ok.setVisibility(View.VISIBLE);
            btn_long_ok.setOnClickListener(this);
            btn_long_ok.setText(mBtnBottom);
        }

    }

    /**
     * BUTTON_POSITIVE and 0 fire the positive or negative listener, then dismiss. A value above 0
     * sets what to 1 and stores the value as "sectionIndex". Any other negative value only sends a
     * message whose what stays 0, and the dialog is not dismissed.
     */
    protected void Dialogdismiss(int which){
        Message     msg         =   new Message();
        Bundle      data        =   new Bundle();
        if(which == DialogInterface.BUTTON_POSITIVE){
            //Clicked yes
            msg.what        =   DialogInterface.BUTTON_POSITIVE;
            if (mPostiClickListener != null) {
                mPostiClickListener.onDialogClickListener();
                mPostiClickListener = null;
            }
                dismiss();
        } else if(which == 0){
            //Clicked no
            msg.what        =   0;
            if (mNegtiClickListener != null) {
                mNegtiClickListener.onDialogClickListener();
                mNegtiClickListener = null;
            }
                dismiss();
        } else if(which > 0){
            msg.what        =   1;
            data.putInt("sectionIndex", which);
            msg.setData(data);
                dismiss();
        }
        //通知主线程状态
        if(clickHandler!=null){clickHandler.sendMessage(msg);}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_btn:            //左边按钮
                Dialogdismiss(DialogInterface.BUTTON_POSITIVE);
                break;
            case R.id.negative_btn:         //右边按钮
                Dialogdismiss(0);
                break;
            case    R.id.btn_long_ok:       //单个按钮
                Dialogdismiss(DialogInterface.BUTTON_POSITIVE);
                break;
        }
    }

    /**
     * Stored texts are used only in onCreate, so they must be set before the first show.
     */
    public  void setBottonText(String sleft,String sright){
        str_btn_left    =   sleft;
        str_btn_right   =   sright;
    }
    public void  setButtonText(String sBottom){
        mBtnBottom  =   sBottom;
    }

    @Override
    public void dismiss() {
        // Clearing both listeners on any dismiss, including one not caused by a button, stops a
        // stale callback from firing later.
        mPostiClickListener = null;
        mNegtiClickListener = null;

        super.dismiss();
    }
}
