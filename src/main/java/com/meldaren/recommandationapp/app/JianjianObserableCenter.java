/*
 * Keeps one registry of typed JianjianObservable channels, each identified by an int type, and
 * routes registration, change marking and notification to the channel whose type matches. A caller
 * marks a channel with setChanged and then calls notifyObservers with an Intent;
 * java.util.Observable delivers only when the channel is marked changed. Each JianjianObserver
 * records its subscribed types in observerTypeList, which the add and delete methods keep in step
 * with the channels. The overloads without a type act on a general channel of type -1.
 * clearUnreadMessageNotification resets unread counters in AppPrefs and pushes the new counts
 * through the message channel.
 */
package com.meldaren.recommandationapp.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldaren.recommandationapp.persistent.AppPrefs;

import java.util.Vector;

public class JianjianObserableCenter {

	/**
	 * Holds the twelve channels built in the constructor. Lookups scan it in insertion order and
	 * match on type.
	 */
	@SuppressWarnings("rawtypes")
	private Vector<JianjianObservable> observables;

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static JianjianObserableCenter obserableCenter = null;

	public static final int USER_FRIENDLIST_DATA = 2;

	public static final int USER_MESSAGE_DATA = 4;

	public static final int USER_AFTER_PUBLISHED_REFRESH = 5;

	public static final int USER_WEIBO_STATUS = 7;

	public static final int USER_FAVORITELIST_DATA = 9;

	public static final int USER_REDPACK_DATA = 10;

	public static final int USER_MITU_COPPER_STATUS = 14;

	public static final int USER_DYNAMICUPDATE_STATUS = 12;

	public static final int USER_PROFILE_INFO_REFRESH = 15;

	public static final int USER_PROFILE_EDIT_COLUMN = 16;

	public static final int USER_PROFILE_DELETE_COLUMN = 17;

	private JianjianObservable UserCommenData = null;

	private JianjianObservable UserFriendData = null;

	private JianjianObservable UserMessageData = null;

	private JianjianObservable UserPublishedData = null;

	private JianjianObservable UserWeiboStatusData = null;

	private JianjianObservable UserFavoriteListData = null;

	private JianjianObservable UserRedPackData = null;

	private JianjianObservable UserMituCopperData = null;

	private JianjianObservable UserFriendStatusData = null;

	private JianjianObservable UserProfileInfoData = null;

	private JianjianObservable UserColumn = null;

	private JianjianObservable UserColumnDelete = null;

	/**
	 * Returns the first channel whose type equals observerType, or null when none does, for
	 * example for type 3.
	 */
	public JianjianObservable getObservable(int observerType) {
		for (int i = 0; i < observables.size(); i++) {
			if (observables.get(i).getObservableType() == observerType)
				return observables.get(i);
		}
		return null;
	}

	/**
	 * The types passed here match the public constants, plus -1 for the general channel. A type
	 * not built here cannot be registered, marked or notified.
	 */
	private JianjianObserableCenter() {
		observables = new Vector<JianjianObservable>();
		UserCommenData = new JianjianObservable(-1);
		UserFriendData = new JianjianObservable(2);
		UserMessageData = new JianjianObservable(4);
		UserPublishedData = new JianjianObservable(5);
		UserWeiboStatusData = new JianjianObservable(7);
		UserFavoriteListData = new JianjianObservable(9);
		UserRedPackData = new JianjianObservable(10);
		UserFriendStatusData = new JianjianObservable(12);
		UserMituCopperData = new JianjianObservable(14);
		UserProfileInfoData = new JianjianObservable(15);
		UserColumn = new JianjianObservable(16);
		UserColumnDelete = new JianjianObservable(17);
		observables.add(UserCommenData);
		observables.add(UserFriendData);
		observables.add(UserMessageData);
		observables.add(UserPublishedData);
		observables.add(UserWeiboStatusData);
		observables.add(UserFavoriteListData);
		observables.add(UserRedPackData);
		observables.add(UserFriendStatusData);
		observables.add(UserMituCopperData);
		observables.add(UserProfileInfoData);
		observables.add(UserColumn);
		observables.add(UserColumnDelete);
	}

	public static JianjianObserableCenter getInstance() {
		if (obserableCenter == null) {
			obserableCenter = new JianjianObserableCenter();
		}
		return obserableCenter;
	}

