/*
 * Extends the feed adapter for an entity detail screen. Items with contentType 5 are treated as
 * votes and rendered wholly by FeedListAdapter. Any other item is inflated from its own layout and
 * passed to the parent's getView for the shared fields. This method then adds an optional tag
 * label and an optional "more" link. The link opens CommenActivity with pagetype 4 and a Bundle
 * holding the author's userId and the entity id as tagId.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;

import java.util.ArrayList;

public class EntityDetailFeedAdapter extends FeedListAdapter {
    private ArrayList<Recommendation> mListRec = new ArrayList<Recommendation>();
    protected WxFriendShare wxFriendShare;

    public EntityDetailFeedAdapter(BaseActivity activity, ArrayList<Recommendation> lstRec,
                                   AbsListView listView, boolean hasDivider) {
        super(activity, lstRec, listView, hasDivider);
    }
    

    /**
     * Type values returned by getItemViewType for vote and non-vote rows.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_VOTE = 2;
    private static final int TYPE_COUNT = 3;


    @Override
    public int getItemViewType(int position) {
        Recommendation rec = getItem(position);
        // A null item or any contentType other than 5 falls back to TYPE_DEFAULT.
        if (rec != null && rec.contentType == 5) {
            return TYPE_VOTE;
        } else {
            return TYPE_DEFAULT;
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Recommendation getItem(int arg0) {
        return super.getItem(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return super.getItemId(arg0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = null;
        int type = getItemViewType(position);
        // vote items have no view of their own here: they get the parent's vote row, without the
        // tag and "more" views below
        if (type == TYPE_VOTE) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            // A recycled convertView is reused as is, and only a missing one is inflated from
            // layout_entity_detail_feed_item.
            convertView = LayoutInflater.from(super.getmContext()).inflate(R.layout.layout_entity_detail_feed_item, null);
        }
        // The parent's return value is ignored; this method goes on with and returns the view it
        // passed in.
        super.getView(position,convertView,parent);

        TextView textView = (TextView) convertView.findViewById(R.id.list_cata_tag);
        TextView gotoMoreTv = (TextView) convertView.findViewById(R.id.list_goto_more_tv);
        View moreDevide = convertView.findViewById(R.id.more_devide);
        // The tag label is hidden when itemTagStr is null or empty, and shown with that text
        // otherwise.
        if (TextUtils.isEmpty(getItem(position).itemTagStr)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getItem(position).itemTagStr);
        }
        // gotoMore controls the link and its divider together, so both are shown or hidden as a
        // pair.
        if (getItem(position).gotoMore) {
            gotoMoreTv.setVisibility(View.VISIBLE);
            moreDevide.setVisibility(View.VISIBLE);
            gotoMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The item is looked up again at click time from the captured position, so the
                    // extras come from whatever item is then at that position.
                    bundle.putLong("userId", getItem(position).getUser().getId());
                    bundle.putLong("tagId", getItem(position).getEntityId());
                    Intent intent = new Intent(getmContext(), CommenActivity.class);
                    intent.putExtra("pagetype", 4);
                    intent.putExtra("Bundle", bundle);
                    getmContext().startActivity(intent);
                }
            });
        } else {
            // Both views are hidden again here so a recycled row does not keep a previous item's
            // link.
            moreDevide.setVisibility(View.GONE);
            gotoMoreTv.setVisibility(View.GONE);
        }

        item = convertView;
        return item;
    }
}
