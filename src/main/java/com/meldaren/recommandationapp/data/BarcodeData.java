/*
 * Holds a data string together with an integer type.
 */
package com.meldaren.recommandationapp.data;

public class BarcodeData {
	public String data;
	public int type;
}
