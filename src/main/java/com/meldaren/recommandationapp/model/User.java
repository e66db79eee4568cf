package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.Observable;

/**
 * A user as the server sends it. fastjson fills it through the setters and the public fields, so
 * the property names are the JSON keys. It extends Observable because the signed-in account
 * (UserAccountInfo) is observed; the Observable state itself is not serialized.
 */
public class User extends Observable implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String headImage;
	private String headImageSmall;
	/**
	 * 1 male, 0 female, 2 unset.
	 */
	private int gender;
	private String signature;
	private String mituId;
	/**
	 * 0 for a normal user, 100 for a pinke.
	 */
	private int level;
	private String area;
	private String remark;
	private String sortLetters;
	private String weiboName;

	/**
	 * Follow state towards this user: 0 none, 1 following, 2 mutual (see Fan).
	 */
	public int noticeStatus;

	/**
	 * Link used when sharing this user's page.
	 */
	public String shareUri;

	public User() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getHeadImageSmall() {
		return headImageSmall;
	}

	public void setHeadImageSmall(String headImageSmall) {
		this.headImageSmall = headImageSmall;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getMituId() {
		return mituId;
	}

	public void setMituId(String mituId) {
		this.mituId = mituId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}
}
