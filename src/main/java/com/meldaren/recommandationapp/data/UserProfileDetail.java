package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

/**
 * The signed-in user's editable profile (data.detail of the profile detail request). Name, mituId,
 * head image, gender, area and signature come from User; fastjson fills the rest through the
 * setters and the public field.
 */
public class UserProfileDetail extends User {

	private static final long serialVersionUID = 1L;

	/**
	 * Birth month as "yyyy-MM".
	 */
	public String birth;

	private String phoneNumber;
	private String weiBoName;
	private String weiXinNickName;
	private boolean weiXinBinded;
	private boolean hasPassword;

	public UserProfileDetail() {
		super();
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getWeiBoName() {
		return weiBoName;
	}

	public void setWeiBoName(String weiBoName) {
		this.weiBoName = weiBoName;
	}

	public String getWeiXinNickName() {
		return weiXinNickName;
	}

	public void setWeiXinNickName(String weiXinNickName) {
		this.weiXinNickName = weiXinNickName;
	}

	public boolean isWeiXinBinded() {
		return weiXinBinded;
	}

	public void setWeiXinBinded(boolean weiXinBinded) {
		this.weiXinBinded = weiXinBinded;
	}

	public boolean isHasPassword() {
		return hasPassword;
	}

	public void setHasPassword(boolean hasPassword) {
		this.hasPassword = hasPassword;
	}
}
