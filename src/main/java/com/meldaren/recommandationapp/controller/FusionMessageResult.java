/*
 * Plain holder for an error code and message, a token and a User.
 */
package com.meldaren.recommandationapp.controller;

import com.meldaren.recommandationapp.model.User;

public class FusionMessageResult {
    public int errCode;
    public String errMsg;
    public String token;

    public User user;
}
