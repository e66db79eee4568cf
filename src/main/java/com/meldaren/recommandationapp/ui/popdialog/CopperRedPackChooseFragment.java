/*
 * Lets the user pick a coin-priced cash red packet and a recipient count, then share it. The
 * exchange options and coin balance come from the fragment arguments; if the list is missing or
 * empty, they come from a CopperExchangeMessage query whose result fills the same rows. Each
 * option becomes a row in mItemLayout, rows costing more than the balance are disabled, and
 * tapping an enabled row records it as the selection. The send button opens ShareDialogFragment.
 * Its friend or timeline choice calls getShareUrl, which fetches share data through
 * MituSendRedPackMessage and hands it to WxFriendShare.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.CopperExchangeTypeData;
import com.meldaren.recommandationapp.service.redpackage.CopperExchangeMessage;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Description 选择微币红包
 */
public class CopperRedPackChooseFragment extends BaseFragment implements View.OnClickListener{

    private View mOkButton;
    private BaseActivity mContext;
    private ArrayList<CopperExchangeTypeData> mExchangeList;
    private View mSendButton;
    /**
     * The row view last tapped while enabled. It stays null until a choice is made, and while null
     * the send button shows a prompt instead of sharing.
     */
    private View mSelectPosView = null;
    private TextView mCopperNumTv;
    /**
     * Coin balance, compared with each option's integralAmount to enable or disable its row.
     */
    private int mCopperNum;
    private View mNumberPickLayout;
    private NumberPicker mNumberPick;
    private LinearLayout mItemLayout;
    /**
     * Shows the recipient count chosen in the picker; the send handler parses this text back into
     * an int.
     */
    private TextView mRPUserNumView;
    private View mMoreMituInfo;

    /**
     * Requests share data for a new red packet on the integral/shareUrl action. Parsing stores the
     * title, subtitle, icon and link on the message itself so the callback can read them through
     * the getters.
     */
    class MituSendRedPackMessage extends JsonNetTaskMessage<String>
    {
        private String mTitle;
        private String mSubTitle;
        private String mIconUrl;
        private String mShareUrl;

        public String getmTitle() {
            return mTitle;
        }

        public String getmSubTitle() {
            return mSubTitle;
        }

        public String getmIconUrl() {
            return mIconUrl;
        }

        public String getmShareUrl() {
            return mShareUrl;
        }

        public MituSendRedPackMessage(HTTP_TYPE httpType) {
            super(httpType);
            setRequestAction("integral/shareUrl");
        }

        @Override
        public String parseNetTaskResponse(String content) throws JianjianJSONException
        {
            JSONObject object = JSONObject.parseObject(content);
            String status = object.getString("errCode");
            // A non-empty errCode other than "0" becomes a JianjianJSONException carrying the
            // numeric code and errMsg. A missing or empty errCode counts as success.
            if(!TextUtils.isEmpty(status) && !TextUtils.equals(status,"0"))
            {
                JianjianJSONException exception = new JianjianJSONException();
                // Integer.parseInt throws NumberFormatException instead if errCode is not numeric.
                exception.error = Integer.parseInt(status);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }
            // In "data", shareUrl is the link, comment the subtitle and shareImg the icon; the
            // title is also returned as the parsed result.
            JSONObject data = object.getJSONObject("data");
            mShareUrl = data.getString("shareUrl");
            mSubTitle = data.getString("comment");
            mIconUrl = data.getString("shareImg");
            mTitle = data.getString("title");
            return mTitle;
        }

