/*
 * Profile payload that ProfileInfoMessage fills by binding a response's data object with fastjson
 * through these setters; it holds the user, as a Fan, beside that user's counters.
 */
package com.meldaren.recommandationapp.mvp.profile.mode;

import java.io.Serializable;

public class ProfileBean implements Serializable {
    /**
     * Declared as Fan rather than User, so a nested user object is bound together with its follow
     * status.
     */
    private Fan user;
    private int fansNum;
    private int integralAmount;
    private int careNum;
    private int dynamicNum;
    /**
     * Kept as Strings, unlike the int totals, so a caller must parse them before doing any
     * arithmetic.
     */
    private String newCareNum;
    private String newFansNum;
    /**
     * Separate from user.getNoticeStatus(); nothing in this class keeps the two in step.
     */
    private int noticeStatus;

    public String getNewFansNum() {
        return newFansNum;
    }

    public void setNewFansNum(String newFansNum) {
        this.newFansNum = newFansNum;
    }

    public int getCareNum() {
        return careNum;
    }

    public void setCareNum(int careNum) {
        this.careNum = careNum;
    }

    public int getIntegralAmount() {
        return integralAmount;
    }

    public void setIntegralAmount(int integralAmount) {
        this.integralAmount = integralAmount;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public String getNewCareNum() {
        return newCareNum;
    }

    public void setNewCareNum(String newCareNum) {
        this.newCareNum = newCareNum;
    }

    public Fan getUser() {
        return user;
    }

    public void setUser(Fan user) {
        this.user = user;
    }

    public int getDynamicNum() {
        return dynamicNum;
    }

    public void setDynamicNum(int dynamicNum) {
        this.dynamicNum = dynamicNum;
    }

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }
}
