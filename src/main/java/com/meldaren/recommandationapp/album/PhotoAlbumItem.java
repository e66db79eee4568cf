package com.meldaren.recommandationapp.album;

import java.io.Serializable;

/**
 * One photo folder: its path, the name shown, how many images it holds and the path of the image
 * used as its cover.
 */
public class PhotoAlbumItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pathName;
	private String displayName;
	private int fileCount;
	private String firstImagePath;

	public PhotoAlbumItem(String pathName, String displayName, int fileCount, String firstImagePath) {
		this.pathName = pathName;
		this.displayName = displayName;
		this.fileCount = fileCount;
		this.firstImagePath = firstImagePath;
	}

	public String getPathName() {
		return pathName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
}