        /**
         * This overload returns null and fills none of the share fields.
         */
        @Override
        protected String parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a BaseActivity; it serves as the context and supplies
        // the fragment manager for the share dialog.
        mContext = (BaseActivity) getActivity();
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // "intent_data" is the list of exchange options and "coin" is the user's coin balance.
            // With no arguments the list stays null and the balance 0.
            mExchangeList = (ArrayList<CopperExchangeTypeData>) bundle.getSerializable("intent_data");
            mCopperNum = bundle.getInt("coin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so container plays no part in the root's layout.
        return View.inflate(mContext, R.layout.redpack_choose_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader(view);

        mItemLayout = (LinearLayout)view.findViewById(R.id.item_choice_layout);
        mSendButton = view.findViewById(R.id.share_button);
        mCopperNumTv = (TextView)view.findViewById(R.id.copper_total_num);
        mRPUserNumView = (TextView)view.findViewById(R.id.redpack_num);
        mNumberPickLayout = view.findViewById(R.id.number_pick_layout);
        mNumberPick = (NumberPicker)view.findViewById(R.id.number_pick);
        // The picker allows 3 to 10 recipients and starts at 5. The listener copies each new value
        // into mRPUserNumView as text.
        mNumberPick.setMaxValue(10);
        mNumberPick.setMinValue(3);
        mNumberPick.setValue(5);
        mNumberPick.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mRPUserNumView.setText(""+newVal);
            }
        });
        // Tapping the count opens the picker panel; the OK button or a back press closes it.
        mRPUserNumView.setOnClickListener(this);
        mOkButton = view.findViewById(R.id.on_button);
        mOkButton.setOnClickListener(this);

