/*
 * Describes one row of a red-packet task list. itemType separates ordinary task rows
 * (NORMALL_ITEM, the default) from section header rows (TYPE_ITEM). status takes the STATUS_
 * values, and type takes daily codes 1 to 3 or fresh-user codes 101 to 106.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class RedPackMissionItem implements Serializable{
	
	public static final int NORMALL_ITEM=1;
	public static final int TYPE_ITEM=2;
	
	public final static int STATUS_DONE=1;
	public final static int STATUS_NOT_DONE=0;
	public final static int STATUS_NOT_PREPARE=2;
	
	public final static int TYPE_DAYLY_CHECKIN=1	;
	public final static int TYPE_DAYLY_RECOMMEND=2;
	public final static int TYPE_DAYLY_SHARE=3;
	public final static int TYPE_FRESH_FAVORITE=101;
	public final static int TYPE_FRESH_ADD_FRIEND=102;
	public final static int TYPE_FRESH_SHARE=103;
	public final static int TYPE_FRESH_INVITE=104;
	public final static int TYPE_FRESH_TOP=105;
	public final static int TYPE_FRESH_USERINFO=106;
	
	
	public String title;
	public String description;
	public int type;
	public int status;
	public int itemType=NORMALL_ITEM;
	public String detailUrl ;
}
