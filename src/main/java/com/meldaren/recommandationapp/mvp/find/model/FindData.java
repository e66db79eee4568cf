package com.meldaren.recommandationapp.mvp.find.model;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of the discover list (community/choice). fastjson fills it through the setters and the
 * public fields, so their names are the JSON keys. The first image of imagesList is the cover.
 */
public class FindData implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long categoryId;
    private long entityId;
    private long tagId;
    private String tagName;
    private String description;
    private int commentCount;
    private int praiseCount;
    private User user;
    private ArrayList<String> imagesList;

    /**
     * 1 for a video post (played from videoUrl).
     */
    public int mediaCode;
    public String videoUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<String> getImagesList() {
        return imagesList;
    }

    public void setImagesList(ArrayList<String> imagesList) {
        this.imagesList = imagesList;
    }
}
