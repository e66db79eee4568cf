/*
 * Binds message history into rows showing the sender's name and avatar, the message text, a time
 * line and a preview of the source entity as either text or a thumbnail. The preview text depends
 * on the message type, and a small icon appears when the source's owner is found in the current
 * user's friend list. Tapping the sender's avatar opens their profile.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.data.HistoryMessageDetailData;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.ArrayList;

public class HistoryMessageAdapter extends BaseAdapter {

    /**
     * ListView keeps one recycle pool per type; getItemViewType reports TYPE_MESSAGE for every
     * position, so every row uses message_item.
     */
    private static final int TYPE_COUNT = 2;

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_VOTE = 1;

    private Context mContext;

    /**
     * May be null; getCount then returns 0.
     */
    private ArrayList<HistoryMessageDetailData> mListRec;

    public HistoryMessageAdapter(Context context, ArrayList<HistoryMessageDetailData> lstRec) {
        mContext = context;
        mListRec = lstRec;
    }

    @Override
    public int getCount() {
        return mListRec == null ? 0 : mListRec.size();
    }

    @Override
    public int getItemViewType(int position) {
        getItem(position);
        return TYPE_MESSAGE;

    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public HistoryMessageDetailData getItem(int position) {
        return mListRec == null ? null : mListRec.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled convertView already has the layout of its type, so only a new view needs
        // inflating.
        if (convertView == null) {
            switch (type) {
                case TYPE_VOTE:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.message_vote_item, null);
                    break;
                case TYPE_MESSAGE:
                default:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
                    break;

            }
        }

        // data.friend is read for the name, avatar and profile link, so every item needs a friend.
        final HistoryMessageDetailData data = getItem(position);
        TextView tvName = ViewHolderUtils.get(convertView, R.id.tv_user);
        tvName.setText(Utils.getUserRemark(mContext, data.friend));

        TextView tvEntity = ViewHolderUtils.get(convertView, R.id.tv_entity_text);
        SimpleDraweeView ivEntity = ViewHolderUtils.get(convertView, R.id.tv_entity_image);

        SimpleDraweeView userIcon = ViewHolderUtils.get(convertView, R.id.user_icon);

        // With no source both preview views are hidden, so a recycled row cannot show another
        // message's entity.
        if (data.source != null) {
            // types 6-8 show the source title when there is no image
            if (data.type == 8 || data.type == 6 || data.type == 7) {
                // An image, when present, wins over text: only the first image's small version is
                // shown and the text view is hidden.
                if (data.source.getImages() == null || data.source.getImages().size() == 0) {
                    tvEntity.setVisibility(View.VISIBLE);
                    tvEntity.setText(data.source.title);
                    ivEntity.setVisibility(View.GONE);
                } else {
                    tvEntity.setVisibility(View.GONE);
                    ivEntity.setVisibility(View.VISIBLE);
                    ivEntity.setImageURI(Uri.parse(data.source.getImages().get(0).small));
                }

            } else {
                if (data.source == null)
                    return convertView;
                // Other types fall back to the source description instead of its title when there
                // are no images.
                if (data.source.getImages() == null || data.source.getImages().size() == 0) {
                    tvEntity.setVisibility(View.VISIBLE);
                    tvEntity.setText(data.source.getDescription());
                    ivEntity.setVisibility(View.GONE);
                } else {
                    tvEntity.setVisibility(View.GONE);
                    ivEntity.setVisibility(View.VISIBLE);
                    ivEntity.setImageURI(Uri.parse(data.source.getImages().get(0).small));
                }
            }
        } else {
            tvEntity.setVisibility(View.GONE);
            ivEntity.setVisibility(View.GONE);
        }

        TextView tvContent = ViewHolderUtils.get(convertView, R.id.tv_content);
        tvContent.setText(data.content);

        TextView timeSpace = ViewHolderUtils.get(convertView, R.id.tv_time_space);
        SimpleDraweeView ivBadge = ViewHolderUtils.get(convertView, R.id.img_badge);
        ivBadge.setImageURI(Uri.parse(data.friend.getHeadImage()));
        // The listener captures this row's data and is replaced on each bind, so a recycled view
        // opens the right profile.
        ivBadge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.startUserProfileActivity(mContext, data.friend.getId(), "消息列表");

            }
        });


        // The entity name is appended after two spaces only when the source's entity id differs
        // from its tag id; otherwise the line holds just the formatted time.
        if (data.source != null && (data.source.getEntityId() != data.source.tagId)) {
            timeSpace.setText(Utils.formatTimeForMessage(mContext, data.createTime) + "  " + data.source.getEntityName());
        } else {
            timeSpace.setText(Utils.formatTimeForMessage(mContext, data.createTime));
        }

        // look up the owner of the source feed among the user's friends
        User feedFriend = null;
        // The search runs only when the message names no common friend; the loop does not stop
        // early, so with duplicate ids the last match is used.
        if (data.commonFriend == null && data.source != null) {
            if (UserAccountInfo.getInstance().getFriendFromlist() != null) {
                for (int i = 0; i < UserAccountInfo.getInstance().getFriendFromlist().size(); i++) {
                    if (UserAccountInfo.getInstance().getFriendFromlist().get(i).getId() == data.source.getUserId()) {
                        feedFriend = UserAccountInfo.getInstance().getFriendFromlist().get(i);
                    }
                }
            }
        }

        // The icon is hidden when no friend matched, the friend list is null or empty, or a common
        // friend is set.
        if (feedFriend != null) {
            userIcon.setImageURI(Uri.parse(feedFriend.getHeadImageSmall()));
            userIcon.setVisibility(View.VISIBLE);
        } else {
            userIcon.setVisibility(View.GONE);
        }

        return convertView;
    }


}
