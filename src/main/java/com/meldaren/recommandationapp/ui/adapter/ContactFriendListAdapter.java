/*
 * Binds a list of phone-contact friends. Each row has a name, an in-app name, an avatar, a
 * follow-status button and an alphabetical catalog header. getView fills each row from
 * ContactFriendData and delegates the button to setTextByStatus. A tap there calls AttentionUtil
 * to follow or unfollow. On success it updates the item's notice status and calls
 * notifyDataSetChanged, so the next getView pass redraws the button from the new status. Taps on
 * the avatar or the row open the friend's profile and record a statistics event. Header placement
 * uses the same first-letter scan as the other list adapters.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.ContactFriendData;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.base.adapter.LazyLoadAdapter;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

public class ContactFriendListAdapter extends LazyLoadAdapter {

    /**
     * Held by reference; getCount assumes it is non-null even though getItem and getItemId check
     * for null.
     */
    private ArrayList<ContactFriendData> mListRec;
    private BaseActivity mContext;

    public ContactFriendListAdapter(BaseActivity activity, ArrayList<ContactFriendData> lstRec,
                                    AbsListView listView) {
        // The list view goes to LazyLoadAdapter, which supplies mImageLoader and the isScrolling
        // state used when loading avatars.
        super(listView);
        mContext = activity;
        mListRec = lstRec;
    }

    @Override
    public int getCount() {
        return mListRec.size();
    }

    @Override
    public ContactFriendData getItem(int arg0) {
        return mListRec == null ? null : mListRec.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return mListRec == null ? 0 : mListRec.get(arg0).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Rows are recycled, so every listener and visibility below is set again on each bind
            // for the current item.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_contact_friend_item, null);
        }

        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvJianjianName = (TextView) convertView.findViewById(R.id.tv_jianjian_name);
        ImageView ivBadge = (ImageView) convertView.findViewById(R.id.iv_badge);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        TextView tvLetter = (TextView) convertView.findViewById(R.id.catalog);

        final ContactFriendData data = getItem(position);
        if (data != null) {
            // Uses the contact-book name when it is non-empty; otherwise it falls back to the
            // Weibo name, e.g. "" plus "Li" shows "Li".
            if (!TextUtils.isEmpty(data.getContactsName())) {
                tvName.setText(data.getContactsName());
            } else {
                tvName.setText(data.getWeiboName());
            }

            tvJianjianName.setText(data.getName());
            // The button's text and selected state come from the item's notice status read inside
            // setTextByStatus.
            setTextByStatus(data.getStatus(), tvStatus, data);
            // Passes the inherited scroll state and R.drawable.user_icon to the loader along with
            // the head image.
            mImageLoader.displayBadgeImage(data.getHeadImage(), ivBadge, isScrolling(),
                    R.drawable.user_icon);

            // The avatar and the whole row lead to the same profile and record the same statistics
            // event.
            ivBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Utils.startUserProfileActivity(mContext, data.getId(), "");
                    MiStatInterface.recordCountEvent("手机联系人", "点击好友item");
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    MiStatInterface.recordCountEvent("手机联系人", "点击好友item");
                    Utils.startUserProfileActivity(mContext, data.getId(), "");

                }
            });
            // Shows the header only on the first row whose upper-cased sort letter equals this
            // row's first character.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(data.getSortLetters());
            } else {
                tvLetter.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Maps the notice status to the button: NOTICE_EACH and NOTICE_SIGNAL both show as selected
     * with their own text, and any other value shows NOTNOTICE_STR unselected.
     */
    private void setTextByStatus(int status, TextView mAttenButton, final ContactFriendData mItem) {

        if (mItem.getNoticeStatus() == Fan.NOTICE_EACH) {
            mAttenButton.setText(Fan.NOTICE_EACH_STR);
            mAttenButton.setSelected(true);

        } else if (mItem.getNoticeStatus() == Fan.NOTICE_SIGNAL) {
            mAttenButton.setText(Fan.NOTICE_SIGNAL_STR);
            mAttenButton.setSelected(true);
        } else {
            mAttenButton.setText(Fan.NOTNOTICE_STR);
            mAttenButton.setSelected(false);
        }

        // The click reads mItem's status when it happens, not when the row was bound, so it acts
        // on the latest stored status.
        mAttenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any status other than NOTNOTICE, whether mutual or one-way, counts as followed
                // and leads to an unfollow request.
                if (mItem.getNoticeStatus() != Fan.NOTNOTICE) {
                    AttentionUtil.cancellAttention(mContext, mItem.getId(), 0L,
                            new FusionCallBack() {

                                @Override
                                public void onFinish(FusionMessage message) {
                                    super.onFinish(message);
                                    // After an unfollow the status is set locally to NOTNOTICE
                                    // rather than read from the response, and the list redraws.
                                    mItem.setNoticeStatus(Fan.NOTNOTICE);
                                    notifyDataSetChanged();
                                };

                                // On failure the item is left unchanged, so the button keeps its
                                // previous state.
                                public void onFailed(FusionMessage message) {
                                    super.onFailed(message);

                                }
                            });
                } else {
                    AttentionUtil.addAttention(mContext, mItem.getId(), 0L,
                            new FusionCallBack() {

                                @Override
                                public void onFinish(FusionMessage message) {
                                    super.onFinish(message);
                                    // After a follow the new status comes from the response data,
                                    // cast to Integer; a null response would throw when unboxed.
                                    mItem.setNoticeStatus((Integer) message.getResponseData());
                                    notifyDataSetChanged();
                                };

                                public void onFailed(FusionMessage message) {
                                    super.onFailed(message);

                                }
                            });
                }

            }
        });

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the sort letters; an empty string throws.
        return mListRec.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // Linear scan comparing upper-cased first characters, so "b" matches section 'B'.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mListRec.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 matches no position, so no header is shown.
        return -1;
    }
}
