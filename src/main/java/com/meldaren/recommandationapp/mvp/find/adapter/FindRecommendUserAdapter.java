package com.meldaren.recommandationapp.mvp.find.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

/**
 * Horizontal strip of recommended users: avatar and name. The last cell is the "more" entry,
 * which the find page turns into a jump to the add-friend screen.
 */
public class FindRecommendUserAdapter extends BaseAdapter {
    private static final int TYPE_USER = 0;
    private static final int TYPE_MORE = 1;

    private BaseActivity mContext;
    private ArrayList<User> mData;

    public FindRecommendUserAdapter(BaseActivity context, ArrayList<User> data) {
        mContext = context;
        // Kept by reference, so changes made by the caller show after notifyDataSetChanged.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public User getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? TYPE_MORE : TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.find_recommend_user_item, null);
        }
        SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.user_icon);
        TextView name = (TextView) convertView.findViewById(R.id.user_name);
        if (getItemViewType(position) == TYPE_MORE) {
            // Matches the click handling of the find page, where the last position opens the
            // add-friend screen.
            icon.getHierarchy().setPlaceholderImage(R.drawable.user_addfriend_icon);
            icon.setImageURI((Uri) null);
            name.setText("更多");
        } else {
            User user = getItem(position);
            String avatar = user.getHeadImageSmall();
            if (TextUtils.isEmpty(avatar)) {
                icon.setImageURI((Uri) null);
            } else {
                icon.setImageURI(Uri.parse(avatar));
            }
            name.setText(Utils.getUserRemark(mContext, user));
        }
        return convertView;
    }
}
