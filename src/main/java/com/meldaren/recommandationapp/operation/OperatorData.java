/*
 * Describes one operation slot: an image, a subtitle and up to two buttons, each with a label, an
 * action code and a parameter, plus a position for ordering. The int constants are the action
 * codes that ChoiceOperatorViewManager switches on and that getTypeName turns into analytics
 * labels. The legality checks accept codes from 1 to 22 except 11 and 13, with or without
 * requiring a label, and the view-level checks pass when either button does.
 */
package com.meldaren.recommandationapp.operation;

import android.text.TextUtils;

import com.meldaren.recommandationapp.model.Recommendation;

import java.io.Serializable;

/**
 * Serializable lets ChoiceOperatorViewManager put the whole record into an Intent extra when it
 * opens a web page.
 */
public class OperatorData extends Recommendation implements Serializable, Comparable<OperatorData> {
    public static final int PUBLISH_RECOM = 1;//发布推荐
    /**
     * Codes count up from PUBLISH_RECOM = 1, so PUBLISH_PHOTO is 2 and ADD_FRIEND is 5.
     */
    public static final int PUBLISH_PHOTO = PUBLISH_RECOM + 1;//发布图片
    public static final int PUBLISH_TEXT = PUBLISH_RECOM + 2;//发布文字
    public static final int PUBLISH_VOTE = PUBLISH_RECOM + 3;//发布投票
    public static final int ADD_FRIEND = PUBLISH_RECOM + 4;//加好友
    public static final int NEARBY_FRIEND = PUBLISH_RECOM + 5;//附近的人
    public static final int MOBILE_CONTACT = PUBLISH_RECOM + 6;//手机联系人
    public static final int WEIBO_CONTACT = PUBLISH_RECOM + 7;//微博联系人
    public static final int REDPACK_LIST = PUBLISH_RECOM + 8;//红包首页
    public static final int REDPACK_MISSION = PUBLISH_RECOM + 9;//红包任务
    /**
     * REDPACK_RECORD is 1 + 11 = 12, so no constant has the value 11. REDPCK_RANKING is 13, and
     * the legality checks reject both 11 and 13.
     */
    public static final int REDPACK_RECORD = PUBLISH_RECOM + 11;//红包记录
    public static final int REDPCK_RANKING = PUBLISH_RECOM + 12;//红包排行榜
    public static final int TURNIP_MAINPAGE = PUBLISH_RECOM + 13;//萝卜主页
    public static final int WEBSITE = PUBLISH_RECOM + 14;//网页
    public static final int FEED_DETAIL = PUBLISH_RECOM + 15;//feed详情
    public static final int SPACE_DETAIL = PUBLISH_RECOM + 16;//空间详情
    public static final int ENTITY_DETAIL = PUBLISH_RECOM + 17;//实体详情
    public static final int TOPIC_DETAIL = PUBLISH_RECOM + 18;//话题详情
    /**
     * SHARE_INVITE is 20 and SHARE_INVITE2 is 21, and getTypeName gives both the same label.
     */
    public static final int SHARE_INVITE = PUBLISH_RECOM + 19;//分享邀请函
    public static final int SHARE_INVITE2 = PUBLISH_RECOM + 20;//分享邀请函
    /**
     * FIND_HUIWEI is 21 + 1 = 22, the highest code the legality checks accept.
     */
    public static final int FIND_HUIWEI = SHARE_INVITE2 + 1;

    public String image;//配图地址
    public String subtitle;//副标题
    public int type;//运营数据的类型

    public String btnOne;//按钮一
    public int btnOneType;//按钮一的运营位类型
    public String btnOneParam;//按钮一带的跳转参数

    public String btnTwo;//按钮二
    public int btnTwoType;//按钮二的运营位类型
    public String btnTwoParam;//按钮二带的跳转参数

