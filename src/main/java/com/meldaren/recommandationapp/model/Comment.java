package com.meldaren.recommandationapp.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.meldaren.recommandationapp.util.Utils;

import java.io.Serializable;

/**
 * A comment on a recommendation, possibly a reply to another user. It is filled either by hand from
 * org.json (RecommendationDetailMessage) or by fastjson as part of a Recommendation; the org.json
 * setters are hidden from fastjson so it uses the User ones.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String content;
	private long updateTime;
	private User user;
	private User replyedUser;
	private long userId;
	private long ownerId;
	private long replyedUserId;

	public Comment() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@JSONField(deserialize = false)
	public void setUser(org.json.JSONObject user) {
		this.user = Utils.getUserFromJson(user);
	}

	public User getReplyedUser() {
		return replyedUser;
	}

	public void setReplyedUser(User replyedUser) {
		this.replyedUser = replyedUser;
	}

	@JSONField(deserialize = false)
	public void setReplyedUser(org.json.JSONObject replyedUser) {
		this.replyedUser = Utils.getUserFromJson(replyedUser);
	}

	/**
	 * The author's id: the "userId" key when present, else the id of the author object.
	 */
	public long getUserId() {
		if (userId == 0 && user != null) {
			return user.getId();
		}
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getReplyedUserId() {
		return replyedUserId;
	}

	public void setReplyedUserId(long replyedUserId) {
		this.replyedUserId = replyedUserId;
	}
}
