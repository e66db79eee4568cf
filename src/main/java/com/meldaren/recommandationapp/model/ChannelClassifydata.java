package com.meldaren.recommandationapp.model;

import com.meldaren.recommandationapp.data.SearchCategory;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 描述:频道分类数据
 */
public class ChannelClassifydata implements Serializable {
	/**
	 * 父品类名称  
	 */
	public String firstTagName;
	/**
	 * 子品类数据 
	 */
	public ArrayList<SearchCategory> tagList;

}
