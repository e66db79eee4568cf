/*
 * Serializable suggestion of one Fan user, with a from-type, a comment, a long counter and that
 * user's Recommendation list.
 */
package com.meldaren.recommandationapp.data;

import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendUserItemData implements Serializable {


    public Fan user;

    public int fromType;

    public String comment;

    public long recommendUsed;

    public ArrayList<Recommendation> list;

}
