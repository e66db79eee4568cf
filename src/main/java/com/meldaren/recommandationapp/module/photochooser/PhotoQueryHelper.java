/*
 * Reads image rows from the external MediaStore images table through a ContentResolver and turns
 * each row into a PhotoBean or a RecPhoto. The three query methods share photoProjection, so
 * cursor column 0 is the bucket id, 1 the display name and 2 the file path. They differ only in
 * filter, sort key and result type. Each closes its cursor and returns an empty list when the
 * query yields null or no rows. getUriByPath instead scans all image rows for a matching file path
 * and builds a content URI from that row's id.
 */
package com.meldaren.recommandationapp.module.photochooser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.meldaren.recommandationapp.model.RecPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoQueryHelper {

    private static String[] bucketProjection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

    /**
     * This column order fixes the indexes 0, 1 and 2 used by every getInt and getString call
     * below; reordering it changes what those calls read.
     */
    private static String[] photoProjection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA };

    /**
     * Returns every external image, most recently modified first.
     */
    public static List<PhotoBean> queryAllPhotos(Context ctx) {
        List<PhotoBean> photoList = new ArrayList<>();
        ContentResolver cr = ctx.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoProjection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if ( cur != null ) {
            if ( cur.moveToFirst() ) {
                while( !cur.isAfterLast() ) {
                    photoList.add(new PhotoBean(cur.getInt(0), cur.getString(1), cur.getString(2)));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return photoList;
    }

    /**
     * Returns the same rows as queryAllPhotos, but sorted by date added rather than date modified.
     * The path from column 2 fills all three size arguments of RecPhoto, and the last argument is
     * false.
     */
    public static ArrayList<RecPhoto> queryAllPhotosInRecPhoto(Context ctx) {
        ArrayList<RecPhoto> photoList = new ArrayList<>();
        ContentResolver cr = ctx.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photoProjection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if ( cur != null ) {
            if ( cur.moveToFirst() ) {
                while( !cur.isAfterLast() ) {
                    photoList.add(new RecPhoto(cur.getInt(0),
                            cur.getString(1), cur.getString(2), cur.getString(2),cur.getString(2), false));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return photoList;
    }

    /**
     * bucketId is bound as a string selection argument, so only images of that one bucket come
     * back, newest modified first. An id with no images gives an empty list.
     */
    public static List<PhotoBean> queryPhotosByBucket(Context ctx, int bucketId) {
        List<PhotoBean> photoList = new ArrayList<>();
        ContentResolver cr = ctx.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photoProjection,
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] {String.valueOf(bucketId)}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if ( cur != null ) {
            if ( cur.moveToFirst() ) {
                while( !cur.isAfterLast() ) {
                    photoList.add(new PhotoBean(cur.getInt(0), cur.getString(1), cur.getString(2)));
                    cur.moveToNext();
                }
            }
            cur.close();
        }
        return photoList;
    }

    /**
     * 根据图片路径,查询出其对应的uri
     */
    public static Uri getUriByPath(Context context,String path){
        // The result is this base with the matching row's _id appended as the last path segment,
        // so an id of 42 yields the base followed by /42.
        Uri mUri = Uri.parse("content://media/external/images/media");
        Uri uri = null;
        // A null projection returns every column, so DATA and _id are looked up by name with
        // getColumnIndex. The sort by bucket display name only decides which row is met first when
        // two rows share a path.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        null,
                        null,
                        null,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            String dataPath = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Files.FileColumns.DATA));
            // String.equals is exact, so a path differing only in case or prefix does not match.
            // The scan stops at the first hit, and null is returned when no row matches.
            if(path.equals(dataPath)){
                int ringtoneID = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Audio.Media._ID));
                uri = Uri.withAppendedPath(mUri, "" + ringtoneID);
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return uri;
    }
}
