package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One feed item: a user's recommendation of an entity, with its photos, praises and comments.
 * fastjson fills it through the setters and the public fields, so their names are the JSON keys.
 * The server sends both id and contentId with the recommendation id: detail calls and praises use
 * contentId, the find and profile lists use id.
 */
public class Recommendation implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long contentId;
	private long userId;
	private User user;
	private long entityId;
	private String entityName;
	private long categoryId;
	private String description;
	private long updateTime;
	private int friendType;

	private ArrayList<RecPhoto> images = new ArrayList<RecPhoto>();
	private int praiseCount;
	private ArrayList<User> praises = new ArrayList<User>();
	private int commentCount;
	private ArrayList<Comment> comments = new ArrayList<Comment>();

	public Entity entity;

	/**
	 * 3 choice, 5 poll, 8 operation card, 100 favorite.
	 */
	public int contentType;
	/**
	 * 1 for a video post (played from videoUrl).
	 */
	public int mediaCode;
	public String videoUrl;
	/**
	 * Layout of the item in the choice feed, 0 or 1.
	 */
	public int showWay;

	public long tagId;
	public String tagName;

	public String title;
	public String mainTitle;
	public String subTitle;
	public String topic;
	public String name;
	public String itemTagStr;
	public String largeEntityImage;
	public ArrayList<String> imagesList;

	public boolean praised;

	public boolean favorite;
	public int favoriteCount;
	public ArrayList<User> favoriteUser;
	public int count;
	public int privateUserNum;
	/**
	 * Insert position of a favorite in the feed list.
	 */
	public int pos;

	/**
	 * Rating from 0 to 5.
	 */
	public int rating;
	public int rewardCount;
	public boolean rewarded;

	public boolean gotoMore;

	/**
	 * Comment typed but not sent yet, kept when the input dialog closes.
	 */
	public String reserveComment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContentId() {
		return contentId;
	}

	public void setContentId(long contentId) {
		this.contentId = contentId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public long getEntityId() {
		return entityId;
	}

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public ArrayList<RecPhoto> getImages() {
		return images;
	}

	public void setImages(ArrayList<RecPhoto> images) {
		this.images = images;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public ArrayList<User> getPraises() {
		return praises;
	}

	public void setPraises(ArrayList<User> praises) {
		this.praises = praises;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}
}
