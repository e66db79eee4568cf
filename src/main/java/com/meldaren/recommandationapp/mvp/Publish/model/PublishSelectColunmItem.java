/*
 * One personal column entry, filled by fastjson through its public fields and Serializable so it
 * can travel in an Intent.
 */
package com.meldaren.recommandationapp.mvp.Publish.model;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;

public class PublishSelectColunmItem implements Serializable{
    public long id;

    public long tagId;

    public long userId;

    //	description
    public String description;

    public boolean noticedStatus;

    //	user info
    public User user;

    //栏目名称
    public String columnName;
}
