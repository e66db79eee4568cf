/*
 * Binds one OperatorData record to a ChoiceOperatorView and turns a tap on that view into
 * navigation. Construction picks or creates the view, stores the record and runs the set* steps.
 * These size and fill the image, choose which button's type and parameter a tap will use, and
 * show, hide and colour the title, subtitle and tag. A tap calls operatorParamAction, which sends
 * an analytics event and a collection message and then opens the screen or share sheet for that
 * button type. The tabName, postion and location fields and the channel id are read only at tap
 * time, so they can be set after construction.
 */
package com.meldaren.recommandationapp.operation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.ContactsFriendActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.NearFriendActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.view.ChoiceOperatorView;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

public class ChoiceOperatorViewManager implements operatorListioner{
    protected ChoiceOperatorView view;
    protected OperatorData data;
    protected Context mContext;
    /**
     * location is handed to InformationCollectionMessage.collectionInfo on each tap, while tabName
     * and postion fill the analytics keys "tabName" and "order".
     */
    public int location;
    public String tabName;
    public int postion;
    public int locationStr;
    /**
     * Set through setChannelId and forwarded to the collection message on each tap; it stays null
     * until set.
     */
    private String mChannelId;

    /**
     * Always builds a fresh view, so this manager owns it, and the record is bound at once.
     */
    public ChoiceOperatorViewManager(Context context, OperatorData data){
        this.mContext = context;
        initView(null, true);
        initView2(data);
    }

    /**
     * Reuses the given view when it is non-null, so each set* step resets what an earlier record
     * may have left behind, such as visibility, text and the click listener.
     */
    public ChoiceOperatorViewManager(Context context, ChoiceOperatorView view, OperatorData data) {
        this.mContext = context;
        initView(view, false);
        initView2(data);
    }

    /**
     * With isAlwaysCreate true the view argument is ignored; otherwise a null view falls back to a
     * new one, so this.view is never null afterwards.
     */
    protected void initView(ChoiceOperatorView view, boolean isAlwaysCreate) {
        if (isAlwaysCreate) {
            this.view = new ChoiceOperatorView(mContext);
        } else {
            if (view == null) {
                this.view = new ChoiceOperatorView(mContext);
            } else {
                this.view = view;
            }
        }
    }

    /**
     * data must be assigned first because every set* step reads it; a null record fails in the
     * first of them.
     */
    protected void initView2(OperatorData data){
        this.data = data;
        setbackground();
        setTitle();
        setContent();
        // Both button steps are empty here, and because they run from the constructor, a subclass
        // override runs before that subclass's own field initializers.
        setLeftButton();
        setRightBUtton();
        // The explicit VISIBLE in the else branch matters when a reused view hid the tag for an
        // earlier record.
        if (TextUtils.isEmpty(data.tagName))
        {
            view.getmTagTv().setVisibility(View.GONE);
        }
        else{
            view.getmTagTv().setVisibility(View.VISIBLE);
            view.getmTagTv().setText(data.tagName);
        }
    }

    public void setChannelId(String id) {
        this.mChannelId = id;
    }

    public ChoiceOperatorView getView(){
        return  view;
    }

