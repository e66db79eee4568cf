/*
 * Pager adapter that produces one SearchCatagoryFragment page per search category. Each page
 * carries its SearchCategory and the shared search word in its arguments bundle, under the two
 * public key constants. As a FragmentStatePagerAdapter, pages can be destroyed and rebuilt, so
 * getItem creates a fresh fragment on every call.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.ui.fragment.SearchCatagoryFragment;

import java.util.ArrayList;

public class SearchCatagroyFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * Public so the receiving fragment can read its arguments under the same key names.
	 */
	public static final String fragmentSearchWord = "Fragment_searchWord";
	public static final String fragmentCatagory = "Fragment_CataGroy";
	private ArrayList<SearchCategory> cataList;
	private FragmentManager fragManager;
	private Activity context;
	private String searchWord;
	
	public SearchCatagroyFragmentAdapter(Activity context,
			FragmentManager fm, ArrayList<SearchCategory> cataList, String searchWord) {
		super(fm);
		this.context = context;
		this.fragManager = fm;
		this.cataList = cataList;
		this.searchWord = searchWord;
	}

	@Override
	public Fragment getItem(int position) {
		SearchCategory cata = cataList.get(position);
		
		// Created by class name through Fragment.instantiate, which needs a public no-argument
		// constructor on the fragment class.
		Fragment fragment = Fragment.instantiate(context, SearchCatagoryFragment.class.getName());

		Bundle fragmentBundle = new Bundle();
		fragmentBundle.putSerializable(fragmentCatagory, cata);
		fragmentBundle.putString(fragmentSearchWord, searchWord);
		fragment.setArguments(fragmentBundle);
		
		return fragment;
	}

	@Override
	public int getCount() {
		// The page count tracks the category list size, and getItem indexes that same list by page
		// position.
		return cataList.size();
	}

}
