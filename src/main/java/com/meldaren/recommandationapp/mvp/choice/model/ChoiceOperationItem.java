/*
 * Models a feed operation card with up to two buttons. Each button has a label, a numeric action
 * type and a string parameter. The legality checks decide which button types count as actionable.
 * getTypeName maps a type to a display label. operatorParamAction is the single entry point for a
 * tap: it logs an analytics event, picks the first legal button, and dispatches on its type to
 * open an activity or a share dialog. The type constants below are the only values the dispatch
 * switch handles. Any other value, including 11, matches no case and does nothing.
 */
package com.meldaren.recommandationapp.mvp.choice.model;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.operation.OperatorData;
import com.meldaren.recommandationapp.persistent.AppPrefs;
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
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

public class ChoiceOperationItem extends ChoiceItem {

    /**
     * Button labels. Only isButtonLegal and isViewLegal require them to be non-empty. The variants
     * that ignore the label, which are the ones used for dispatch, still receive them but never
     * read them.
     */
    public String btnOne;
    public String btnTwo;
    /**
     * Action codes compared against the constants below; 0 or any code outside 1..22 makes a
     * button illegal.
     */
    public int btnOneType;
    public int btnTwoType;
    /**
     * Parameter handed to the chosen action, for example a URL channel for WEBSITE or a numeric id
     * string for FEED_DETAIL and ENTITY_DETAIL.
     */
    public String btnOneParam;
    public String btnTwoParam;
    public String image;
    public String subtitle;
    /**
     * Slot index of the card, sent to analytics as "order".
     */
    public int position;

    public static final int PUBLISH_RECOM = 1;
    public static final int PUBLISH_PHOTO = 2;
    public static final int PUBLISH_TEXT = 3;
    public static final int PUBLISH_VOTE = 4;
    public static final int ADD_FRIEND = 5;
    public static final int NEARBY_FRIEND = 6;
    public static final int MOBILE_CONTACT = 7;
    public static final int WEIBO_CONTACT = 8;
    public static final int REDPACK_LIST = 9;
    public static final int REDPACK_MISSION = 10;
    /**
     * The codes skip 11, and the legality checks reject 11 explicitly.
     */
    public static final int REDPACK_RECORD = 12;
    /**
     * The legality checks reject this code, so a button of this type is never chosen for dispatch.
     */
    public static final int REDPCK_RANKING = 13;
    public static final int TURNIP_MAINPAGE = 14;
    public static final int WEBSITE = 15;
    public static final int FEED_DETAIL = 16;
    public static final int SPACE_DETAIL = 17;
    public static final int ENTITY_DETAIL = 18;
    public static final int TOPIC_DETAIL = 19;
    public static final int SHARE_INVITE = 20;
    public static final int SHARE_INVITE2 = 21;
    public static final int FIND_HUIWEI = 22;


    @Override
    public boolean isItemValidity(ChoiceItem data) {
        // Delegates to ChoiceItem, which returns false.
        return super.isItemValidity(data);
    }

    @Override
    public int getType() {
        // showWay 0 gives content type 1; every other value, including negatives, gives 2. This
        // overrides the fixed 3 of ChoiceItem.
        if (showWay == 0)
            contentType = 1;
        else
            contentType = 2;

        return contentType;
    }

    public boolean isButtonLegal(int btnType, String btnStr){
        // A button is legal when its type is in 1..22, is not 11 or 13, and it has a non-empty
        // label. For example, type 5 with label "x" is legal, type 5 with "" is not, and type 23
        // is never legal.
        boolean legal = (btnType >= 1 && btnType <= 22) && (btnType != 11) && !TextUtils.isEmpty(btnStr);
        if (btnType == 13){
            return false;
        }
        return legal;
    }


    /**
     * Same range and exclusions as isButtonLegal, but any label passes, including null or "". For
     * example, type 20 with a null label is legal here.
     */
    public boolean isButtonLegalIngoreBtnStr(int btnType, String btnStr){
        boolean legal = (btnType >= 1 && btnType <= 22) && (btnType != 11) ;
        if (btnType == 13){
            return false;
        }
        return legal;
    }
    public boolean isViewLegalIngoreBtnStr(){
        // True if at least one button is actionable when labels are ignored; this matches the
        // check operatorParamAction uses to pick a button.
        return isButtonLegalIngoreBtnStr(btnOneType, btnOne) || isButtonLegalIngoreBtnStr(btnTwoType, btnTwo);
    }
    /**
     * True if at least one button is actionable and also has a label to display.
     */
    public boolean isViewLegal(){
        return isButtonLegal(btnOneType, btnOne) || isButtonLegal(btnTwoType, btnTwo);
    }

