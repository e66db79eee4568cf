/*
 * Shows a fixed-size popup for one server message, read from the "intent_data" argument, and picks
 * layout and content by its msgType. Types 12, 14, 17 and 18 get a coin-reward layout whose button
 * opens a page in CommenActivity. Type 19 gets a notice layout whose button either just closes or
 * opens a web page. Any other type gets the reward layout with none of its fields filled. Each
 * time the view is built, the message is reported as read through a GET to notify/readMsg sent via
 * FusionBus and parsed by the inner message class.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.MainPopData;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import org.json.JSONException;

public class PopDialogFragment extends DialogFragment {

    /**
     * Host activity; the cast in onCreate requires it to be a BaseActivity.
     */
    private BaseActivity mContext;
    private View fragmentView;
    /**
     * Set only in onCreate; without the "intent_data" argument it stays null, and onCreateView
     * dereferences it.
     */
    private MainPopData mData;
    private ImageView mLogoIv;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private TextView mButtonTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        mContext = (BaseActivity) getActivity();
        if (null != getArguments()) {
            mData = (MainPopData) getArguments().getSerializable("intent_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        win.getDecorView().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = Utils.dip2px(327);
        // Width is 327 dp for every type. Type 19 uses a 300 dp high window with the notice
        // layout; every other type uses 335 dp with the reward layout.
        if (mData.msgType != 19) {
            lp.height = Utils.dip2px(335);
            win.setAttributes(lp);
            fragmentView = View.inflate(getActivity(), R.layout.mitu_copper_pop_dialog, null);
        } else {
            lp.height = Utils.dip2px(300);
            win.setAttributes(lp);
            fragmentView = View.inflate(getActivity(), R.layout.system_notify_pop_dialog, null);
        }
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLogoIv = (ImageView) view.findViewById(R.id.pop_logo);
        mTitleTv = (TextView) view.findViewById(R.id.pop_title);
        mSubTitleTv = (TextView) view.findViewById(R.id.pop_copper_num);
        mButtonTv = (TextView) view.findViewById(R.id.pop_button);

        // The fill methods use all four views looked up above, so each layout used needs those
        // ids. A type outside these lists keeps the layout's own content.
        if (mData.msgType == 12 || mData.msgType == 14 || mData.msgType == 17 || mData.msgType == 18) {
            fillMituCopperData();
        } else if (mData.msgType == 19) {
            fillSystemNotifyData();
        }


        // Sent on every view creation with the message id and the current session token.
        PopInfoReadMessage message = new PopInfoReadMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("id", mData.id);
        message.setParam("token", UserAccountInfo.getInstance().getSession());
        FusionBus.getInstance(mContext).sendMessage(message);
    }

    private void fillSystemNotifyData() {
        mTitleTv.setText(mData.title);
        mSubTitleTv.setText(mData.content);
        // Without a jump URL the button only closes. With one it closes and opens the URL in the
        // web view activity, passing the title as channel_name.
        if (TextUtils.isEmpty(mData.jumpURL)) {
            mButtonTv.setText("朕知道了");
            mButtonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        } else {
            mButtonTv.setText("了解详情");
            mButtonTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    Intent intent = new Intent(mContext, X5WebviewActivity.class);
                    intent.putExtra("channel", mData.jumpURL);
                    intent.putExtra("channel_name", mData.title);
                    startActivity(intent);
                }
            });
        }
    }

    private void fillMituCopperData() {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.mitu_copper);
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to 20 dp
        // square first; an unbounded drawable would draw at zero size.
        drawable.setBounds(0, 0, Utils.dip2px(20), Utils.dip2px(20));
        mSubTitleTv.setCompoundDrawables(drawable, null, null, null);
        if (mData.msgType == 12) {
            mLogoIv.setImageResource(R.drawable.add_to_toplist_logo);
        } else if (mData.msgType == 14) {
            mLogoIv.setImageResource(R.drawable.become_pinke_logo);
        } else if (mData.msgType == 17) {
            mLogoIv.setImageResource(R.drawable.new_user_logo);
        } else if (mData.msgType == 18) {
            mLogoIv.setImageResource(R.drawable.system_giveout_logo);
        }
        mTitleTv.setText(mData.title);
        // The subtitle is a fixed prefix followed by the amount; for example, integralAmount 30
        // ends in "+30".
        mSubTitleTv.setText("咪兔币+" + mData.integralAmount);
        mButtonTv.setText("好的，我笑纳了");
        mButtonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes, records an analytics event with position "profile", then opens page type
                // 13 with an empty bundle.
                dismissAllowingStateLoss();
                Intent intent = new Intent(mContext, CommenActivity.class);
                intent.putExtra("pagetype", 13);
                Bundle bundle = new Bundle();
                intent.putExtra("Bundle", bundle);
                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                eventObject.put("position", "profile");
                ZhugeSDK.getInstance().track(mContext, "进入零钱首页", eventObject);
                mContext.startActivity(intent);
            }
        });
    }


    /**
     * An inner, non-static class, so each request holds a reference to this fragment.
     */
    class PopInfoReadMessage extends JsonNetTaskMessage {

        public PopInfoReadMessage(NetTaskMessage.HTTP_TYPE httpType) {
            super(httpType);
            this.setRequestAction("notify/readMsg");
        }

        @Override
        public Object parseNetTaskResponse(String content) throws JianjianJSONException {
            // Success is any reply whose errCode is missing, empty or "0", and it returns an empty
            // string. Otherwise errCode must be numeric: "3" becomes error 3 with errMsg as the
            // message. A non-numeric code makes parseInt throw NumberFormatException instead.
            JSONObject object = JSONObject.parseObject(content);
            String status = object.getString("errCode");
            if ((!TextUtils.isEmpty(status)) && (!TextUtils.equals(status, "0"))) {
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(status);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }
            return "";
        }

        @Override
        protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            return null;
        }
    }
}
