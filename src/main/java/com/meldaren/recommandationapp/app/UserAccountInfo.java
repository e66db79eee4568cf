/*
 * Holds the logged-in user's account as a shared instance extending User. Most profile fields are
 * mirrored into AppPrefs; the friend list and the feed ids whose invite is hidden go into
 * CacheManager. The overriding setters write through to preferences. readAccoutUserInfoFromLocal
 * restores memory through the super setters, so nothing is written back. Login state comes from a
 * non-empty session token. The observer methods are forwarded to JianjianObserableCenter's general
 * channel instead of the inherited implementations.
 */
package com.meldaren.recommandationapp.app;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.JianjianApplication;

import java.util.ArrayList;
import java.util.Observer;

public class UserAccountInfo extends User {

	/**
	 * The shared instance; isDefaultImage reads the head image through it.
	 */
	private static UserAccountInfo curUserInfo = null;

	private String telePhoneNumber = ""; // 手机号码
	private String session = "";

	private ArrayList<User> friendList = new ArrayList<User>();
	private ArrayList<Long> feedNotShowInvite = new ArrayList<Long>();

	private int privateFavoriteCount; // 赞情我可见数量
	private String privateFavoriteImage = ""; // 赞情我可见图像
	private int publicFavoriteCount; // 赞情公开数量
	private String publicFavoriteImage = ""; // 赞情公开的图像

	/**
	 * Persisted under user_is_default_image. isDefaultImage also requires the small head image URL
	 * to contain "default".
	 */
	private boolean isDefaultImage;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static UserAccountInfo getInstance() {
		if (curUserInfo == null) {
			synchronized (UserAccountInfo.class) {
				curUserInfo = new UserAccountInfo();

			}
		}
		return curUserInfo;
	}

	public UserAccountInfo() {
		super();
	}