	/**
	 * Registers only when a channel of that type exists and the observer does not yet list the
	 * type, so a repeated call with the same type adds it once. An unknown type is ignored without
	 * error.
	 */
	public void addObserver(JianjianObserver observer, int type) {

		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		for (int i = 0; i < observables.size(); i++) {
			JianjianObservable ob = observables.get(i);
			if (type == ob.getObservableType()
					&& !observer.observerTypeList.contains(type)) {
				ob.addObserver(observer);
				observer.observerTypeList.add(type);
			}
		}

	}

	/**
	 * There is no duplicate check here, so two calls append -1 to observerTypeList twice.
	 * Observable.addObserver itself adds the same observer only once.
	 */
	public void addObserver(JianjianObserver observer) {

		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		observer.observerTypeList.add(-1);
		UserCommenData.addObserver(observer);
	}

	/**
	 * Detaches the observer from the channel of this type and drops that type from its
	 * observerTypeList.
	 */
	public void deleteObserver(JianjianObserver observer, int type) {

		if (observer == null) {
			throw new NullPointerException("observer == null");
		}
		for (int i = 0; i < observables.size(); i++) {
			JianjianObservable ob = observables.get(i);
			if (type == ob.getObservableType()) {
				ob.deleteObserver(observer);
				for (int j = 0; j < observer.observerTypeList.size(); j++) {
					if (observer.observerTypeList.get(j) == type) {
						observer.observerTypeList.remove(j);
					}
				}
			}
		}
	}

	/**
	 * Detaches the observer from every channel, including the general one, and empties its type
	 * list.
	 */
	public void deleteObserver(JianjianObserver observer) {
		for (int i = 0; i < observables.size(); i++) {
			JianjianObservable ob = observables.get(i);
			ob.deleteObserver(observer);
			observer.observerTypeList.clear();
		}
	}

	/**
	 * Marks only the general channel of type -1.
	 */
	public void setChanged() {
		UserCommenData.setChanged();
	}

	/**
	 * A dataType with no matching channel marks nothing.
	 */
	public void setChanged(int dataType) {
		for (int i = 0; i < observables.size(); i++) {
			JianjianObservable ob = observables.get(i);
			if (dataType == ob.getObservableType()) {
				ob.setChanged();
			}
		}
	}

	/**
	 * The Intent becomes the update argument. Observable calls observers only if the channel was
	 * marked, and clears the mark afterwards, so each notify needs a fresh setChanged.
	 */
	public void notifyObservers(int type, Intent intent) {

		for (int i = 0; i < observables.size(); i++) {
			JianjianObservable ob = observables.get(i);
			if (type == ob.getObservableType()) {
				ob.notifyObservers(intent);
			}
		}
		Log.d("testobserver", "type:" + type);
	}

	public void notifyObservers(Intent intent) {
		UserCommenData.notifyObservers(intent);
	}

	/**
	 * Resets the unread message or friend counters and notifies the
	 * message observers.
	 * 
	 * @param mContext
	 *            context used to reach the preferences
	 * @param isMsg
	 *            true to clear messages, false to clear friend requests
	 */
	public static void clearUnreadMessageNotification(Context mContext,
			boolean isMsg) {
		// Only one of the two counters is cleared per call, but the Intent carries both current
		// counts. For example, isMsg true with 3 friend requests pending sends new_message 0 and
		// new_friend_count 3.
		if (isMsg) {
			AppPrefs.getInstance(mContext).setUnreadMsgCount(0);
			AppPrefs.getInstance(mContext).setUnreadMessageImage("");
		}
		if (!isMsg) {
			AppPrefs.getInstance(mContext).setUnreadFriendMsgCount(0);
			AppPrefs.getInstance(mContext).setUnreadFriendIMG("");
		}

		Intent intent = new Intent();
		intent.putExtra("new_message",
				AppPrefs.getInstance(mContext).getUnreadMsgCount());
		intent.putExtra("new_friend_count",
				AppPrefs.getInstance(mContext).getUnreadFriendMsgCount());
		// The mark has to come before the notify, or the message observers would not be called.
		getInstance().setChanged(JianjianObserableCenter.USER_MESSAGE_DATA);
		getInstance().notifyObservers(JianjianObserableCenter.USER_MESSAGE_DATA,
				intent);
	}
}
