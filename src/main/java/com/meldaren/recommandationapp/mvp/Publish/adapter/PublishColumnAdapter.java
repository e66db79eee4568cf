/*
 * Feeds a ListView of publish columns from a list the caller supplies, showing each item's getName
 * in a fixed-height row. The list is kept by reference rather than copied, so the caller's later
 * changes appear once the list view redraws.
 */
package com.meldaren.recommandationapp.mvp.Publish.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishColunmItem;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

/**
 * 栏目选择列表适配器
 */

public class PublishColumnAdapter extends BaseAdapter{
    private BaseActivity mContext;
    private ArrayList<PublishColunmItem> mColumnList;

    public PublishColumnAdapter(BaseActivity context, ArrayList<PublishColunmItem> list) {
        mContext = context;
        mColumnList = list;
    }

    @Override
    public int getCount() {
        return mColumnList.size();
    }

    @Override
    public PublishColunmItem getItem(int position) {
        return mColumnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id shifts if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.publish_column_item_layout, null);
        }

        // The row is inflated without a parent and so has no list layout params, so a 58dp
        // full-width height is set on each call, reused rows included.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(58));
        convertView.setLayoutParams(params);

        TextView itemName = (TextView) convertView.findViewById(R.id.column_name);
        itemName.setText(getItem(position).getName());

        return convertView;
    }
}
