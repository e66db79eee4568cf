/*
 * Shows the user's personal columns, as loaded by PublishSelectColumnMessage, in a ListView, one
 * columnName per 58dp row. It is built like PublishColumnAdapter and reuses its row layout, but it
 * reads the public columnName field of PublishSelectColunmItem. The caller's list is kept by
 * reference, not copied.
 */
package com.meldaren.recommandationapp.mvp.Publish.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class PublishSelectColumnAdapter extends BaseAdapter {

    private BaseActivity mContext;
    private ArrayList<PublishSelectColunmItem> mColumnList;

    public PublishSelectColumnAdapter(BaseActivity context, ArrayList<PublishSelectColunmItem> list) {
        mContext = context;
        // The caller's list is stored as is, so a null list makes getCount throw.
        mColumnList = list;
    }

    @Override
    public int getCount() {
        return mColumnList.size();
    }

    @Override
    public PublishSelectColunmItem getItem(int position) {
        return mColumnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.publish_column_item_layout, null);
        }

        // Inflating with a null parent leaves no layout params, so each row gets a full-width 58dp
        // height here.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(58));
        convertView.setLayoutParams(params);

        TextView itemName = (TextView) convertView.findViewById(R.id.column_name);
        itemName.setText(getItem(position).columnName);

        return convertView;
    }
}
