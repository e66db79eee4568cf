package com.meldaren.recommandationapp.mvp.profile.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of a user's or a column's dynamic list. fastjson fills id, updateTime, imagesList,
 * mediaCode and videoUrl; the presenter groups items by date and fills the year, month and time
 * texts locally.
 */
public class DynamicItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    /**
     * Milliseconds since the epoch.
     */
    private long updateTime;
    private ArrayList<String> imagesList;

    /**
     * 1 for a video post (played from videoUrl).
     */
    public int mediaCode;
    public String videoUrl;

    private String year;
    private String month;
    private String day;
    private String updataTimeStr;
    private String updateTimeSubStr;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<String> imagesList) {
        this.imagesList = imagesList;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getUpdataTimeStr() {
        return updataTimeStr;
    }

    public void setUpdataTimeStr(String updataTimeStr) {
        this.updataTimeStr = updataTimeStr;
    }

    public String getUpdateTimeSubStr() {
        return updateTimeSubStr;
    }

    public void setUpdateTimeSubStr(String updateTimeSubStr) {
        this.updateTimeSubStr = updateTimeSubStr;
    }
}
