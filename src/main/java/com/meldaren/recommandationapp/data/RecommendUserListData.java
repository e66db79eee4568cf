package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper around a list of RecommendUserItemData entries.
 */
public class RecommendUserListData implements Serializable {

    public ArrayList<RecommendUserItemData> recommendNoticedUserList;

}
