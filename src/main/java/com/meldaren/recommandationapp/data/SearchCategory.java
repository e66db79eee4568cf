/*
 * Defines a serializable category entry and supplies the fixed sets of category choices. Four
 * static factories each build a fresh list. A top list holds three categories plus a 更多 entry
 * whose tag id is "-1". A matching overflow list holds nine more. The two variants trade 美剧 and 美食
 * between the top and overflow lists. getDrawable turns any tag id from those lists into its icon,
 * so the id string is the only link between a list entry and its picture.
 */
package com.meldaren.recommandationapp.data;

import android.graphics.drawable.Drawable;

import com.bralenex.R;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 目前支持的分类列表。
 */
public class SearchCategory implements Serializable
{

    public int icon;
    /**
     * Key that getDrawable matches against. Every factory entry sets it, and "-1" marks the 更多
     * entry rather than a real category.
     */
    public String tagId;
    public String name;
    /**
     * All four factory lists leave this as an empty string.
     */
    public String category;

    public String img;

    public SearchCategory()
    {

    }

    /**
     * Leaves tagId null; setTagId can assign it later when an icon lookup is needed.
     */
    public SearchCategory(String name, String category)
    {
        this.name = name;
        this.category = category;
    }

    public SearchCategory(String name, String category, String tagId)
    {
        this.name = name;
        this.category = category;
        this.tagId = tagId;
    }

    public void setTagId(String id)
    {
        this.tagId = id;
    }

    /**
     * Builds a new list on every call, so a caller may reorder or append without affecting later
     * calls. The last entry's "-1" id is the 更多 marker.
     */
    public static ArrayList<SearchCategory> getTopTagList()
    {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        list.add(new SearchCategory("购物", "", "1147863"));
        list.add(new SearchCategory("电影", "", "998083"));
        list.add(new SearchCategory("美剧", "", "1066950"));
        list.add(new SearchCategory("更多", "", "-1"));
        return list;
    }

    /**
     * Overflow counterpart of getTopTagList. Together the two lists cover thirteen ids, and
     * getDrawable maps each of them to an icon.
     */
    public static ArrayList<SearchCategory> getMoreTopTagList()
    {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        list.add(new SearchCategory("读书", "", "998081"));
        list.add(new SearchCategory("游戏应用", "", "1182629"));
        list.add(new SearchCategory("美食", "", "1339302"));
        list.add(new SearchCategory("电视剧", "", "1339296"));
        list.add(new SearchCategory("综艺", "", "1307739"));
        list.add(new SearchCategory("动漫", "", "1375657"));
        list.add(new SearchCategory("英剧", "", "1189977"));
        list.add(new SearchCategory("日剧", "", "998115"));
        list.add(new SearchCategory("韩剧", "", "1147862"));
        return list;
    }
    /**
     * Same shape as getTopTagList, but 美食 takes the third slot where the default list has 美剧.
     */
    public static ArrayList<SearchCategory> getTopTagListForFamale()
    {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        list.add(new SearchCategory("购物", "", "1147863"));
        list.add(new SearchCategory("电影", "", "998083"));
        list.add(new SearchCategory("美食", "", "1339302"));
        list.add(new SearchCategory("更多", "", "-1"));
        return list;
    }
    
    /**
     * Mirrors getMoreTopTagList, with 美剧 in the slot 美食 holds there, so both variants still cover
     * the same thirteen ids overall.
     */
    public static ArrayList<SearchCategory> getMoreTopTagListForFamale()
    {
        ArrayList<SearchCategory> list = new ArrayList<SearchCategory>();
        list.add(new SearchCategory("读书", "", "998081"));
        list.add(new SearchCategory("游戏应用", "", "1182629"));
        list.add(new SearchCategory("美剧", "", "1066950"));
        list.add(new SearchCategory("电视剧", "", "1339296"));
        list.add(new SearchCategory("综艺", "", "1307739"));
        list.add(new SearchCategory("动漫", "", "1375657"));
        list.add(new SearchCategory("英剧", "", "1189977"));
        list.add(new SearchCategory("日剧", "", "998115"));
        list.add(new SearchCategory("韩剧", "", "1147862"));
        return list;
    }
    
	/**
	 * Looks the id up in a chain of literal comparisons, and the first match wins. For example,
	 * "1339302" fails the first six tests and matches the seventh, returning home_choice_food. An
	 * id equal to none of the thirteen literals gets null, so callers must handle a missing icon.
	 */
	public static Drawable getDrawable(String id)
	{
		Drawable d = null;
		if (StringUtils.isStringEqual(id, "998083"))// 电影
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_movies);
		}
		else if (StringUtils.isStringEqual(id, "1182629"))// 应用
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_app);
		}
		else if (StringUtils.isStringEqual(id, "998081"))// 书籍
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_book);
		}
		else if (StringUtils.isStringEqual(id, "1147862"))// 韩剧
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_koreadrama);
		}
		else if (StringUtils.isStringEqual(id, "1066950"))// 美剧
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_usdrama);
		}
		else if (StringUtils.isStringEqual(id, "1147863"))// 购物
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_shopping);
		}
		else if (StringUtils.isStringEqual(id, "1339302"))// 美食
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_food);
		}
		else if (StringUtils.isStringEqual(id, "-1"))// 更多
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_more);
		}
		else if (StringUtils.isStringEqual(id, "1339296"))// 电视剧
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_chinatv);
		}
		else if (StringUtils.isStringEqual(id, "1307739"))// 综艺
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_zongyi);
		}
		else if (StringUtils.isStringEqual(id, "1375657"))// 动漫
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_dongman);
		}
		else if (StringUtils.isStringEqual(id, "1189977"))// 英剧
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_englishdrama);
		}
		else if (StringUtils.isStringEqual(id, "998115"))// 日剧
		{
			d = JianjianApplication.getInstance().getResources()
					.getDrawable(R.drawable.home_choice_japandrama);
		}
		
		// Still null when no branch matched.
		return d;
	}
}