    /**
     * This is the sort key used by compareTo. It is separate from the manager's postion field,
     * which is only reported to analytics.
     */
    public int position;//在运营数据列表中的位置

    /**
     * 按钮类型有效且按钮文字非空时返回 true
     */
    public boolean isButtonLegal(int buttonType, String buttonText){
        // Example: type 12 with any non-empty label passes, while type 12 with a null or empty
        // label fails, as do type 13 and type 0.
        return buttonType >= 1 && buttonType <= 22 && buttonType != 11 && !TextUtils.isEmpty(buttonText) && buttonType != 13;
    }

    /**
     * buttonText is accepted but not read, so the result depends on the type alone. The manager
     * uses this check to pick the tap action.
     */
    public boolean isButtonLegalIngoreBtnStr(int buttonType, String buttonText){
        return buttonType >= 1 && buttonType <= 22 && buttonType != 11 && buttonType != 13;
    }

    /**
     * 任一按钮类型有效时返回 true（不检查按钮文字）
     */
    public boolean isViewLegalIngoreBtnStr() {
        return isButtonLegalIngoreBtnStr(btnOneType,btnOne) || isButtonLegalIngoreBtnStr(btnTwoType,btnTwo);
    }

    /**
     * This also requires a non-empty label, so a record whose only valid button has no label
     * passes isViewLegalIngoreBtnStr but fails here.
     */
    public boolean isViewLegal(){
        return isButtonLegal(btnOneType, btnOne) || isButtonLegal(btnTwoType, btnTwo);
    }

    /**
     * 按 position 升序比较
     */
    @Override
    public int compareTo(OperatorData another) {
        // Comparing instead of subtracting keeps the result to -1, 0 or 1 and avoids int overflow
        // for extreme positions.
        int ret = 0;
        if (position < another.position) {
            ret = -1;
        } else if (position == another.position) {
            return 0;
        } else if (position > another.position) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Codes with no case, including 11, FIND_HUIWEI (22) and anything outside 1 to 22, leave ret
     * as the empty string.
     */
    public static String getTypeName(int type){
        String ret = "";
        switch (type) {
            case OperatorData.PUBLISH_RECOM:
                ret = "发布-口碑推荐";
                break;
            case OperatorData.PUBLISH_PHOTO:
                ret = "发布-图片";
                break;
            case OperatorData.PUBLISH_TEXT:
                ret = "发布-文字";
                break;
            case OperatorData.PUBLISH_VOTE:
                ret = "发布-投票";
                break;
            case OperatorData.ADD_FRIEND:
                ret = "加好友";
                break;
            case OperatorData.NEARBY_FRIEND:
                ret = "附近的人";
                break;
            case OperatorData.MOBILE_CONTACT:
                ret = "手机联系人";
                break;
            case OperatorData.WEIBO_CONTACT:
                ret = "微博联系人";
                break;
            case OperatorData.REDPACK_LIST:
                ret = "红包首页";
                break;
            case OperatorData.REDPACK_MISSION:
                ret = "红包任务";
                break;
            case OperatorData.REDPACK_RECORD:
                ret = "红包记录";
                break;
            case OperatorData.REDPCK_RANKING:
                ret = "红包排行榜";
                break;
            case OperatorData.TURNIP_MAINPAGE:
                ret = "萝卜主页";
                break;
            case OperatorData.WEBSITE:
                ret = "网页";
                break;
            case OperatorData.FEED_DETAIL:
                ret = "Feed详情";
                break;
            case OperatorData.SPACE_DETAIL:
                ret = "空间详情";
                break;
            case OperatorData.ENTITY_DETAIL:
                ret = "实体详情";
                break;
            case OperatorData.TOPIC_DETAIL:
                ret = "话题详情";
                break;
            case OperatorData.SHARE_INVITE:
                ret = "分享-邀请函";
                break;
            case OperatorData.SHARE_INVITE2:
                ret = "分享-邀请函";
                break;
        }
        return ret;
    }
}
