/*
 * Describes one photo by its small, middle and origin URLs, its bucket id and its name, with flags
 * for network source and selection.
 */
package com.meldaren.recommandationapp.model;

import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.io.Serializable;

public class RecPhoto implements Serializable{

	public final static int SMALL_IMAGE = 1;
	public final static int MIDDLE_IMAGE = 2;
	public final static int ORIGIN_IMAGE = 3;
	public String name ;
	public String small;
	public String middle;
	public String origin;
	public int bucketId;
	public boolean isNet = true;
	public boolean isSelected;
	
	/**
	 * Two photos are equal when StringUtils.isStringEqual accepts their origin strings; otherwise
	 * only the same instance is equal.
	 */
	@Override
	public boolean equals(Object o) {
		RecPhoto p = (RecPhoto)o;
		if(StringUtils.isStringEqual(origin, p.origin))
			return true;

		return super.equals(o);
	}
	public RecPhoto(){
		
	}
	public RecPhoto(int bucktetId,String name,String small,String middle,String origin,boolean isNet){
		this.bucketId = bucktetId;
		this.name = name;
		this.small = small;
		this.middle = middle;
		this.origin = origin;
		this.isNet = isNet;
	}

}
