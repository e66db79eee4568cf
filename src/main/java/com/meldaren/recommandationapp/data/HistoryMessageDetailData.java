/*
 * Serializable history message record holding ids, type, status and a creation time, with the
 * linked Recommendation and two User objects.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.User;

import java.io.Serializable;

public class HistoryMessageDetailData implements Serializable {
    public long id;
    public int type;
    public String content;
    public long userId;
    public long sourceId;
    public int status;
    public long createTime;

    public Recommendation source;

    public User friend;

    public User commonFriend;
}
