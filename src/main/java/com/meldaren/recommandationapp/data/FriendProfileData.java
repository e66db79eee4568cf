/*
 * Serializable profile of a User with a praise count and two degree constants.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;

public class FriendProfileData implements Serializable {

    public static final int FRIEND_ONE_DEGREE = 1;
    public static final int FRIEND_TWO_DEGREE = 2;

    public User info;

    public int praiseCount;
}
