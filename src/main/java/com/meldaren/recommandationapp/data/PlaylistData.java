/*
 * Serializable playlist from one source, with a status and a list of content items.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistData implements Serializable {

	public ArrayList<PlaylistContentItem> infoList;

	public String sourceName;

	public int status;

	/**
	 * Non-static inner class: an instance needs an enclosing PlaylistData and carries it along
	 * when serialized.
	 */
	public class PlaylistContentItem implements Serializable {
		public String name;

		public String subTitle;

		public String url;
	}
}
