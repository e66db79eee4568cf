/*
 * Province id and name with the names of its cities.
 */
package com.meldaren.recommandationapp.data;

import java.util.ArrayList;

public class RegionProvinceData {
	public int provinceId;
	public String provinceName;
	public ArrayList<String> cityNameArray;
}
