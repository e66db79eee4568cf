/*
 * A Fan user with an integer id and a distance.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.mvp.profile.mode.Fan;

public class LocationUserData {
    public Fan user;
    public int userId;
    public int distance;
}
