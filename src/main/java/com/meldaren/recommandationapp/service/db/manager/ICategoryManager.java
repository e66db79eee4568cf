/*
 * Contract for a local category store. It has queries that return Category lists or one Category
 * by id, a bulk insert of CategoryDataBean rows, setters for the favorite and recent flags, and
 * release and clearAll for cleanup.
 */
package com.meldaren.recommandationapp.service.db.manager;

import com.meldaren.recommandationapp.model.Category;
import com.meldaren.recommandationapp.service.db.bean.CategoryDataBean;

import java.util.ArrayList;

public interface ICategoryManager {
    public ArrayList<Category> getParentCategory();
    public ArrayList<Category> getFavoriteCategory(boolean includeDetail);
    public ArrayList<Category> getRecentCategory(boolean includeDetail);
    public Category getCategoryById(long categoryId);
    public void add(ArrayList<CategoryDataBean> categoryList);
    public void markAsFavorite(long categoryId, boolean isFavor);
    public void markAsRecent(long categoryId);
    public void release();
    public void clearAll();
}
