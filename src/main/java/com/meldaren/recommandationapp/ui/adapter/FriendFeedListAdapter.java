/*
 * Extends the feed list adapter so rows whose contentType is 8 render as operator bars built by
 * OperatorViewManager and tagged for the friends tab. Every other row is drawn by the parent
 * class.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.operation.OperatorData;
import com.meldaren.recommandationapp.operation.OperatorViewManager;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.view.OperatorView;

import java.util.ArrayList;

public class FriendFeedListAdapter extends FeedListAdapter {
	public FriendFeedListAdapter(BaseActivity context, ArrayList<Recommendation> lstRec, AbsListView listView) {
		super(context, lstRec, listView);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// Returning 8 as a view type needs the inherited getViewTypeCount to exceed 8, because
		// ListView only accepts types below that count.
		Recommendation selected = getItem(position);
		// content type 8 is an operator bar
		if (selected.contentType == 8) return 8;
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		if (mListRec.get(position).contentType == 8) {
			// ListView recycles only views of the same type, so a non-null convertView here came
			// from an earlier contentType 8 row; a new manager wraps it and this row's data on
			// each bind.
			OperatorViewManager operatorViewManager = new OperatorViewManager(mContext, (OperatorView)convertView, (OperatorData)getItem(position));
			operatorViewManager.postion = position;
			operatorViewManager.tabName = "朋友";
			operatorViewManager.location = 1;
			operatorViewManager.getView().getDevideLine().setVisibility(View.VISIBLE);
			operatorViewManager.getView().getWhiteDevideLine().setVisibility(View.GONE);
			ret = operatorViewManager.getView();
		} else {
			return super.getView(position, convertView, parent);
		}
		return ret;
	}

}
