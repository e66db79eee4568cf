/*
 * Accumulates pages of a friend feed made of feeds, favorites and operation cards. addData merges
 * a page into these lists and clearData resets them. arrageListData then flattens them into
 * wholeData for display. clearData leaves wholeData as it is; only arrageListData rebuilds it.
 */
package com.meldaren.recommandationapp.model;

import com.meldaren.recommandationapp.operation.OperatorData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class FriendStatusData implements Serializable {
	public ArrayList<Recommendation> feeds=new ArrayList<Recommendation>();
	public ArrayList<Recommendation> favorites=new ArrayList<Recommendation>();
	public ArrayList<OperatorData> operationCardList=new ArrayList<OperatorData>();
	public ArrayList<Recommendation> wholeData=new ArrayList<Recommendation>();
	public String stamp;

	public void clearData() {
		feeds.clear();
		favorites.clear();
		operationCardList.clear();
		stamp = "";
	}

	/**
	 * Appends the page's three lists and takes its stamp; a null page changes nothing.
	 */
	public void addData(FriendStatusData data) {
		if (data != null) {
			feeds.addAll(data.feeds);
			favorites.addAll(data.favorites);
			operationCardList.addAll(data.operationCardList);
			stamp = data.stamp;
		}
	}
	
	public boolean isFavoriteEmpty() {
		return favorites==null||favorites.isEmpty();
	}
	
	/**
	 * Returns true when operationCardList is null or empty, in the same sense as isFeedEmpty.
	 */
	public boolean isOperationEntity() {
		return operationCardList==null||operationCardList.isEmpty();
	}
	
	public boolean isFeedEmpty() {
		return feeds==null||feeds.isEmpty();
	}
	
	public boolean isEmpty() {
		return ((isFeedEmpty()&&isFavoriteEmpty())&&isOperationEntity());
	}
	

	
	/**
	 * Copies the feeds, inserts favorites at pos plus the count already inserted, then inserts the sorted cards at position+i.
	 * Example: with five feeds, favorites at pos 2 and 4 land at indices 2 and 5.
	 */
	public void arrageListData() {
		wholeData.clear();
		wholeData.addAll(feeds);
		int added=0;
		for(int i=0;i<favorites.size();i++){
			// Favorites with pos beyond the feed count are dropped. For an accepted favorite, the
			// index added+pos is at most wholeData's current size, so add stays in range.
			if(favorites.get(i).pos<=feeds.size()){
				favorites.get(i).contentType=100;
				wholeData.add(added+favorites.get(i).pos,favorites.get(i));
				added++;
			}
		}
		int size;
		Collections.sort(operationCardList);
		if(operationCardList==null){
			size=0;
		}else{
			size=operationCardList.size();
		}
		for(int i=0;i<size;i++){
			try {
				// The +i offset counts the cards already inserted ahead of this one. A card whose
				// shifted position passes the end of the list is skipped.
				if(operationCardList.get(i).position+i<=wholeData.size()){
					operationCardList.get(i).contentType=8;
					wholeData.add(operationCardList.get(i).position+i,operationCardList.get(i));
				}
			} catch (Exception e) {
			}
			
		}
	}
}
