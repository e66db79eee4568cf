/*
 * Loads one recommendation's feed detail through "recommend/feedDetail" with versionCode 3. The
 * string overload is the fastjson path: after the errCode check it binds the whole data object to
 * FeedDetailInfo. The org.json overload instead walks data.recommend field by field into a
 * RecommendationDetail. It builds the comment list through translate and the photo list from the
 * images array.
 */
package com.meldaren.recommandationapp.service.recommend;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meldaren.recommandationapp.data.RecommendationDetail;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.FeedDetailInfo;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendationDetailMessage extends JsonNetTaskMessage<FeedDetailInfo> {

	private Entity fromEntity;
	private int interestFriendCount;

	public RecommendationDetailMessage(NetTaskMessage.HTTP_TYPE type) {
		super(type);
		setRequestAction("recommend/feedDetail");
		setParam("versionCode", 3);
	}

	@Override
	public FeedDetailInfo parseNetTaskResponse(String result)
			throws JianjianJSONException {
		JSONObject jobj = JSONObject.parseObject(result);
		String errCode = jobj.getString("errCode");
		// Only a present errCode other than "0" fails. For example, "1" throws with error 1 and
		// the reply's errMsg.
		if (!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode, "0")) {
			JianjianJSONException e = new JianjianJSONException();
			e.error = Integer.parseInt(errCode);
			e.message = jobj.getString("errMsg");
			throw e;
		}
		
		// 解析
		String hisData = jobj.getString("data");
		FeedDetailInfo ret = JSON.parseObject(hisData, FeedDetailInfo.class);
		return ret;
	}

	@Override
	protected FeedDetailInfo parseNetTaskResponse(org.json.JSONObject obj)
			throws JSONException {
		RecommendationDetail ret = new RecommendationDetail();
		
		try {
			org.json.JSONObject data = JSONUtils.getObject(JSONUtils.getObject(obj, "data"), "recommend");
			ret.setId(JSONUtils.getLong(data, "id"));
			ret.setUserId(JSONUtils.getLong(data, "userId"));
			ret.setCategoryId(JSONUtils.getLong(data, "categoryId"));
			ret.setEntityId(JSONUtils.getLong(data, "entityId"));
			ret.setEntityName(JSONUtils.getString(data, "entityName"));
			ret.setDescription(JSONUtils.getString(data, "description"));
			ret.setPhraiseCount(JSONUtils.getInt(data, "praiseCount"));
			ret.setCommentCount(JSONUtils.getInt(data, "commentCount"));
			ret.setUser(JSONUtils.getObject(data, "user"));
			ret.setUpdateTime(JSONUtils.getLong(data, "updateTime"));
			ret.setPraiseUser(JSONUtils.getArray(data, "praises"));
			ret.setCategoryName(JSONUtils.getString(data, "categoryName"));
			ret.setTagId(JSONUtils.getLong(data, "tagId"));
			// entity, rating and tagName use org.json getters directly, which throw JSONException
			// on a missing key. That jumps to the outer catch and leaves every later field, the
			// comments and the photos unset.
			ret.entity = JSON.parseObject(data.getString("entity"), Entity.class);
			ret.rating = data.getInt("rating");
			ret.topic = JSONUtils.getString(data, "topic");
			ret.tagName = data.getString("tagName");
			
			// Each element is cast to a JSONObject and converted by translate. translate never
			// returns null, so a comment is kept even when some of its fields failed to parse.
			JSONArray array = JSONUtils.getArray(data, "comments");
			ArrayList<Comment> commentLst = new ArrayList<Comment>();
			for (int i = 0; i < array.length(); i++) {
				org.json.JSONObject tmp = (org.json.JSONObject) array.get(i);
				Comment r = translate(tmp);
				if (r != null)
					commentLst.add(r);
			}
			
			ret.setCommentList(commentLst);
			
			// 对图片解析
			JSONArray imageArray = JSONUtils.getArray(data,"images");
			// Photos are set only when images holds at least one entry; otherwise the detail's
			// photo list is left untouched.
			if (imageArray != null && (imageArray.length() > 0)) {
				ArrayList<RecPhoto> lst = new ArrayList<RecPhoto>();
                  int size = imageArray.length();
				for (int i = 0; i < size; i++) {
					RecPhoto photo = new RecPhoto();
					// The per-image catch confines a JSONException to that image, so the loop
					// moves on to the next index.
					try {
						org.json.JSONObject tmp = (org.json.JSONObject) imageArray.get(i);
						photo.small = JSONUtils.getString(tmp, "small");
						photo.middle = JSONUtils.getString(tmp,"middle");
						photo.origin = JSONUtils.getString(tmp, "origin");
						lst.add(photo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				ret.setPhotos(lst);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Copies one comment's fields in order. A JSONException stops copying at the failing key, so
	 * later fields keep Comment's defaults, and the partly filled comment is still returned. For
	 * example, a missing ownerId leaves both ownerId and replyedUserId unset.
	 */
	private Comment translate(org.json.JSONObject obj) {
		Comment ret = new Comment();
		try {
			ret.setId(obj.getLong("id"));
			ret.setContent(obj.getString("content"));
			ret.setUpdateTime(obj.getLong("updateTime"));
			ret.setUser(obj.getJSONObject("user"));
			
			ret.setReplyedUser(JSONUtils.getObject(obj, "replyedUser"));
			
			ret.setOwnerId(obj.getLong("ownerId"));
			
			ret.setReplyedUserId(obj.getLong("replyedUserId"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
