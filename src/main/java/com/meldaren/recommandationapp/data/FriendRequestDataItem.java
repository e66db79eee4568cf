package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;

/**
 * One entry of the "new friends" list (personal/recommendUser). fastjson fills it through the
 * setters, so the property names are the JSON keys.
 */
public class FriendRequestDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long friendId;
	/**
	 * Follow state towards the user: Fan.NOTNOTICE, NOTICE_SIGNAL or NOTICE_EACH.
	 */
	private int requestStatus;
	private User user;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(int requestStatus) {
		this.requestStatus = requestStatus;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
