package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recommendation's detail as filled by hand from org.json ("data.recommend" of
 * recommend/feedDetail). The user and praise users arrive as JSON and are converted to User here.
 */
public class RecommendationDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long userId;
	private long categoryId;
	private long entityId;
	private long tagId;
	private long updateTime;
	private String entityName;
	private String description;
	private String categoryName;
	private int praiseCount;
	private int commentCount;
	private User user;
	private ArrayList<User> praiseUser = new ArrayList<User>();
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private ArrayList<RecPhoto> photos = new ArrayList<RecPhoto>();

	public Entity entity;
	public int rating;
	public String topic;
	public String tagName;

	public RecommendationDetail() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Sets the praise count ("praiseCount").
	 */
	public void setPhraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setUser(JSONObject user) {
		this.user = Utils.getUserFromJson(user);
	}

	/**
	 * Converts every object of the "praises" array to a User. A null array leaves the list empty.
	 */
	public void setPraiseUser(JSONArray praises) {
		praiseUser = new ArrayList<User>();
		if (praises == null) {
			return;
		}
		for (int i = 0; i < praises.length(); i++) {
			JSONObject obj = praises.optJSONObject(i);
			if (obj != null) {
				praiseUser.add(Utils.getUserFromJson(obj));
			}
		}
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public void setPhotos(ArrayList<RecPhoto> photos) {
		this.photos = photos;
	}
}
