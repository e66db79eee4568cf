/*
 * Builds photo-album data from the device's media index and from folder listings.
 * getImagePathsByContentProvider queries MediaStore for JPEG and PNG images and walks them from
 * the most recently modified. It creates one PhotoAlbumItem per parent directory, taking the image
 * count and cover image from a listing of that directory. Folders named Camera, MituImage or
 * ScreenShots get a display name from getFileName and are moved to the front. The folder methods
 * list one directory's images as PhotoBean or RecPhoto items, and every method filters with the
 * same isImage extension check.
 */
package com.meldaren.recommandationapp.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public class PhotoAlbumUtil {

	/**
	 * Returns null when the query yields no cursor or no rows, and an empty list when every folder
	 * is skipped.
	 */
	public static ArrayList<PhotoAlbumItem> getImagePathsByContentProvider(Context context) {
		ArrayList<PhotoAlbumItem> imageFilePaths = null;
		
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		String key_DATA = MediaStore.Images.Media.DATA;
		String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;
		ContentResolver mContentResolver = context.getContentResolver();

		new HashMap<String, ArrayList<String>>();

		// Rows come back sorted by DATE_MODIFIED in ascending order, which is why the loop below
		// starts at the last row.
		Cursor mCursor = mContentResolver.query(mImageUri,
				new String[] { key_DATA }, key_MIME_TYPE + "=? or "
						+ key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
				new String[] { "image/jpg", "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);
		
		if (mCursor != null) {
			if (mCursor.moveToLast()) {
				HashSet<String> mDirPaths = new HashSet<>();
				imageFilePaths = new ArrayList<>();

				// Walking backwards visits the newest image first, so the albums that are not
				// moved to the front are ordered by their most recent image.
				do {
					String path = mCursor.getString(0);

					File parentFile = new File(path).getParentFile();
					String dirPath = parentFile.getAbsolutePath();
					String dirName = parentFile.getName();
					dirName = getFileName(dirName);
					
					// The first image seen in a directory creates its album; later images from the
					// same directory are skipped.
					if (mDirPaths.contains(dirPath)) {
						continue;
					}

					// Count and cover come from the directory listing, not the query, and isImage
					// is case-sensitive. For a folder holding a.jpg and b.PNG the count is 1.
					int picSize = getImageCount(parentFile);
					String firstImagePath = getFirstImagePath(parentFile);
					if(picSize == 0 || TextUtils.isEmpty(firstImagePath)) {
						continue;
					}
					
					// Each front folder is inserted at index 0. If Camera is visited before
					// ScreenShots, ScreenShots ends at index 0 and Camera at index 1.
					if(PhotoAlbumUtil.isSetToFront(parentFile.getName())) {
						imageFilePaths.add(0,new PhotoAlbumItem(dirPath,dirName,picSize,firstImagePath));
					}else {
						imageFilePaths.add(new PhotoAlbumItem(dirPath,dirName,picSize,firstImagePath));
					}
					Log.d("getImagePaths",firstImagePath);
					
					mDirPaths.add(dirPath);
				} while (mCursor.moveToPrevious());
			}
			mCursor.close();
		}
		
		return imageFilePaths;
	}
	
	/**
	 * Returns null for a missing or empty folder. Names are read from the end of the listing, and
	 * each PhotoBean id is the index in the raw listing, so the ids can skip numbers where a file
	 * is not an image.
	 */
	public static ArrayList<PhotoBean> getAllImagePathsByFolder(String path) {
		ArrayList<PhotoBean> list = null;
		File file = new File(path);
		String[] files = file.list();
		if(files == null || files.length == 0) {
			return list;
		}
		
		list = new ArrayList<>();
		for(int i=files.length-1;i>=0;i--) {
			if (isImage(files[i])) {
				PhotoBean imageBean = new PhotoBean(i, files[i], path + File.separator + files[i]);
				list.add(imageBean);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns null for a missing or empty folder. Files are sorted newest first and the same full
	 * path is passed three times. The index i counts positions in the sorted list, non-images
	 * included.
	 */
	public static ArrayList<RecPhoto> getAllImagePathsByFolderInRecPhoto(String path) {
		ArrayList<RecPhoto> list = null;
		File mFile = new File(path);
		File[] files= mFile.listFiles();
		ArrayList<File> mFileList = new ArrayList<File>();
		if(files == null || files.length == 0) {
			return list;
		}
		for (int i=0;i<files.length;i++){
			mFileList.add(files[i]);
		}
		// newest first
		Collections.sort(mFileList, new Comparator<File>() {			
			@Override
			public int compare(File lhs, File rhs) {
				// Files with equal timestamps compare as 0, so Collections.sort, being stable,
				// keeps their listing order.
				if (lhs.lastModified() > rhs.lastModified()) {					
										
					return -1;
				} else if (lhs.lastModified() < rhs.lastModified()) {
					return 1;
				} else {
					return 0;
				}
			}
		});	
		
		list = new ArrayList<RecPhoto>();
		for(int i=0;i<files.length;i++) {
			File mFileNew = mFileList.get(i);
			if (isImage(mFileNew.getPath())) {
				RecPhoto imageBean = new RecPhoto(i, mFileNew.getName(), path + File.separator + mFileNew.getName(),path + File.separator + mFileNew.getName(),path + File.separator + mFileNew.getName(),false);
				list.add(imageBean);
			}
		}
		
		return list;
	}
	
	/**
	 * A null or unlistable folder counts as 0 images.
	 */
	private static int getImageCount(File folder) {
		if(folder == null) {
			return 0;
		}
		int count = 0;
		File[] files = folder.listFiles();
		if(files == null) {
			return 0;
		}
		for(File f : files) {
			if(isImage(f.getName())) {
				count++;
			}
		}
		
	    return count;
	}
	
	/**
	 * Returns the absolute path of the last image in the listing order, or null if the folder has
	 * no images.
	 */
	private static String getFirstImagePath(File folder) {
		if(folder == null) {
			return null;
		}
		
		File[] files = folder.listFiles();
		if(files == null || files.length <= 0) {
			return null;
		}
		
		for(int i=files.length-1;i>=0;i--) {
			File file = files[i];
			if(isImage(file.getName())) {
				return files[i].getAbsolutePath();
			}
		}
		
		return null;
	}

	/**
	 * The match is case-sensitive on the name's ending, so ".JPG" is rejected. A null argument
	 * throws NullPointerException.
	 */
	public static boolean isImage(String filename) {
		return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
	}
	
	
	/**
	 * Maps the three special folder names, ignoring case, to display names; any other name, null
	 * included, is returned unchanged.
	 */
	public static String getFileName(String filename) {
		String name = filename;
		if (filename != null && "Camera".equalsIgnoreCase(filename)) {
			name = "相机相册";
		} else if (filename != null && "MituImage".equalsIgnoreCase(filename)) {
			name = "咪兔相册";
		} else if (filename != null && "ScreenShots".equalsIgnoreCase(filename)) {
			name = "屏幕截图";
		}
		
		return name;
	}
	
	/**
	 * Uses the same three names as getFileName, so a folder gets a display name exactly when it is
	 * moved to the front.
	 */
	public static boolean isSetToFront(String filename) {
		return  (filename != null && "Camera".equalsIgnoreCase(filename)) || (filename != null
				&& "MituImage".equalsIgnoreCase(filename)) || (filename != null && "ScreenShots".equalsIgnoreCase(filename));
	}
	
	
}
