package com.meldaren.recommandationapp.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;

import java.util.ArrayList;

/**
 * One search suggestion: an entity from search/entitysuggestion, or an installed app matched
 * locally (then id is 0 and packageName/iconDrawable are set).
 */
public class SuggestionData {

	private long id;
	private String name;
	private String category;
	private long categoryId;
	private String description;
	private String image;
	private String packageName;
	private Drawable iconDrawable;

	public SuggestionData() {
	}

	/**
	 * Builds the entity a suggestion stands for. The description becomes the single description
	 * line and the image is used for every size of the cover.
	 */
	public static Entity createEntity(SuggestionData data) {
		Entity entity = new Entity();
		entity.setId(data.getId());
		entity.setName(data.getName());
		entity.setCategoryId(data.getCategoryId());
		entity.setCategoryName(data.getCategory());
		entity.descriptions = new ArrayList<String>();
		entity.descriptions.add(data.getDescription() == null ? "" : data.getDescription());
		if (!TextUtils.isEmpty(data.image)) {
			entity.coverImage = new RecPhoto();
			entity.coverImage.small = data.image;
			entity.coverImage.middle = data.image;
			entity.coverImage.origin = data.image;
			entity.images = new ArrayList<String>();
			entity.images.add(data.image);
		}
		return entity;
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	/**
	 * Two suggestions are the same when id, category id and name match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SuggestionData)) {
			return false;
		}
		SuggestionData other = (SuggestionData) o;
		return id == other.id && categoryId == other.categoryId
				&& TextUtils.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (categoryId ^ (categoryId >>> 32));
		result = 31 * result + (name == null ? 0 : name.hashCode());
		return result;
	}
}