    /**
     * Returns "" for 11, 22 and any code without a case. Both invite-share codes, 20 and 21, map
     * to the same label.
     */
    public static String getTypeName(int type) {
        String typeStr = "";
        switch (type) {
            case ChoiceOperationItem.PUBLISH_RECOM:
                typeStr = "发布-口碑推荐";
                break;
            case ChoiceOperationItem.PUBLISH_PHOTO:
                typeStr = "发布-图片";
                break;
            case ChoiceOperationItem.PUBLISH_TEXT:
                typeStr = "发布-文字";
                break;
            case ChoiceOperationItem.PUBLISH_VOTE:
                typeStr = "发布-投票";
                break;
            case ChoiceOperationItem.ADD_FRIEND:
                typeStr = "加好友";
                break;
            case ChoiceOperationItem.NEARBY_FRIEND:
                typeStr = "附近的人";
                break;
            case ChoiceOperationItem.MOBILE_CONTACT:
                typeStr = "手机联系人";
                break;
            case ChoiceOperationItem.WEIBO_CONTACT:
                typeStr = "微博联系人";
                break;
            case ChoiceOperationItem.REDPACK_LIST:
                typeStr = "红包首页";
                break;
            case ChoiceOperationItem.REDPACK_MISSION:
                typeStr = "红包任务";
                break;
            case ChoiceOperationItem.REDPACK_RECORD:
                typeStr = "红包记录";
                break;
            case ChoiceOperationItem.REDPCK_RANKING:
                typeStr = "红包排行榜";
                break;
            case ChoiceOperationItem.TURNIP_MAINPAGE:
                typeStr = "萝卜主页";
                break;
            case ChoiceOperationItem.WEBSITE:
                typeStr = "网页";
                break;
            case ChoiceOperationItem.FEED_DETAIL:
                typeStr = "Feed详情";
                break;
            case ChoiceOperationItem.SPACE_DETAIL:
                typeStr = "空间详情";
                break;
            case ChoiceOperationItem.ENTITY_DETAIL:
                typeStr = "实体详情";
                break;
            case ChoiceOperationItem.TOPIC_DETAIL:
                typeStr = "话题详情";
                break;
            case ChoiceOperationItem.SHARE_INVITE:
            case ChoiceOperationItem.SHARE_INVITE2:
                typeStr = "分享-邀请函";
                break;
        }
        return typeStr;
    }