        mMoreMituInfo = view.findViewById(R.id.more_icon_info);
        mMoreMituInfo.setOnClickListener(this);
        // Preloaded options fill the rows at once; otherwise they are fetched, and fillData runs
        // when the query finishes.
        if(mExchangeList == null || mExchangeList.size() == 0)
            startCopperExchangeQuery();
        else
            fillData();

    }

    @Override
    protected String getHeaderTitle() {
        return "发红包";
    }


    /**
     * Adds one row per option in list order, so a row's child index equals its list index, which
     * the send handler relies on. It then shows the balance and only at that point gives the send
     * button its listener, so sending does nothing before the options are loaded.
     */
    private void fillData() {
        int num = mExchangeList.size();
        for(int i = 0; i < num; i++)
        {
            fillExchangeView(i);
        }
        mCopperNumTv.setText(""+mCopperNum);
        mSendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.on_button:
                mNumberPickLayout.setVisibility(View.GONE);
                break;
            case R.id.redpack_num:
                mNumberPickLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.share_button:
                if(mSelectPosView == null)
                {
                    Toast.makeText(mContext,"请选择红包",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Integer.valueOf throws on non-numeric text, and any exception in this block
                    // ends the click without a share dialog.
                    final int mRedpackNum = Integer.valueOf(mRPUserNumView.getText().toString());
                    JianjianLoading.showLoading(mContext);
                    int pos = 0;
                    // Finds the selected row's index among the children; pos stays 0 if no child
                    // matches.
                    for(int i = 0; i < mItemLayout.getChildCount(); i++)
                    {
                        if(mItemLayout.getChildAt(i) == mSelectPosView)
                        {
                            pos = i;
                            break;
                        }
                    }
                    // Index lookup follows fillData's ordering; selecting the third row, for
                    // example, gives pos 2 and the third option.
                    final CopperExchangeTypeData data = mExchangeList.get(pos);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("redpack_share_title","红包已经为你准备好");
                    bundle.putSerializable("content","分享到微信，与好友同乐吧");
                    ShareDialogFragment fragment = new ShareDialogFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = mContext.getSupportFragmentManager()
                            .beginTransaction();
                    transaction.add(fragment,"");
                    // Friend and timeline choices differ only in the last argument passed to
                    // getShareUrl. Dismissing the share dialog finishes the host activity.
                    fragment.setmCallBack(new ShareDialogFragment.ShareCallBack() {
                        @Override
                        public void shareToFriend() {
                            getShareUrl(data.integralAmount,data.amount,mRedpackNum,true);
                        }

                        @Override
                        public void shareToMoments() {
                            getShareUrl(data.integralAmount,data.amount,mRedpackNum,false);
                        }

                        @Override
                        public void dialogDismiss() {
                            mContext.finish();
                        }
                    });
                    // commitAllowingStateLoss lets the transaction run even after the activity
                    // state has been saved, in which case the dialog is not restored with that
                    // state.
                    transaction.commitAllowingStateLoss();
                }catch (Exception e){
                }
                break;
            case R.id.more_icon_info:
                // Opens the coin rules page in the in-app web view, passing the page URL and its
                // title as extras.
                Intent intent = new Intent(mContext, X5WebviewActivity.class);
                intent.putExtra("channel","http://www.app.example/event/my2015/termsWallet.html");
                intent.putExtra("channel_name","咪兔币规则");
                startActivity(intent);
                break;
        }
    }


    /**
     * Each row is 261 by 39 dp, centred, with 12 dp of margin above and below. The money text
     * divides amount by 100, so an amount of 500 reads "5.0元红包". Any exception while building a
     * row is ignored, and that row is not added.
     */
    private void fillExchangeView(final int pos)
    {
        final View itemView = View.inflate(mContext, R.layout.redpack_type_item_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(261),Utils.dip2px(39));
        params.setMargins(0,Utils.dip2px(12),0,Utils.dip2px(12));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        try {
            CopperExchangeTypeData data = mExchangeList.get(pos);
            TextView mSumMoneyTv = (TextView)itemView.findViewById(R.id.money_num);
            TextView mCopperNumTv = (TextView)itemView.findViewById(R.id.copper_num);
            mSumMoneyTv.setText(data.amount / 100.0f + "元红包");
            mCopperNumTv.setText("需咪兔币"+data.integralAmount);
            // Needing more coins than the balance disables and greys the row; for example, 300
            // needed with 200 held.
            if(data.integralAmount > mCopperNum)
            {
                itemView.setEnabled(false);
                mSumMoneyTv.setTextColor(mContext.getResources().getColorStateList(R.color.colorc7c7c7));
                mCopperNumTv.setTextColor(mContext.getResources().getColorStateList(R.color.colorc7c7c7));
            }
            else
                itemView.setEnabled(true);
            mItemLayout.addView(itemView,params);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a disabled row keeps the previous selection. The loop then marks
                    // only the row matching mSelectPosView as selected and clears the others.
                    if(v.isEnabled())
                        mSelectPosView = itemView;
                    for(int i = 0; i < mItemLayout.getChildCount(); i++)
                        mItemLayout.getChildAt(i).setSelected(mItemLayout.getChildAt(i) == mSelectPosView);
                }
            });
        }catch (Exception e)
        {

        }

    }

    @Override
    public boolean onFragmentBackPressed() {
        boolean flag = false;
        // Back first closes an open picker panel and reports the press as handled; otherwise the
        // base class decides.
        if(mNumberPickLayout.getVisibility() == View.VISIBLE) {
            mNumberPickLayout.setVisibility(View.GONE);
            flag = true;
        }else
            flag = super.onFragmentBackPressed();
        return flag;
    }

    /**
     * Fetches the options with the session token. On success the response is cast to the option
     * list and the rows are built. A null response or a failure leaves no rows and no send
     * listener.
     */
    private void startCopperExchangeQuery() {
        CopperExchangeMessage msg = new CopperExchangeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                mExchangeList = (ArrayList<CopperExchangeTypeData>) msg.getResponseData();
                if(mExchangeList != null)
                    fillData();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);

            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Sends the coin cost, the cash amount truncated to int, the recipient count and the token. On
     * success it raises change code 14 in JianjianObserableCenter, then shares the returned data
     * through share2Session, which also gets the subtitle, or share2Timeline, which does not. A
     * failure only dismisses the loading indicator that the send handler showed.
     */
    private void getShareUrl(long mCopperAmount, final float amount, final int redPackNum, final boolean isShareToFriend)
    {
        MituSendRedPackMessage msg = new MituSendRedPackMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("integralAmount",mCopperAmount);
        msg.setParam("amount",(int)amount);
        msg.setParam("redPackNum",redPackNum);
        msg.setParam("token",UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                JianjianObserableCenter.getInstance().setChanged(14);
                JianjianObserableCenter.getInstance().notifyObservers(14, null);
                if(isShareToFriend)
                    WxFriendShare.getWXFriendShare().share2Session(((MituSendRedPackMessage) msg).getmTitle(),((MituSendRedPackMessage) msg).getmShareUrl(),((MituSendRedPackMessage) msg).getmIconUrl(),((MituSendRedPackMessage) msg).getmSubTitle(),0);
                else
                    WxFriendShare.getWXFriendShare().share2Timeline(((MituSendRedPackMessage) msg).getmTitle(),((MituSendRedPackMessage) msg).getmShareUrl(),((MituSendRedPackMessage) msg).getmIconUrl(),0);
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                JianjianLoading.dismissLoading();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }
}
