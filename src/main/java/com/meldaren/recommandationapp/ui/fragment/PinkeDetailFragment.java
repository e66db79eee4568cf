/*
 * Loads the signed-in user's pinke details from the server and shows them on one screen, with
 * buttons to share a link. onCreateView inflates the layout hidden, binds the views in initView,
 * then sends a GET PinkeDetailMessage through FusionBus. When the request finishes, the callback
 * stores the parsed PinkeInfo in detailInfo and fillPinkeInfo fills the views, shows the root and
 * attaches the share click listeners. initView must therefore run before any response can arrive.
 * onClick reads a share title and description from AppPrefs and hands them, with the account's
 * shareUri, to the share helper chosen by the clicked view's id.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.PinkeInfo;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;

import org.json.JSONException;

public class PinkeDetailFragment extends BaseFragment implements View.OnClickListener {

    private View fragmentView;
    private SimpleDraweeView userIcon;
    private ImageView pinkeIcon;
    private TextView userName;
    private TextView discripView;
    private ProgressBar progressBar;
    private TextView progresItem;
    private TextView detailTitle;
    private TextView detailContent;
    private TextView becomeTitle;
    private TextView becomeContent;
    private View wxMomentShare;
    private View wxFriendShare;
    private View sinaWBShare;
    private TextView shareContent;
    private TextView monthItem;

    /**
     * Written only by the request's success callback and read by fillPinkeInfo; it stays null
     * until the first successful response.
     */
    private PinkeInfo detailInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root starts GONE so empty placeholders never show; if the request fails it is never
        // made visible.
        fragmentView = View.inflate(getActivity(), R.layout.pinke_detail_layout, null);
        fragmentView.setVisibility(View.GONE);
        setupHeader(fragmentView);
        initView();
        // A new request is sent every time the view is created, for example after the fragment
        // returns from the back stack.
        getPinkeInfo();
        return fragmentView;
    }

    class PinkeDetailMessage extends JsonNetTaskMessage<PinkeInfo> {
        public PinkeDetailMessage(NetTaskMessage.HTTP_TYPE httpType) {
            super(httpType);
            // The session token goes with the request as the "token" parameter.
            setRequestAction("user/pinke");
            setParam("token", UserAccountInfo.getInstance().getSession());
        }

        @Override
        public PinkeInfo parseNetTaskResponse(String content) throws JianjianJSONException {
            // An errCode that is missing, empty or "0" counts as success; any other value, such as
            // "1003", becomes a JianjianJSONException with error 1003 and the errMsg text. A
            // non-numeric code makes Integer.parseInt throw NumberFormatException instead.
            JSONObject object = JSONObject.parseObject(content);
            String status = object.getString("errCode");
            if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0")) {
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(status);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }
            // The "data" member is read back as a JSON string and then bound to PinkeInfo by
            // fastjson.
            String redpackInfo = object.getString("data");
            PinkeInfo ret = JSON.parseObject(redpackInfo, PinkeInfo.class);
            return ret;
        }

        // Responses are parsed from the raw string above
        @Override
        protected PinkeInfo parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            return null;
        }
    }

    private void initView() {
        userIcon = (SimpleDraweeView) fragmentView.findViewById(R.id.user_icon);
        userName = (TextView) fragmentView.findViewById(R.id.user_name);
        pinkeIcon = (ImageView) fragmentView.findViewById(R.id.pinke_icon);
        discripView = (TextView) fragmentView.findViewById(R.id.description_view);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progress);
        monthItem = (TextView) fragmentView.findViewById(R.id.month_item);
        progresItem = (TextView) fragmentView.findViewById(R.id.progress_num);
        detailTitle = (TextView) fragmentView.findViewById(R.id.detail_title);
        detailContent = (TextView) fragmentView.findViewById(R.id.detail_content);
        becomeTitle = (TextView) fragmentView.findViewById(R.id.become_title);
        becomeContent = (TextView) fragmentView.findViewById(R.id.become_content);
        shareContent = (TextView) fragmentView.findViewById(R.id.share_content);
        wxMomentShare = fragmentView.findViewById(R.id.share_to_wxmoments);
        wxFriendShare = fragmentView.findViewById(R.id.share_to_wxfriend);
        sinaWBShare = fragmentView.findViewById(R.id.share_to_sinaweibo);
    }

    /**
     * Expects detailInfo, its user and both content lists to be non-null, and the views to be
     * bound already by initView.
     */
    private void fillPinkeInfo() {
        userIcon.setImageURI(Uri.parse(detailInfo.user.getHeadImageSmall()));
        userName.setText(detailInfo.user.getName());
        // Only levels 0 and 100 change the icon's selected state; any other level leaves it as it
        // was.
        if (detailInfo.user.getLevel() == 0) {
            pinkeIcon.setSelected(false);
        } else if (detailInfo.user.getLevel() == 100) {
            pinkeIcon.setSelected(true);
        }
        discripView.setText(detailInfo.description);
        monthItem.setText(detailInfo.month);
        // Shows progress as count over limit, for example 3 and 10 give "3/10".
        progresItem.setText(detailInfo.topFeedCount + "/" + detailInfo.topFeedCountLimit);
        detailTitle.setText(detailInfo.detailTitle);

        // Joins the lines with newlines and no trailing one, so ["a","b"] gives "a\nb" and an
        // empty list gives an empty text.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < detailInfo.detailContent.size(); i++) {
            builder.append(detailInfo.detailContent.get(i));
            if (i != detailInfo.detailContent.size() - 1) {
                builder.append("\n");
            }
        }
        detailContent.setText(builder.toString());

        becomeTitle.setText(detailInfo.becomeTitle);

        // Same joining as above, applied to the become-content lines.
        StringBuilder builder2 = new StringBuilder();

        for (int i = 0; i < detailInfo.becomeContent.size(); i++) {
            builder2.append(detailInfo.becomeContent.get(i));
            if (i != detailInfo.becomeContent.size() - 1) {
                builder2.append("\n");
            }
        }
        becomeContent.setText(builder2.toString());

        shareContent.setText(detailInfo.shareContent);
        // The screen is revealed only after every field has been filled.
        fragmentView.setVisibility(View.VISIBLE);

        // Listeners are attached only here, so the share buttons do nothing until data has loaded.
        wxMomentShare.setOnClickListener(this);
        wxFriendShare.setOnClickListener(this);
        sinaWBShare.setOnClickListener(this);
    }

    private void getPinkeInfo() {
        PinkeDetailMessage msg = new PinkeDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response is cast to PinkeInfo, which is the type produced by
                // PinkeDetailMessage's string parser.
                detailInfo = (PinkeInfo) msg.getResponseData();
                fillPinkeInfo();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // Nothing else happens on failure, so the fragment stays hidden.
                super.onFailed(msg);
            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Both values fall back to empty strings when the preference keys are absent.
        String title = AppPrefs.getInstance(getActivity()).get("redpack_share_title", "");
        String discription = AppPrefs.getInstance(getActivity()).get("redpack_share_discription", "");
        // Only the three share views have this listener; any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.share_to_wxmoments:
                // The timeline share passes no description, whereas the session and Weibo shares
                // both pass it.
                WxFriendShare.getWXFriendShare().share2Timeline(title, UserAccountInfo.getInstance().shareUri, null, 0);
                break;
            case R.id.share_to_wxfriend:
                WxFriendShare.getWXFriendShare().share2Session(title, UserAccountInfo.getInstance().shareUri, null, discription, 0);
                break;
            case R.id.share_to_sinaweibo:
                WeiboShare.shareWebPage(getActivity(), title, discription, UserAccountInfo.getInstance().shareUri);
                break;
        }
    }

    @Override
    protected String getHeaderTitle() {
        return "\u841d\u535c\u4e3b";
    }

}