    public static void operatorParamAction(final BaseActivity mContext, ChoiceOperationItem operateData, String channel) {
        //zhuge
        HashMap<String, Object> map = new HashMap<>();
        map.put("tabName", channel);
        map.put("order", operateData.position);
        // Logs button one's type when that button is legal or when button two is not; otherwise it
        // logs button two's type. For example, with types 11 and 5 it logs 5, and with types 0 and
        // 11 it logs 0. Button one wins whenever it is legal, which is the same rule used for
        // dispatch below.
        map.put("buttonType", OperatorData.getTypeName(
                operateData.isButtonLegalIngoreBtnStr(operateData.btnOneType, operateData.btnOne)
                        || !operateData.isButtonLegalIngoreBtnStr(operateData.btnTwoType, operateData.btnTwo)
                        ? operateData.btnOneType : operateData.btnTwoType));
        ZhugeSDK.getInstance().track(mContext, "首页运营位", map);

        // Type stays 0 when neither button is legal, so the switch matches no case and the tap
        // only produces the analytics event.
        int type = 0;
        String param = "";
        // Button one takes priority. Button two is used only when button one fails the check, and
        // its parameter travels with its type.
        if (operateData.isButtonLegalIngoreBtnStr(operateData.btnOneType, operateData.btnOne)) {
            type = operateData.btnOneType;
            param = operateData.btnOneParam;
        } else if (operateData.isButtonLegalIngoreBtnStr(operateData.btnTwoType, operateData.btnTwo)) {
            type = operateData.btnTwoType;
            param = operateData.btnTwoParam;
        }
        switch (type) {
            case ChoiceOperationItem.PUBLISH_RECOM:
                // Each action is wrapped in try/catch, so any failure while building or starting
                // the intent is swallowed and the tap has no visible effect.
                try {
                    Intent intent = new Intent(mContext, TagRecSearchActivity.class);
                    intent.putExtra("SEARCH_COME_FROM", 3);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.PUBLISH_PHOTO:
                try {
                    Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
                    // The photo picker is started with a limit of 9 images.
                    intent.putExtra("extra.max_count", 9);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.PUBLISH_TEXT:
                try {
                    Intent intent = new Intent(mContext, NewPublishActivity.class);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.PUBLISH_VOTE: //投票发布
                break;
            case ChoiceOperationItem.ADD_FRIEND:
                try {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AddFriendMainActivity.class);
                    // CLEAR_TOP reuses an existing instance lower in the task and closes the
                    // activities above it instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.NEARBY_FRIEND:
                try {
                    Intent intent = new Intent();
                    intent.setClass(mContext, NearFriendActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.MOBILE_CONTACT:
                try {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ContactsFriendActivity.class);
                    // Contacts mode 1 opens the phone address book.
                    intent.putExtra("CONTACT_MODE", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.WEIBO_CONTACT:
                try {
                    Intent intent = new Intent();
                    intent.putExtra("FROM", "新朋友");
                    intent.setClass(mContext, ContactsFriendActivity.class);
                    // Contacts mode 2 opens the same activity for Weibo contacts. SINGLE_TOP lets
                    // an instance that is already on top receive the intent instead of being
                    // recreated.
                    intent.putExtra("CONTACT_MODE", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.REDPACK_LIST://红包首页
                try {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    // CommenActivity picks its page from "pagetype"; the Bundle is sent empty.
                    // REDPACK_RECORD below sends the same page type 6.
                    it.putExtra("pagetype", 6);
                    Bundle bundle = new Bundle();
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.REDPACK_MISSION:
                try {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    it.putExtra("pagetype", 8);
                    Bundle bundle = new Bundle();
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.REDPACK_RECORD:
                try {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    it.putExtra("pagetype", 6);
                    Bundle bundle = new Bundle();
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.REDPCK_RANKING:
                break;
            case ChoiceOperationItem.TURNIP_MAINPAGE:
                try {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    it.putExtra("pagetype", 7);
                    Bundle bundle = new Bundle();
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.WEBSITE:
                try {
                    Intent webintent = new Intent(mContext, X5WebviewActivity.class);
                    // The web page receives the button parameter as "channel" and the whole item
                    // as "intent_data".
                    webintent.putExtra("channel", param);
                    webintent.putExtra("intent_data", operateData);
                    webintent.putExtra("type", true);
                    mContext.startActivity(webintent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.FEED_DETAIL:
                try { //Feed详情
                    Intent intent = new Intent(mContext, FeedDetailActivity.class);
                    // A null or non-numeric parameter makes parseLong throw. The catch below
                    // swallows it, so no detail page opens.
                    intent.putExtra("contentId", Long.parseLong(param));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.SPACE_DETAIL:
                break;
            case ChoiceOperationItem.ENTITY_DETAIL://实体详情
                try {
                    Intent intent = new Intent(mContext, EntityDetailActivity.class);
                    // Sends the item's own tagId together with the entity id parsed from the
                    // parameter; parsing fails in the same way as for FEED_DETAIL.
                    intent.putExtra("tag_id", operateData.tagId);
                    intent.putExtra("entity", Long.parseLong(param));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case ChoiceOperationItem.TOPIC_DETAIL:
                break;

            case ChoiceOperationItem.FIND_HUIWEI:
                break;
            case ChoiceOperationItem.SHARE_INVITE:
                try {
                    final FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
                    // The copy and report actions are hidden, so the dialog offers only the share
                    // targets.
                    chooseFragment.setShowCopy(false);
                    chooseFragment.setShowReport(false);
                    chooseFragment.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Title and description are read from preferences when the click
                            // happens, and default to "" if they were never stored.
                            String title = AppPrefs.getInstance(JianjianApplication.getInstance()).get("redpack_share_title", "");
                            String discription = AppPrefs.getInstance(JianjianApplication.getInstance()).get("redpack_share_discription", "");

                            // Identifies the clicked target by comparing view references. A click
                            // on any other view shares nothing but still closes the dialog.
                            if (v == chooseFragment.getShareTOSenceActionView()) {
                                WxFriendShare.getWXFriendShare().share2Session(title,
                                        UserAccountInfo.getInstance().shareUri,
                                        null,
                                        discription,
                                        0);
                            } else if (v == chooseFragment.getShareToTimelineActionView()) {
                                WxFriendShare.getWXFriendShare().share2Timeline(title,
                                        UserAccountInfo.getInstance().shareUri,
                                        null,
                                        0);
                            } else if (v == chooseFragment.getShareToWeiboActionView()) {
                                WeiboShare.shareWebPage(
                                        mContext,
                                        title,
                                        discription,
                                        UserAccountInfo.getInstance().shareUri);
                            }
                            // Uses dismissAllowingStateLoss so the dialog can close even after the
                            // activity's state has been saved.
                            chooseFragment.dismissAllowingStateLoss();
                        }
                    });
                    // getSupportFragmentManager is why this method requires a BaseActivity rather
                    // than a plain Context.
                    chooseFragment.show(mContext.getSupportFragmentManager(), "");
                } catch (Exception e) {
                }
                break;
        }
    }
}
