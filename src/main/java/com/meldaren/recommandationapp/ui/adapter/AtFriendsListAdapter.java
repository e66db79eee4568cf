/*
 * Shows a list of users with a display name, an avatar and a catalog letter. The letter header
 * appears only on the first row of each sort-letter group. For each row, getView takes the first
 * character of the user's sort letters through getSectionForPosition. It then shows the header
 * only if getPositionForSection finds that this row is the first with that character. The list
 * passed to the constructor is kept by reference, so it is the caller's list that the adapter
 * shows.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.ArrayList;

public class AtFriendsListAdapter extends BaseAdapter {

    private ArrayList<User> mListUser;
    private Context mContext;

    /**
     * The listView argument is not stored; only the context and the list are kept.
     */
    public AtFriendsListAdapter(Context context, ArrayList<User> lstUser, AbsListView listView) {
        super();
        mContext = context;
        mListUser = lstUser;
    }

    @Override
    public int getCount() {
        return mListUser.size();
    }

    @Override
    public User getItem(int arg0) {
        return mListUser.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are user ids, so getItemId depends on User.getId rather than on the position.
        return mListUser.get(arg0).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled view; recycled rows have every field
            // rewritten below, including the header visibility.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
        }
        TextView tvName = ViewHolderUtils.get(convertView, R.id.tv_name);
        SimpleDraweeView ivBadge = ViewHolderUtils.get(convertView, R.id.iv_badge);
        User user = mListUser.get(position);
        TextView tvLetter = ViewHolderUtils.get(convertView, R.id.catalog);
        String name = Utils.getUserRemark(mContext, user);
        tvName.setText(name);

        ivBadge.setImageURI(Uri.parse(user.getHeadImage()));
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);

        // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            // Example: sort letters "A", "A", "B" give headers on rows 0 and 2 only, because row 1
            // maps back to row 0.
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(user.getSortLetters());
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the first character as stored, not upper-cased; an empty sort string throws
        // StringIndexOutOfBoundsException.
        return mListUser.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Scans from the top on every call, so binding a row costs time linear in the list size.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mListUser.get(i).getSortLetters();
            // Upper-cases before comparing, so a stored "a" matches section 'A' (65).
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 never equals a row position, so when nothing matches no header is shown.
        return -1;
    }
}
