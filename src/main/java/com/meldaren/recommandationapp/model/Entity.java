package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A thing being recommended (film, book, app, shop item...). fastjson fills it through the setters
 * and the public fields, so their names are the JSON keys.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Value of operationStatus for an entity that can be played.
	 */
	public static final int CAN_PLAY = 1;

	private long id;
	private String name;
	private long categoryId;
	private String categoryName;

	/**
	 * Description lines, shown one per line.
	 */
	public ArrayList<String> descriptions;
	public ArrayList<String> images;
	public RecPhoto coverImage;
	/**
	 * 0 for a portrait poster, any other value for a square one.
	 */
	public int imageType;
	public String summary;
	public int operationStatus;

	public Entity() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
