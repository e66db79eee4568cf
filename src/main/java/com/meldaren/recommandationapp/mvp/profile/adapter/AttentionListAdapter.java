/*
 * Fills list rows for a list of Fan entries with an avatar, a name and a follow-state button, and
 * turns button taps into AttentionUtil calls. getView reads the Fan at a position and sets the
 * button's label and selected state from its notice status. It then wires two listeners: the
 * button toggles the status through AttentionUtil and, on success, writes the new status into the
 * same Fan object and calls notifyDataSetChanged so the row redraws; a tap on the row opens the
 * user profile. The list is held by reference, so the callbacks update the caller's Fan objects.
 */
package com.meldaren.recommandationapp.mvp.profile.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class AttentionListAdapter extends BaseAdapter {

    private BaseActivity mContext;
    /**
     * The caller's list, held without a copy; getCount and getItem read it directly.
     */
    private ArrayList<Fan> mFansList;

    public AttentionListAdapter(BaseActivity context,ArrayList<Fan> mFansList){
        mContext = context;
        this.mFansList = mFansList;
    }

    @Override
    public int getCount() {
        return mFansList.size();
    }

    @Override
    public Fan getItem(int position) {
        return mFansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so only a missing view is inflated. Every view, new or reused, is
        // fully rebound below, listeners included, so nothing from an earlier position stays on
        // it.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.fanlist_item_layout,null);
        }

        SimpleDraweeView mUserIcon = (SimpleDraweeView)convertView.findViewById(R.id.user_icon);
        TextView mTitle = (TextView)convertView.findViewById(R.id.item_title);
        TextView view = (TextView)convertView.findViewById(R.id.sub_title);
        final TextView mAttenButton = (TextView)convertView.findViewById(R.id.attention_button);
        // Final so the listeners can capture it; they act on this Fan object, not on the position.
        final Fan mItem = getItem(position);
        mUserIcon.setImageURI(Uri.parse(mItem.getHeadImageSmall()));
        mTitle.setText(mItem.getName());
        // Both following states select the button, each with its own label; any other status value
        // gets the unselected label.
        if(mItem.getNoticeStatus() == Fan.NOTICE_EACH){
            mAttenButton.setText(Fan.NOTICE_EACH_STR);
            mAttenButton.setSelected(true);
        }else if(mItem.getNoticeStatus() == Fan.NOTICE_SIGNAL){
            mAttenButton.setText(Fan.NOTICE_SIGNAL_STR);
            mAttenButton.setSelected(true);
        }else{
            mAttenButton.setText(Fan.NOTNOTICE_STR);
            mAttenButton.setSelected(false);
        }

        mAttenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than NOTNOTICE counts as followed, so a tap cancels; otherwise
                // it adds.
                if (mItem.getNoticeStatus() != Fan.NOTNOTICE) {
                    AttentionUtil.cancellAttention(mContext, mItem.getId(), 0, new FusionCallBack() {
                        @Override
                        public void onFinish(FusionMessage msg) {
                            super.onFinish(msg);
                            // The status is set locally instead of being read back, and
                            // notifyDataSetChanged rebinds the button through the branches above.
                            mItem.setNoticeStatus(Fan.NOTNOTICE);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(FusionMessage msg) {
                            // On failure the Fan is untouched, so the button keeps its old label.
                            super.onFailed(msg);

                        }
                    });
                } else {
                    AttentionUtil.addAttention(mContext, mItem.getId(), 0, new FusionCallBack() {
                        @Override
                        public void onFinish(FusionMessage msg) {
                            super.onFinish(msg);
                            // The new status is unboxed from the response data, so a reply equal
                            // to NOTICE_EACH or NOTICE_SIGNAL picks the matching label on the next
                            // bind; data that is not an Integer throws at this cast.
                            mItem.setNoticeStatus((int) msg.getResponseData());
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(FusionMessage msg) {
                            super.onFailed(msg);
                        }
                    });
                }

            }

        });

        // Taps anywhere else in the row open the profile for this Fan's id, with an empty third
        // argument.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startUserProfileActivity(mContext, mItem.getId(), "");
            }
        });
        return convertView;
    }
}
