package com.meldaren.recommandationapp.mvp.Publish.model;

import java.io.Serializable;

/**
 * A column the user can publish into (tag/publish list). fastjson fills it through the setters, so
 * the property names are the JSON keys.
 */
public class PublishColunmItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long tagId;
    private String name;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
