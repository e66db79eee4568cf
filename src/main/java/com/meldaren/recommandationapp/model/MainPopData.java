/*
 * Holds one popup message: id, type, title, content, integral amount and a jump URL.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class MainPopData implements Serializable{
	public long id;
	public int msgType;
	public String title;
	public String content;
	public int integralAmount;
	public String jumpURL;
}
