/*
 * Holds a user's id, name, path and image URLs for the avatar adapter. Only bucketId, name, path
 * and url are written to a Parcel, so smallUrl and largeUrl come back null after unparcelling.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class UserIconBean implements Parcelable {

	
	/**
	 * Fields are read back in the order writeToParcel writes them. The constructor first sets url
	 * to "", and the fourth string then overwrites it.
	 */
	public static final Parcelable.Creator<UserIconBean> CREATOR = new Creator<UserIconBean>() {

		@Override
		public UserIconBean createFromParcel(Parcel source) {
			UserIconBean bean = new UserIconBean(source.readLong(),source.readString(),source.readString());
			bean.url = source.readString();
			return bean;
		}

		@Override
		public UserIconBean[] newArray(int size) {
			return new UserIconBean[size];
		}
	};
	
	/**
	 * UserIconAdapter treats this as the user id: a positive value enables the profile tap.
	 */
	public long bucketId;
	public String name;
	public String url;
	public String path;
	public String smallUrl;
	public String largeUrl;
	
	public UserIconBean(long bucketId, String name, String path) {
		this.bucketId = bucketId;
		this.name = name;
		this.path = path;
		// An empty url makes UserIconAdapter clear the image and use the white, stroked badge
		// style.
		this.url = "";
	}
	public UserIconBean(long bucketId, String name, String path,String smallUrl,String midUrl,String largeUrl) {
		this.bucketId = bucketId;
		this.name = name;
		this.path = path;
		// The mid-size URL becomes url, which is the image UserIconAdapter actually loads.
		this.url = midUrl;
		this.largeUrl = largeUrl;
		this.smallUrl = smallUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(bucketId);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(url);
	}
}
