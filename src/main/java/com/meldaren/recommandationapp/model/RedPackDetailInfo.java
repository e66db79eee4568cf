/*
 * Holds one red-packet record: ids, type, status, title, comment, amount, creation time, share
 * URL, integral amount and linked entity id.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class RedPackDetailInfo  implements Serializable{
	public long id;
	public int type;
	public int positive;
	public long userId;
	public int status;
	public String title ;
	public String comment;
	public float amount; 
	public long createTime ;
	public String shareUrl;
	public int integralAmount; 
	public long entityId;
	
}
