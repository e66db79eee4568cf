/*
 * Holds one withdrawal record: amount, status, reason, user id and creation time.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class WithDrawItem implements Serializable{
	public float amount;
	public int status;
	public String reason;
	public long userId;
	public long createTime;
	
}
