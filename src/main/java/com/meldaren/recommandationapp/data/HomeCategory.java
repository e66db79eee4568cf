/*
 * Serializable category with a numeric id and a name.
 */
package com.meldaren.recommandationapp.data;

import java.io.Serializable;

public class HomeCategory implements Serializable {

	public long id;

	public String name;
}
