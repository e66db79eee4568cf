package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

import java.util.ArrayList;

/**
 * The users of friend/list, in reply order.
 */
public class FriendListData {

	private ArrayList<User> userList;

	public FriendListData() {
	}

	public void setUserList(ArrayList<User> userList) {
		this.userList = userList;
	}

	public ArrayList<User> getUserList() {
		return userList;
	}
}
