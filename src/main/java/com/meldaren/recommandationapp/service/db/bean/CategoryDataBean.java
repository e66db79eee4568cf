package com.meldaren.recommandationapp.service.db.bean;

import java.io.Serializable;

/**
 * The element type of ICategoryManager.add. Nothing implements ICategoryManager, so no field of
 * a category is stored yet.
 */
public class CategoryDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
