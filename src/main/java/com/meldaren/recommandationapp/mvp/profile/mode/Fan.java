/*
 * Follower or fan row: a User plus three follow-state codes, 0, 1 and 2, each paired with its
 * button label, and accessors for the noticeStatus field it inherits from User.
 */
package com.meldaren.recommandationapp.mvp.profile.mode;

import com.meldaren.recommandationapp.model.User;

/**
 * 扩展信息，关注者和粉丝使用
 *
 */
public class Fan extends User {

    public static int NOTNOTICE = 0;
    public static int NOTICE_SIGNAL = 1;
    public static int NOTICE_EACH = 2;
    public static String  NOTNOTICE_STR = "关注";
    public static String  NOTICE_SIGNAL_STR = "已关注";
    public static String  NOTICE_EACH_STR = "相互关注";

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }
}
