package com.meldaren.recommandationapp.mvp.profile.mode;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post in a user's favorites tab. fastjson fills it through the setters and the public fields,
 * so their names are the JSON keys. The first image of imagesList is the cover.
 */
public class ProfileFavoriteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String description;
    private String tagName;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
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
