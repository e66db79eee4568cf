package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

/**
 * Result of friend/search: the user found and the friend type ("friendType").
 */
public class FriendSearchData {

	private User user;
	private int type;

	public FriendSearchData() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
