package com.meldaren.recommandationapp.mvp.profile.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post shown as a picture in a column entry (ProfileColumnItem.list). fastjson fills it
 * through the setters and the public fields, so their names are the JSON keys.
 */
public class ColumnPictureInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private ArrayList<String> imagesList;

    /**
     * 1 for a video post (played from videoUrl).
     */
    public int mediaCode;
    public String videoUrl;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ArrayList<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<String> imagesList) {
        this.imagesList = imagesList;
    }
}
