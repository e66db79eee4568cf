/*
 * Interest entry with an image, a name, a code and a tag id.
 */
package com.meldaren.recommandationapp.data;

public class InterestItem {
	public String img;
	public String name;
	public int code;
	public long tagId;//标签id
}
