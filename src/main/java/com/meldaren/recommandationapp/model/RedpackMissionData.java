/*
 * Holds the daily and fresh-user task lists and flattens them into one list for display.
 */
package com.meldaren.recommandationapp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RedpackMissionData implements Serializable {
	public ArrayList<RedPackMissionItem> freshTaskList;
	public ArrayList<RedPackMissionItem> daylyTaskList;
	
	/**
	 * Builds a header, the daily tasks, a header, then the fresh tasks; a null or empty list adds
	 * no header. Example: two daily tasks and no fresh tasks give three entries, one header
	 * followed by two tasks.
	 */
	public ArrayList<RedPackMissionItem> getWholeList(){
		ArrayList<RedPackMissionItem> wholeList=new ArrayList<RedPackMissionItem>();
		if(daylyTaskList!=null&&daylyTaskList.size()!=0){
			RedPackMissionItem item=new RedPackMissionItem();
			item.title="每日任务";
			item.itemType=RedPackMissionItem.TYPE_ITEM;
			wholeList.add(item);
			wholeList.addAll(daylyTaskList);
		}
		
		if(freshTaskList!=null&&freshTaskList.size()!=0){
			RedPackMissionItem item=new RedPackMissionItem();
			item.title="新手任务";
			item.itemType=RedPackMissionItem.TYPE_ITEM;
			wholeList.add(item);
			wholeList.addAll(freshTaskList);		
		}
		return wholeList;
	}
}
