/*
 * Serializable page of history message details with a count.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryMessageData implements Serializable {
    public ArrayList<HistoryMessageDetailData> list;
    public int count;

}
