/*
 * Serializable configuration object that ConfigManager takes whole from the config request's
 * response. Most fields are private with getters and setters; listData and the two
 * FriendFeedInviteGuide strings are public fields. ConfigManager copies most of these values into
 * AppPrefs and the category lists into CacheManager.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigData implements Serializable {

    /**
     * Written to AppPrefs under the key "h5EntityTitle4PYQ"; the two WX strings below go under
     * keys matching their own names.
     */
    private String h5EntityTitle4PYQ;

    public String getH5EntityTitle4PYQ() {
        return h5EntityTitle4PYQ;
    }

    public void setH5EntityTitle4PYQ(String h5EntityTitle4PYQ) {
        this.h5EntityTitle4PYQ = h5EntityTitle4PYQ;
    }

    public String getH5EntitySubTitle4WX() {
        return h5EntitySubTitle4WX;
    }

    public void setH5EntitySubTitle4WX(String h5EntitySubTitle4WX) {
        this.h5EntitySubTitle4WX = h5EntitySubTitle4WX;
    }

    public String getH5EntityTitle4WX() {
        return h5EntityTitle4WX;
    }

    public void setH5EntityTitle4WX(String h5EntityTitle4WX) {
        this.h5EntityTitle4WX = h5EntityTitle4WX;
    }

    private String h5EntityTitle4WX;

    private String h5EntitySubTitle4WX;

	/**
	 * ConfigManager stores this through AppPrefs.setH5Link.
	 */
	private String h5EntityLink;

	public String getH5EntityLink() {
		return h5EntityLink;
	}

	public void setH5EntityLink(String h5EntityLink) {
		this.h5EntityLink = h5EntityLink;
	}

	private String downloadLink;

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	private String appShareContent;

	public String getAppShareContent() {
		return appShareContent;
	}

	public void setAppShareContent(String appShareContent) {
		this.appShareContent = appShareContent;
	}

	private String feedbackUrl;

	private String feedbackChannel;

	private String feedbackName;

	/**
	 * A primitive boolean, so it reads false unless the response sets it.
	 */
	private boolean invitationCheck;

	private String entityShareContent;

	public String getFeedbackUrl() {
		return feedbackUrl;
	}

	public void setFeedbackUrl(String feedbackUrl) {
		this.feedbackUrl = feedbackUrl;
	}

	public String getFeedbackChannel() {
		return feedbackChannel;
	}

	public void setFeedbackChannel(String feedbackChannel) {
		this.feedbackChannel = feedbackChannel;
	}

	public String getFeedbackName() {
		return feedbackName;
	}

	public void setFeedbackName(String feedbackName) {
		this.feedbackName = feedbackName;
	}

	public boolean isInvitationCheck() {
		return invitationCheck;
	}

	public void setInvitationCheck(boolean invitationCheck) {
		this.invitationCheck = invitationCheck;
	}

	public String getEntityShareContent() {
		return entityShareContent;
	}

	public void setEntityShareContent(String entityShareContent) {
		this.entityShareContent = entityShareContent;
	}

	/**
	 * Cached by ConfigManager under "cache_home_category_data". The two SearchCategory lists below
	 * go under their own search keys.
	 */
	private ArrayList<HomeCategory> homeCategoryList;

	public ArrayList<HomeCategory> getHomeCategoryList() {
		return homeCategoryList;
	}

	public void setHomeCategoryList(ArrayList<HomeCategory> homeCategoryList) {
		this.homeCategoryList = homeCategoryList;
	}

	private ArrayList<SearchCategory> searchCategoryList;

	public ArrayList<SearchCategory> getSearchCategoryList() {
		return searchCategoryList;
	}

	/**
	 * The parameter is named homeCategoryList, but it is assigned to searchCategoryList.
	 */
	public void setSearchCategoryList(ArrayList<SearchCategory> homeCategoryList) {
		this.searchCategoryList = homeCategoryList;
	}

	/**
	 * ConfigManager stores this through AppPrefs.setNPCDesc.
	 */
	private String mituAssistantProfileDescription;

	public String getMituAssistantProfileDescription() {
		return mituAssistantProfileDescription;
	}

	public void setMituAssistantProfileDescription(
			String mituAssistantProfileDescription) {
		this.mituAssistantProfileDescription = mituAssistantProfileDescription;
	}

	/**
	 * 推荐搜索的分类
	 */
	private ArrayList<SearchCategory> recommendSearchCategoryList;

	public ArrayList<SearchCategory> getRecommendSearchCategoryList() {
		return recommendSearchCategoryList;
	}

	public void setRecommendSearchCategoryList(
			ArrayList<SearchCategory> recommendSearchCategoryList) {
		this.recommendSearchCategoryList = recommendSearchCategoryList;
	}


	private ArrayList<SearchCategory> topTagList;

	/**
	 * Every call discards the stored list and returns a new list of the same five fixed entries. A
	 * value given to setTopTagList, or carried in a response, is therefore replaced on the next
	 * read.
	 */
	public ArrayList<SearchCategory> getTopTagList() {
		topTagList = new ArrayList<>();
		topTagList.add(new SearchCategory("美剧", "", "1066950"));
		topTagList.add(new SearchCategory("图书", "", "998081"));
		topTagList.add(new SearchCategory("电影", "", "998083"));
		topTagList.add(new SearchCategory("美食", "", "1339302"));
		topTagList.add(new SearchCategory("购物", "", "1147863"));
		return topTagList;
	}

	public void setTopTagList(ArrayList<SearchCategory> topTagList) {
		this.topTagList = topTagList;
	}

	/**
	 * A primitive long, so it reads 0 unless set. ConfigManager does not copy it anywhere.
	 */
	private long kbbGuideFeedID;

	public long getKbbGuideFeedID() {
		return kbbGuideFeedID;
	}

	public void setKbbGuideFeedID(long kbbGuideFeedID) {
		this.kbbGuideFeedID = kbbGuideFeedID;
	}

    /**
     * Stored under "redpack_share_discription"; the other red-pack string below goes under
     * "redpack_share_title".
     */
    public String getRedPackDetailShareContent2() {
        return redPackDetailShareContent2;
    }

    public void setRedPackDetailShareContent2(String redPackDetailShareContent2) {
        this.redPackDetailShareContent2 = redPackDetailShareContent2;
    }

    private String redPackDetailShareContent2;

	public String getRedPackDetailShareContent() {
		return redPackDetailShareContent;
	}

	public void setRedPackDetailShareContent(String redPackDetailShareContent) {
		this.redPackDetailShareContent = redPackDetailShareContent;
	}

	private String redPackDetailShareContent;

    /**
     * Cached whole under "PUBLISH_SPIDER_FILTER". The two public strings after it are saved to
     * AppPrefs under keys spelled exactly like the field names.
     */
    public WebSearchConfigListData listData;
    public String FriendFeedInviteGuideImg;
    public String FriendFeedInviteGuideContent;
}
