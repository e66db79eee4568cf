/*
 * Holds one user's monthly profile: a description, the top-feed count against its limit, share
 * text, and titled lists of detail and become text.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PinkeInfo  implements Serializable{
	public User user;
	public String month;
	public String description;
	public int topFeedCount;
	public int topFeedCountLimit;
	public String shareContent;

	public String detailTitle;
	public ArrayList<String> detailContent;
	
	public String becomeTitle;
	public ArrayList<String> becomeContent;
}
