/*
 * Holds one red-packet notification: id, type, title and description.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;

public class RedPackNotifyInfo  implements Serializable{
	public long id;
	public int type;
	public String title;
	public String description; 
}
