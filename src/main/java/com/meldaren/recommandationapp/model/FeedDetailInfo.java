/*
 * Holds one feed's detail: its recommendation, source entity, interest counts and share URL.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class FeedDetailInfo implements Serializable {
	public Recommendation recommend;
	public Entity fromEntity;
	public int interestCount;
	public int interestFriendCount;
	public String shareUrl;
}