	/**
	 * Each overriding setter sets the field and then writes it to AppPrefs under a fixed key that
	 * readAccoutUserInfoFromLocal reads back.
	 */
	@Override
	public void setHeadImageSmall(String headImageSmall) {
		super.setHeadImageSmall(headImageSmall);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_headimagesmall", headImageSmall);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_name",
				name);
	}

	@Override
	public void setId(long id) {
		super.setId(id);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_id",
				id);
	}

	@Override
	public void setHeadImage(String headImage) {
		super.setHeadImage(headImage);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_headimage", headImage);
	}

	@Override
	public void setSignature(String signature) {
		super.setSignature(signature);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_signature", signature);
	}
	
	@Override
	public void setRemark(String remark) {
		super.setRemark(remark);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_remark", remark);
	}
	
	@Override
	public void setSortLetters(String sortLetters) {
		super.setSortLetters(sortLetters);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_sortletter", sortLetters);
	}

	@Override
	public void setMituId(String mituId) {
		super.setMituId(mituId);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_mituid",
				mituId);
	}

	public String getSession() {
		return session;
	}

	/**
	 * Stored under the key "token". isLogin treats an empty session as logged out, so
	 * setSession("") logs the user out.
	 */
	public void setSession(String session) {
		this.session = session;
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("token",
				session);
	}

	public String getTelePhoneNumber() {
		return telePhoneNumber;
	}

	public void setTelePhoneNumber(String telePhonenumber) {
		this.telePhoneNumber = telePhonenumber;
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_telephone", telePhonenumber);
	}

	@Override
	public void setGender(int gender) {
		super.setGender(gender);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_gender",
				gender);
	}
	
	@Override
	public void setLevel(int level) {
		super.setLevel(level);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_level",
				level);
	}
	
	@Override
	public void setWeiboName(String weiboName) {
		super.setWeiboName(weiboName);
		AppPrefs.getInstance(JianjianApplication.getInstance()).set("user_weibo_name",
				weiboName);
	}

	/**
	 * Restores state with these defaults when keys are missing: id 0, empty strings, gender 2,
	 * level 0, isDefaultImage true. Super setters are used so the values just read are not written
	 * back to AppPrefs.
	 */
	public void readAccoutUserInfoFromLocal() {
		friendList = CacheManager
				.loadFriendCache(JianjianApplication.getInstance());
		
		// Loads the hidden-invite feed ids from the cache.
		feedNotShowInvite = getFeedNotShowList();
		
		session = AppPrefs.getInstance(JianjianApplication.getInstance()).get(
				"token", "");
		telePhoneNumber = AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_telephone", "");
		isDefaultImage = AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_is_default_image", true);
		super.setId(AppPrefs.getInstance(JianjianApplication.getInstance()).get(
				"user_id", 0L));
		super.setHeadImage(AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_headimage", ""));
		super.setHeadImageSmall(AppPrefs.getInstance(
				JianjianApplication.getInstance()).get("user_headimagesmall", ""));
		super.setName(AppPrefs.getInstance(JianjianApplication.getInstance()).get(
				"user_name", ""));
		super.setSignature(AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_signature", ""));
		super.setMituId(AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_mituid", ""));
		super.setRemark(AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_remark", ""));
		super.setSortLetters(AppPrefs.getInstance(JianjianApplication.getInstance())
				.get("user_sortletter", ""));
		super.setGender(AppPrefs.getInstance(JianjianApplication.getInstance()).get("user_gender",2));
		super.setWeiboName(AppPrefs.getInstance(JianjianApplication.getInstance()).get("user_weibo_name",""));
		super.setLevel(AppPrefs.getInstance(JianjianApplication.getInstance()).get("user_level",0));
	}

	/**
	 * 初始化好友数据
	 * 
	 * @param friendList
	 */
	public void initFriendList(ArrayList<User> friendList) {
		// The new content is copied into the existing list, so callers holding the list from
		// getFriendFromlist see it. The argument list is what gets saved to cache_friends.
		if (this.friendList == null) {
			this.friendList = new ArrayList<User>();
		} else {
			this.friendList.clear();
		}
		this.friendList.addAll(friendList);
		CacheManager.saveCache(JianjianApplication.getInstance(),
				"cache_friends", friendList);
	}

	/**
	 * Removes entries whose id matches and then saves the list to cache_friends. A null list saves
	 * nothing.
	 */
	public void delFriendFromlist(long friendid) {
		if (friendList != null) {
			for (int j = 0; j < friendList.size(); j++) {
				if (friendList.get(j).getId() == friendid) {
					friendList.remove(j);
				}
			}
			CacheManager.saveCache(JianjianApplication.getInstance(),
					"cache_friends", friendList);
		}

	}

	/**
	 * Returns the live list, not a copy, so a caller's change alters account state without
	 * updating the cache.
	 */
	public ArrayList<User> getFriendFromlist() {
		return friendList == null ? null : friendList;
	}

	/**
	 * For example, with the flag true and a small image URL ending in default_avatar.png this
	 * returns true; with a custom URL it returns false.
	 */
	public boolean isDefaultImage() {
		return isDefaultImage
				&& curUserInfo.getHeadImageSmall().contains("default");
	}

	public void setIsDefaultImage(boolean isDefaultImage) {
		this.isDefaultImage = isDefaultImage;
		AppPrefs.getInstance(JianjianApplication.getInstance()).set(
				"user_is_default_image", isDefaultImage);
	}

	@Override
	public String toString() {
		// The text is built from the shared instance's values, not from this object's fields, and
		// it includes the session token.
		return "" + "Account Info:" + "User id:"
				+ UserAccountInfo.getInstance().getId() + "\n" + "User name:"
				+ UserAccountInfo.getInstance().getName() + "\n"
				+ "User telePhone:"
				+ UserAccountInfo.getInstance().getTelePhoneNumber() + "\n"
				+ "User session:" + UserAccountInfo.getInstance().getSession()
				+ "\n" + "User headImage:"
				+ UserAccountInfo.getInstance().getHeadImage() + "\n"
				+ "User headImageSmall:"
				+ UserAccountInfo.getInstance().getHeadImageSmall() + "\n"
				+ "User signaltrue:"
				+ UserAccountInfo.getInstance().getSignature() + "\n"
				+ "User mituid:" + UserAccountInfo.getInstance().getMituId()
				+ "\n" + "User remark:"
				+ UserAccountInfo.getInstance().getRemark() + "\n"
				+ "User sortletter:"
				+ UserAccountInfo.getInstance().getSortLetters() + "\n"
				+ "User level:"
				+ UserAccountInfo.getInstance().getLevel() + "\n";

	}

	/**
	 * Returns null both when no friend has this id and when the friend's remark is empty, so
	 * callers treat null as no remark.
	 */
	public String getFriendRemark(int id) {
		if (friendList != null) {
			for (int i = 0; i < friendList.size(); i++) {
				if (id == friendList.get(i).getId()) {
					return TextUtils.isEmpty(friendList.get(i).getRemark()) ? null
							: friendList.get(i).getRemark();
				}
			}
		}
		return null;
	}

	/**
	 * Updates every matching friend in memory, then rewrites cache_friends.
	 */
	public void setFriendRemark(int id, String remark) {
		if (friendList != null) {
			for (int i = 0; i < friendList.size(); i++) {
				if (id == friendList.get(i).getId()) {
					friendList.get(i).setRemark(remark);
				}
			}
			CacheManager.saveCache(JianjianApplication.getInstance(),
					"cache_friends", friendList);
		}
	}

	/**
	 * Id, session, weibo name and level go through the overriding setters and are written to
	 * AppPrefs. The other fields are cleared only in memory, so their stored keys keep their
	 * values. The feed and friend caches are saved as empty lists.
	 */
	public void clearUserAccountData() {
		setId(0L);
		super.setName("");
		super.setHeadImage("");
		super.setHeadImageSmall("");
		super.setSortLetters("");
		super.setSignature("");
		super.setRemark("");
		super.setMituId("");
		// Gender 2 matches the default used by readAccoutUserInfoFromLocal.
		super.setGender(2);
		telePhoneNumber = "";
		setSession("");
		setWeiboName("");
		setLevel(0);
		clearFeedNotShowList();
		initFriendList(new ArrayList<User>());
	}
	
	/**
	 * Appends even when the id is already present. Each add rewrites the whole list to
	 * feed_show_invite.
	 */
	public void addFeedNotShowList(long feedId){
		if(feedNotShowInvite == null){
			feedNotShowInvite = new ArrayList<Long>();
		}
		
		feedNotShowInvite.add(feedId);
		CacheManager.saveCache(JianjianApplication.getInstance(),
				"feed_show_invite", feedNotShowInvite);
	}
	
	/**
	 * Replaces the in-memory list with the cached one on every call.
	 */
	public ArrayList<Long> getFeedNotShowList(){
		feedNotShowInvite = (ArrayList<Long>)CacheManager.loadCache(JianjianApplication.getInstance(),
				"feed_show_invite",true);
		
		return feedNotShowInvite;
	}
	
	/**
	 * Always saves an empty list to feed_show_invite.
	 */
	public void clearFeedNotShowList(){
		feedNotShowInvite = null;
		if(feedNotShowInvite == null){
			feedNotShowInvite = new ArrayList<Long>();
		}
		CacheManager.saveCache(JianjianApplication.getInstance(),
				"feed_show_invite", feedNotShowInvite);
	}
	
	/**
	 * A null or empty list shows every invite. For example, with the list [42], feed 42 returns
	 * false and feed 7 returns true.
	 */
	public boolean isShowInvite(long feedId){
		if(feedNotShowInvite == null || feedNotShowInvite.size() == 0)
			return true;
		
		for(int i=0;i<feedNotShowInvite.size();i++){
			// The Long element is unboxed, so this compares values, not references.
			if(feedNotShowInvite.get(i) == feedId)
				return false;
		}
		
		return true;
	}
	
	/* Observer handling is delegated to JianjianObserableCenter */
	@Override
	public void setChanged() {
		// Marks only the center's general channel of type -1.
		JianjianObserableCenter.getInstance().setChanged();
	}

	/**
	 * data must be an Intent, since it is cast before use. The log reads its DATA_CHANGE_TYPE
	 * extra, defaulting to 0.
	 */
	@Override
	public void notifyObservers(Object data) {
		JianjianObserableCenter.getInstance().notifyObservers((Intent) data);

		Log.d("testnotifyObservers", "type:"
				+ ((Intent) data).getIntExtra(JianjianObserver.DATA_CHANGE_TYPE, 0));

	}

	/**
	 * The observer must be a JianjianObserver; it is removed from every channel of the center.
	 */
	@Override
	public synchronized void deleteObserver(Observer observer) {
		JianjianObserableCenter.getInstance().deleteObserver(
				(JianjianObserver) observer);
	}

	/**
	 * The favorite counts and images are kept only in memory and are not written to AppPrefs.
	 */
	public int getPublicFavoriteCount() {
		return publicFavoriteCount;
	}

	public void setPublicFavoriteCount(int favoriteCount) {
		this.publicFavoriteCount = favoriteCount;
	}

	public int getPrivateFavoriteCount() {
		return privateFavoriteCount;
	}

	public void setPrivateFavoriteCount(int byFavoriteCount) {
		this.privateFavoriteCount = byFavoriteCount;
	}
	

	public String getPrivateFavoriteImage() {
		return privateFavoriteImage;
	}

	public void setPrivateFavoriteImage(String byFavoriteImage) {
		this.privateFavoriteImage = byFavoriteImage;
	}

	public String getPublicFavoriteImage() {
		return publicFavoriteImage;
	}

	public void setPublicFavoriteImage(String favoriteImage) {
		this.publicFavoriteImage = favoriteImage;
	}
	
	/**
	 * 是否是登陆态
	 * 
	 * @return 是否登陆
	 */
	public static boolean isLogin() {
		// Logged in means the session token is non-empty; it is read from memory, not from
		// AppPrefs.
		return !TextUtils.isEmpty(getInstance().getSession());
	}
	
	/**
	 * 是否是自己
	 * 
	 * @return
	 */
	public boolean isMyInfo(long userId) {
		// Compares against the in-memory id. After clearUserAccountData the id is 0, so
		// isMyInfo(0) then returns true.
		return super.getId() == userId;
	}
}
