/*
 * ORMLite mapping for the recommendation_info table, where each row keeps one recommendation's
 * data text keyed by its numeric id.
 */
package com.meldaren.recommandationapp.service.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "recommendation_info")
public class RecommendationDataBean implements Serializable {
	private static final long serialVersionUID = -7983795391960577831L;
	/**
	 * id = true makes contentId the primary key, so createOrUpdate with an existing id overwrites
	 * that row's data.
	 */
	@DatabaseField(columnName = "contentId", canBeNull = false, id = true)
	private long recommendationId;
	
	@DatabaseField(columnName = "data", canBeNull = false)
	private String data;	// json 字符串
	/**
	 * ORMLite needs a no-argument constructor to build beans from query rows.
	 */
	public RecommendationDataBean(){
		
	}
	
	public RecommendationDataBean(long recId, String jsonData)
	{
		this.recommendationId = recId;
		this.data = jsonData;
	}
	public long getRecommendationId() {
		return recommendationId;
	}
	public void setRecommendationId(long recommendationId) {
		this.recommendationId = recommendationId;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
}
