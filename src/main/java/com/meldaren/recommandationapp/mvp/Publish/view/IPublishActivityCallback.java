/*
 * Callback contract an activity implements so other code can read the text typed into its input
 * box and push a photo list, the entered subject, web-search data and a newly created entity into
 * it.
 */
package com.meldaren.recommandationapp.mvp.Publish.view;

import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;

import java.util.ArrayList;

/**
 * Activity提供的方法，用于获取键盘输入区域的用户在文本框的输入,传输图片列表
 */
public interface IPublishActivityCallback {
	String getInputStr();//用于获取键盘输入区域的用户在文本框的输入

	void fillPhoto(ArrayList<RecPhoto> recPhotoList);	//用于传输图片列表

	void fillSubject();//将输入的话题填充到当前内容

	void fillPublishWebData(SearchFromWebData webData);//用来为发布反馈填写网络信息

	void fillPublishedEntity(Entity entity);//用来为创建一个新的条目

}
