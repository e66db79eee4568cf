/*
 * Serializable set of counters and flags, plus the MainPopData and RedPackNotifyInfo objects, sent
 * together.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.MainPopData;
import com.meldaren.recommandationapp.model.RedPackNotifyInfo;

import java.io.Serializable;

public class FriendMessageUnreadCount implements Serializable {
	public int newRecommendUserNum; //推荐新用户数
	public int newFriendCount;
	public boolean hasNewFeed;
	public int notifyCount;
	public int newFansNum;
	public MainPopData integralNotify;
    public RedPackNotifyInfo redPackNotify;
}
