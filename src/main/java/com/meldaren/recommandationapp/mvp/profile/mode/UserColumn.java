/*
 * Public-field record of a column: its id, owning User and userId, tagId, name, description and a
 * noticedStatus flag.
 */
package com.meldaren.recommandationapp.mvp.profile.mode;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;

public class UserColumn implements Serializable {
    public long id;
    public User user;
    public long tagId;
    public long userId;
    public boolean noticedStatus;
    public String description;
    public String columnName;
 
}
