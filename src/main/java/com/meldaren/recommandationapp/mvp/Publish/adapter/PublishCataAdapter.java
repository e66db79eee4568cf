/*
 * Lists the publish categories from Utils.getRecPublishCata as icon and name cells in a
 * RecyclerView. Each cell's click records the category in mSelectedCata and then opens
 * TagRecSearchActivity with that category and a source flag of 1. The list is loaded once in the
 * constructor, and nothing here changes it afterwards.
 */
package com.meldaren.recommandationapp.mvp.Publish.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

/**
 * 推荐发布类别
 */

public class PublishCataAdapter extends RecyclerView
        .Adapter<PublishCataAdapter.ViewHolder> {

    public ArrayList<SearchCategory> cataList = new ArrayList<SearchCategory>();

    public BaseActivity mContext;
    /**
     * Last category the user tapped, or null until a cell is clicked.
     */
    public SearchCategory mSelectedCata;

    public PublishCataAdapter(BaseActivity context) {
        mContext = context;
        cataList = Utils.getRecPublishCata();
    }

    /**
     * Looks up the icon and name views once per inflated cell so binding doesn't search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView cataIcon;
        private TextView cataName;
        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cataIcon = (ImageView) this.itemView.findViewById(R.id.cata_icon);
            cataName = (TextView) this.itemView.findViewById(R.id.cata_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With no parent given, the layout root's own layout_ attributes are not applied by this
        // call.
        View view = View.inflate(mContext, R.layout.publish_cataicon_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The item is captured as final so the click acts on the category bound to this cell at
        // bind time, even after the holder is reused.
        final SearchCategory cataItem = cataList.get(i);
        viewHolder.cataIcon.setImageResource(cataItem.icon);
        viewHolder.cataName.setText(cataItem.name);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedCata = cataItem;
                startEntityChooseActivity(cataItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cataList.size();
    }

    private void startEntityChooseActivity(SearchCategory catagoryValue) {
        final Intent intent = new Intent(mContext, TagRecSearchActivity.class);
        // The value 1 is passed as SEARCH_COME_FROM so the search screen can tell it was opened
        // from publishing.
        intent.putExtra("SEARCH_COME_FROM", 1);
        // The category extra is left out when no category is passed.
        if (catagoryValue != null)
            intent.putExtra("category", catagoryValue);
        mContext.startActivity(intent);
    }


}
