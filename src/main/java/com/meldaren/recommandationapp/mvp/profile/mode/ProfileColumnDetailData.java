package com.meldaren.recommandationapp.mvp.profile.mode;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A column's detail page (personal/tagList): owner, counters, the column itself and its posts.
 * fastjson fills it through the setters, so the property names are the JSON keys.
 */
public class ProfileColumnDetailData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private long tagId;
    private int dynamicNum;
    private int fansNum;
    private int praiseNum;
    private User user;
    private UserColumn userColumn;
    private ArrayList<DynamicItem> tagList = new ArrayList<DynamicItem>();

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public int getDynamicNum() {
        return dynamicNum;
    }

    public void setDynamicNum(int dynamicNum) {
        this.dynamicNum = dynamicNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserColumn getUserColumn() {
        return userColumn;
    }

    public void setUserColumn(UserColumn userColumn) {
        this.userColumn = userColumn;
    }

    public ArrayList<DynamicItem> getTagList() {
        return tagList;
    }

    public void setTagList(ArrayList<DynamicItem> tagList) {
        this.tagList = tagList;
    }
}