    @Override
    public void setbackground() {
        // Assumes the image view already has layout params; the width always fills the parent and
        // only the height depends on showWay.
        ViewGroup.LayoutParams params = getView().getItemView().getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // showWay 0 gives a 345dp tall image, and any other value, such as 1, gives 183dp, both
        // converted to pixels by Utils.dip2px.
        if(data.showWay==0){
            params.height = Utils.dip2px(345);
        }else{
            params.height = Utils.dip2px(183);
        }
        getView().getItemView().setLayoutParams(params);
        if (!TextUtils.isEmpty( data.image) ){
            view.getItemView().setVisibility(View.VISIBLE);
            view.getItemView().setImageURI(Uri.parse(data.image));
        }else{
            // INVISIBLE rather than GONE keeps the sized area in the layout when there is no image
            // URL.
            view.getItemView().setVisibility(View.INVISIBLE);
        }

        // The whole view gets one listener, taken from the first button whose type passes the
        // check, and labels are ignored here. Example: btnOneType 13 fails and btnTwoType 16
        // passes, so a tap calls operatorParamAction(16, btnTwoParam), which opens feed detail.
        if(data.isButtonLegalIngoreBtnStr(data.btnOneType,data.btnOne)){
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operatorParamAction(data.btnOneType,data.btnOneParam);
                }
            });
        } else if(data.isButtonLegalIngoreBtnStr(data.btnTwoType,data.btnTwo)){
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operatorParamAction(data.btnTwoType,data.btnTwoParam);
                }
            });
        } else{
            // Clearing the listener stops a reused view from keeping the action of an earlier
            // record.
            getView().setOnClickListener(null);
        }

        // Only visibility is decided here; setTitle and setContent fill in the text afterwards.
        if(TextUtils.isEmpty(data.title)){
            view.getTitleTv().setVisibility(View.GONE);
        }else{
            view.getTitleTv().setVisibility(View.VISIBLE);
        }
        if(TextUtils.isEmpty(data.subtitle)){
            view.getContentTv().setVisibility(View.GONE);
        }else{
            view.getContentTv().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle() {
        view.getTitleTv().setText(data.title);
        // The title is white whenever an image URL is present and uses color3c3c3c otherwise;
        // setContent follows the same rule with its own colour resource.
        if (!TextUtils.isEmpty(data.image)){
            view.getTitleTv().setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
        }else{
            view.getTitleTv().setTextColor(mContext.getResources().getColorStateList(R.color.color3c3c3c));
        }
    }

    @Override
    public void setContent() {
        view.getContentTv().setText(data.subtitle);
        if (!TextUtils.isEmpty(data.image)){
            view.getContentTv().setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
        }else{
            view.getContentTv().setTextColor(mContext.getResources().getColorStateList(R.color.profile_entrace_textcolor));
        }
    }

    @Override
    public void setLeftButton() {

    }

    @Override
    public void setRightBUtton() {

    }

    /**
     * Runs on every tap. The analytics event is sent before the try, so a failure there is not
     * caught. Everything from the collection message on is inside the try, and any exception is
     * only logged, so the tap has no visible effect.
     */
    public void operatorParamAction(int type, String stringParam) {
        HashMap<String, Object> mapZhuGe = new HashMap<>();
        mapZhuGe.put("tabName",tabName);
        mapZhuGe.put("order",postion);
        // The label comes from OperatorData.getTypeName, which gives an empty string for codes it
        // has no case for.
        mapZhuGe.put("buttonType", OperatorData.getTypeName(type));
        ZhugeSDK.getInstance().track(mContext,"首页运营位",mapZhuGe);
        try {
            // This call sits inside the try, so if it throws, the switch below never runs.
            InformationCollectionMessage.collectionInfo(mContext, 1006, 0L, data.getId(),0L,location,data.tagId,mChannelId);
        switch (type) {
            case OperatorData.PUBLISH_RECOM:
                Intent intent1 = new Intent(mContext, TagRecSearchActivity.class);
                intent1.putExtra("SEARCH_COME_FROM", 3);
                mContext.startActivity(intent1);
                break;
            case OperatorData.PUBLISH_PHOTO:
                Intent intent2 = new Intent(mContext, PhotoChooseActivity2.class);
                intent2.putExtra("extra.max_count",9);
                mContext.startActivity(intent2);
                break;
            case OperatorData.PUBLISH_TEXT:
                Intent intent3 = new Intent(mContext, NewPublishActivity.class);
                mContext.startActivity(intent3);
                break;
            case OperatorData.PUBLISH_VOTE:
                break;
            case OperatorData.ADD_FRIEND:
                Intent intent4 = new Intent();
                intent4.setClass(mContext, AddFriendMainActivity.class);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are closed instead of a new copy being stacked.
                intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent4);
                break;
            case OperatorData.NEARBY_FRIEND:
                Intent intent5 = new Intent();
                intent5.setClass(mContext, NearFriendActivity.class);
                intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent5);
                break;
            case OperatorData.MOBILE_CONTACT:
                Intent intent6 = new Intent();
                intent6.setClass(mContext, ContactsFriendActivity.class);
                // Mobile contacts and Weibo contacts share ContactsFriendActivity and differ only
                // by CONTACT_MODE, 1 here and 2 below.
                intent6.putExtra("CONTACT_MODE", 1);
                intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent6);
                break;
            case OperatorData.WEIBO_CONTACT:
                Intent intent7 = new Intent();
                intent7.putExtra("FROM",  "新朋友");
                intent7.setClass(mContext, ContactsFriendActivity.class);
                intent7.putExtra("CONTACT_MODE", 2);
                // Adding SINGLE_TOP makes an existing top instance receive the intent through
                // onNewIntent rather than being recreated.
                intent7.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent7);
                break;
            case OperatorData.REDPACK_LIST:
                // The red-packet and turnip pages all open CommenActivity, which gets a different
                // pagetype extra for each and an empty Bundle under "Bundle".
                Intent intent8 = new Intent(mContext, CommenActivity.class);
                intent8.putExtra("pagetype", 6);
                Bundle b = new Bundle();
                intent8.putExtra("Bundle", b);
                mContext.startActivity(intent8);
                break;
            case OperatorData.REDPACK_MISSION:
                Intent intent9 = new Intent(mContext, CommenActivity.class);
                intent9.putExtra("pagetype", 8);
                Bundle b2 = new Bundle();
                intent9.putExtra("Bundle", b2);
                mContext.startActivity(intent9);
                break;
            case OperatorData.REDPACK_RECORD:
                Intent intent10 = new Intent(mContext, CommenActivity.class);
                intent10.putExtra("pagetype", 6);
                Bundle b3 = new Bundle();
                intent10.putExtra("Bundle", b3);
                mContext.startActivity(intent10);
                break;
            case OperatorData.TURNIP_MAINPAGE:
                Intent intent11 = new Intent(mContext, CommenActivity.class);
                intent11.putExtra("pagetype", 7);
                Bundle b4 = new Bundle();
                intent11.putExtra("Bundle", b4);
                mContext.startActivity(intent11);
                break;
            case OperatorData.WEBSITE:
                // The button parameter goes in as "channel", and the whole record travels as a
                // Serializable extra.
                Intent intent13 = new Intent(mContext, X5WebviewActivity.class);
                intent13.putExtra("channel", stringParam);
                intent13.putExtra("intent_data", data);
                intent13.putExtra("type", true);
                mContext.startActivity(intent13);
                break;
            case OperatorData.FEED_DETAIL:
                Intent intent14 = new Intent(mContext, FeedDetailActivity.class);
                // stringParam must be a decimal long. Otherwise parseLong throws, the catch
                // logs it, and nothing opens.
                intent14.putExtra("contentId", Long.parseLong(stringParam));
                mContext.startActivity(intent14);
                break;
            case OperatorData.SPACE_DETAIL:
                break;
            case OperatorData.ENTITY_DETAIL:
                Intent intent16 = new Intent(mContext, EntityDetailActivity.class);
                // tag_id comes from the record, while the entity id is parsed from the button
                // parameter under the same decimal-long rule as feed detail.
                intent16.putExtra("tag_id",data.tagId);
                intent16.putExtra("entity", Long.parseLong(stringParam));
                mContext.startActivity(intent16);
                break;
            case OperatorData.TOPIC_DETAIL:
                break;
            case OperatorData.SHARE_INVITE:
                FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
                chooseFragment.setShowCopy(false);
                chooseFragment.setShowReport(false);
                chooseFragment.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Title and description are read from preferences at the moment of the
                        // tap, with empty strings as defaults, and every target shares
                        // UserAccountInfo's shareUri.
                        final String shareTitle = AppPrefs.getInstance(JianjianApplication.getInstance()).get(
                                "redpack_share_title", "");
                        final String discription = AppPrefs.getInstance(JianjianApplication.getInstance()).get(
                                "redpack_share_discription", "");
                        // The clicked view is matched by identity against the fragment's three
                        // share views. Any other view shares nothing, but the sheet is still
                        // dismissed.
                        if (v == chooseFragment.getShareTOSenceActionView()) {
                            WxFriendShare.getWXFriendShare().share2Session(shareTitle, UserAccountInfo.getInstance().shareUri, null, discription, 0);
                        } else if (v == chooseFragment.getShareToTimelineActionView()) {
                            WxFriendShare.getWXFriendShare().share2Timeline(shareTitle, UserAccountInfo.getInstance().shareUri, null, 0);
                        } else if (v == chooseFragment.getShareToWeiboActionView()) {
                            WeiboShare.shareWebPage((BaseActivity) mContext, shareTitle, discription, UserAccountInfo.getInstance().shareUri);
                        }
                        // Unlike dismiss, dismissAllowingStateLoss does not throw if the activity
                        // state has already been saved.
                        chooseFragment.dismissAllowingStateLoss();
                    }
                });
                // mContext must be a BaseActivity; otherwise this cast throws, the catch logs it
                // and no sheet appears, so the Weibo cast in the listener is only reached with a
                // BaseActivity.
                chooseFragment.show(((BaseActivity) mContext).getSupportFragmentManager(), "");
                break;
        }
        } catch (Exception e){
            Log.w("ChoiceOperatorViewManager", "Operator action failed for type " + type, e);
        }
    }
}
