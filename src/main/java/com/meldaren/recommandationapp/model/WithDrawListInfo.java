/*
 * Holds the list of withdrawal records from one response.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WithDrawListInfo implements Serializable{
	public ArrayList<WithDrawItem> list;
}
