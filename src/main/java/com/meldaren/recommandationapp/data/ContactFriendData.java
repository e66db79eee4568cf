package com.meldaren.recommandationapp.data;

import java.io.Serializable;

/**
 * A phone contact or Weibo friend matched against registered users (contacts/list,
 * weibo/friendlist). fastjson fills it through the setters, so the property names are the JSON
 * keys. sortLetters is set locally from the pinyin of the shown name.
 */
public class ContactFriendData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String contactsName;
	private String weiboName;
	private String headImage;
	private String sortLetters;
	private int status;
	/**
	 * Follow state: 0 none, 1 following, 2 mutual (see Fan).
	 */
	private int noticeStatus;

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

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public void setWeiboName(String weiboName) {
		this.weiboName = weiboName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public void setNoticeStatus(int noticeStatus) {
		this.noticeStatus = noticeStatus;
	}
}
