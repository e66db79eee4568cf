/*
 * Serializable detail bundle for one entity: its counts, images, favourite flag, playlists and
 * third-party info.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedDetailData implements Serializable
{

	public Entity entity;

	/**
	 * 推荐数量
	 */
	public int recommendCount;

	/**
	 * 好友推荐数量
	 */
	public int friendRecommendCount;

	/**
	 * Lists may be null when unset, so readers should check before iterating.
	 */
	public ArrayList<RecPhoto> imageList;

	public boolean isFavorite;

	public ArrayList<PlaylistData> playList;

	public ArrayList<EntityThirdPartyInfo> thirdPartyInfo;

	/**
	 * 是否还有更多图片
	 */
	public boolean hasMoreImage;
}
