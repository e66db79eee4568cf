/*
 * Declares the contract between the publish screen and its presenter. The view hands over chosen
 * photos, a recommended entity, web search data or a column through these callbacks, then calls
 * preparePublish to start posting. It also fixes the shared int codes and string keys that both
 * sides use.
 */
package com.meldaren.recommandationapp.mvp.Publish.presenter;

import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;

import java.util.ArrayList;

public interface IPublishPresenter {
	public static final int START_PHOTOCHOOSER = 107;
	public static final String RECOM_WEBDATA = "RECOM_WEB_DATA";
	public static final String RECOM_ENTITY = "RECOM_ENTITY";
	public static final String RECOM_ENTITY_NAME = "RECOM_ENTITY_NAME";
	public static final String RECOM_TOPICSTR = "REC_TOPIC_STR";
	public static final int START_ENTITYCHOOSER = 110;
	public static final int START_TOPICCHOOSER = 109;
	public static final int START_ATUSERCHOOSER = 111;

	public static final String FROM_ENTITY = "FROM_ENTITY";
	public static final String FROMENTITYNAME = "FROM_ENTITY_NAME";
	public static final String FROMENTITYPICTURE = "FROM_ENTITY_PIC";
	public static final String AFTEE_REVIEW_LIST = "after_review_list";
	public static final String START_MODE = "start_mode";
	public static final int START_REVIEWPHOTO = 112;
	public static final int STOP_REVIEWPHOTO = 113;
	public static final int START_CHOOSER_PUBLISHTO_SPACE = 114;
	public static final int BACK_CHOOSER_SPACE_TOPUBLISH = 115;

	public static final int MAXPHOTO = 9;
	public static final int START_PUBLISH = 201;
	public static final int PUBLISH_SUCCESS = 108;

	/**
	 * When isAppend is false, the shown implementation replaces the current selection with
	 * photoList; when it is true, it adds photoList to the end.
	 */
	public void onPhotoChoosen(ArrayList<RecPhoto> photoList, boolean isAppend);

	public void onRecEntityChoosen(Entity entity);

	public void onRecWebDataChoosen(SearchFromWebData webData);

	/**
	 * With publishDirectly true, PublishPresenter goes straight on to preparePublish after storing
	 * the column.
	 */
	public void onColumnChoosen(PublishSelectColunmItem colunmItem, boolean publishDirectly);

	/**
	 * Checks the collected selections and either asks for a column or starts publishing.
	 */
	public void preparePublish();
}
