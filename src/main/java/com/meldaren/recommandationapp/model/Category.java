package com.meldaren.recommandationapp.model;

import java.io.Serializable;

/**
 * The element type ICategoryManager returns. Nothing implements ICategoryManager, so no field of
 * a category is read yet.
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
}
