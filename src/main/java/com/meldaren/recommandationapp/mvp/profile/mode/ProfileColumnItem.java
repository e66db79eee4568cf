/*
 * One column entry, bound by fastjson from a columnList array in ProfileColumnMessage and
 * CancellAttentionMessage, holding its ids, names, counters, follow flag and picture list.
 */
package com.meldaren.recommandationapp.mvp.profile.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileColumnItem implements Serializable {
    /**
     * A tagId passed to AttentionUtil selects the tag follow actions, unless it is 0 or -1.
     */
    private long tagId;
    private long columnId;
    private String columnName;
    private String tagName;
    private int dynamicNum;
    private int fansNum;
    /**
     * A boolean here, unlike the 0, 1 and 2 codes that Fan uses for follow state.
     */
    private boolean noticed;
    /**
     * Serializing an item also serializes this list, so ColumnPictureInfo has to be serializable
     * too; it stays null if the bound JSON has no list.
     */
    private ArrayList<ColumnPictureInfo> list;
    private int praiseNum;

    public long getColumnId() {
        return columnId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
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

    public ArrayList<ColumnPictureInfo> getList() {
        return list;
    }

    public void setList(ArrayList<ColumnPictureInfo> list) {
        this.list = list;
    }

    public boolean isNoticed() {
        return noticed;
    }

    public void setNoticed(boolean noticed) {
        this.noticed = noticed;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
