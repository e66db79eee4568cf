/*
 * Shows the details of one red packet, fetched by id. onCreate reads the id and the list flag from
 * the arguments. onCreateView inflates the layout, binds the views, then sends a GET request
 * through FusionBus. The request callback stores the response, fills the views, wires the click
 * listeners and notifies observers. Clicks share a link to WeChat moments, a WeChat friend or
 * Weibo, or open the record page.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackDetailInfo;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.redpackage.RedPackageDetailMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;

public class RedPackageDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for a flag. When the flag is true, the fragment hides its link to the record
     * page.
     */
    public static final String ISFROM_LIST = "is_from_list";
    private View fragmentView;
    private TextView redPackDiscrip;
    private TextView orignalNum;
    private TextView redPackSum;
    private View wxMomentShare;
    private View wxFriendShare;
    private View sinaWBShare;
    private View redpackLayout;
    private View redPackRecord;
    private long redPackId;
    private View orignalUnit;
    private View doubleLayput;
    private RedPackDetailInfo detailInfo;
    private boolean isfromList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is absent, getLong returns 0, and that 0 is then sent as the request
            // parameter.
            redPackId = bundle.getLong("redPackId");
            isfromList = bundle.getBoolean(ISFROM_LIST, false);
        }
        JianjianLoading.showLoading(getActivity());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.redpackage_detail_fragment, null);
        JianjianLoading.showLoading(getActivity(), " 正在加载 ^ _ ^ ");
        // The loading dialog cannot be dismissed with Back; it is dismissed once the request
        // succeeds or fails.
        JianjianLoading.setIsCanBack(false);
        // initView must run before getRedPackageInfo, because the callback's fillData writes into
        // the fields bound here.
        setupHeader(fragmentView);
        initView();
        getRedPackageInfo(getActivity(), redPackId);
        return fragmentView;
    }

    @Override protected String getHeaderTitle() {
        return "红包详情";
    }

    public void initView() {
        redPackDiscrip = (TextView) fragmentView.findViewById(R.id.red_package_tips);
        redPackSum = (TextView) fragmentView.findViewById(R.id.total_red_package_sum);
        wxMomentShare = fragmentView.findViewById(R.id.share_to_wxmoments);
        wxFriendShare = fragmentView.findViewById(R.id.share_to_wxfriend);
        sinaWBShare = fragmentView.findViewById(R.id.share_to_sinaweibo);
        redpackLayout = fragmentView.findViewById(R.id.redpack_layoutl);
        redPackRecord = fragmentView.findViewById(R.id.red_package_record);
        orignalNum = (TextView) fragmentView.findViewById(R.id.orignal_red_package_sum);
        orignalUnit = fragmentView.findViewById(R.id.orignal_red_package_tip);
        doubleLayput = fragmentView.findViewById(R.id.double_arror_layout);
        // Runs after every view is bound, so redPackRecord is never null here.
        if (isfromList) {
            redPackRecord.setVisibility(View.GONE);
        }
    }

    private void fillData() {
        // Amounts arrive in hundredths and are divided by 100f for display. For example, an amount
        // of 250 shows as 2.5.
        redPackDiscrip.setText(detailInfo.title);
        // Type 0 shows the plain amount; any other type shows the original and the doubled amount
        if (detailInfo.type == 0) {
            orignalNum.setVisibility(View.GONE);
            orignalUnit.setVisibility(View.GONE);
            doubleLayput.setVisibility(View.GONE);
            redPackSum.setText("" + (detailInfo.amount / 100f));
        } else {
            // Division binds tighter than string concatenation, so 250 becomes 2.5 before it is
            // appended to the empty string.
            orignalNum.setText("" + (detailInfo.amount) / 100f);
            orignalUnit.setVisibility(View.VISIBLE);
            orignalNum.setVisibility(View.VISIBLE);
            doubleLayput.setVisibility(View.VISIBLE);
            // Any non-zero type shows twice the amount as the total. For example, an amount of 250
            // gives an original of 2.5 and a total of 5.0.
            redPackSum.setText("" + (detailInfo.amount * 2f) / 100f);
        }
        redpackLayout.setVisibility(View.VISIBLE);
        // Listeners are attached only once data has arrived, so the share and record views do
        // nothing while loading or after a failed request.
        redPackRecord.setOnClickListener(this);
        wxMomentShare.setOnClickListener(this);
        sinaWBShare.setOnClickListener(this);
        wxFriendShare.setOnClickListener(this);
        JianjianLoading.dismissLoading();
    }

    public void getRedPackageInfo(final Context context, long packageId) {
        RedPackageDetailMessage msg =
            new RedPackageDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("redPackId", packageId);
        msg.setFusionCallBack(new FusionCallBack() {
            @Override public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response data is cast straight to RedPackDetailInfo, and fillData reads its
                // title, type and amount.
                detailInfo = (RedPackDetailInfo) msg.getResponseData();
                fillData();
                // setChanged is called with the same key 10 before notifyObservers, and no payload
                // is passed to the observers.
                JianjianObserableCenter.getInstance().setChanged(10);
                JianjianObserableCenter.getInstance()
                    .notifyObservers(10, null);
            }

            // On failure only the loading dialog is dismissed. The views stay unfilled and no
            // click listeners are set.
            @Override public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                JianjianLoading.dismissLoading();
            }
        });
        FusionBus.getInstance(context).sendMessage(msg);
    }

    @Override public void onClick(View v) {
        // Share text comes from preferences, with an empty-string default, so sharing still goes
        // ahead with empty text if nothing was stored.
        String title = AppPrefs.getInstance(getActivity()).get("redpack_share_title", "");
        String discription =
            AppPrefs.getInstance(getActivity()).get("redpack_share_discription", "");
        switch (v.getId()) {
            case R.id.share_to_wxmoments:
                // All three share targets use the same link from UserAccountInfo. The Moments
                // share passes only the title, while the friend and Weibo shares also pass the
                // description.
                WxFriendShare.getWXFriendShare()
                    .share2Timeline(title, UserAccountInfo.getInstance().shareUri, null, 0);
                break;
            case R.id.share_to_wxfriend:
                WxFriendShare.getWXFriendShare()
                    .share2Session(title, UserAccountInfo.getInstance().shareUri, null, discription, 0);
                break;
            case R.id.share_to_sinaweibo:
                WeiboShare.shareWebPage(getActivity(), title, discription,
                    UserAccountInfo.getInstance().shareUri);
                break;
            case R.id.red_package_record:
                Intent intent = new Intent(getActivity(), CommenActivity.class);
                // Opens CommenActivity with page type 6 and an empty Bundle under the key
                // "Bundle". This fragment passes no red packet id to that page.
                intent.putExtra("pagetype", 6);
                Bundle bundle = new Bundle();
                intent.putExtra("Bundle", bundle);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }
    }
}
