/*
 * Binds a grid of channel cells to the SearchCategory list held by the presenter, showing each
 * cell's name and picture. The presenter owns the data: the count and each item are read from
 * getDatas() on every call, so the grid always reflects the list the presenter currently holds. A
 * category whose tagId is "-1" is the "more" cell. It gets a bundled drawable and opens a page
 * built from getMoreDatas(). Every other cell opens its own category page and sends an analytics
 * event.
 */
package com.meldaren.recommandationapp.mvp.choice.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.mvp.choice.presenter.IChannelInfoPresenter;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

//我的口碑频道
public class WordMouthGridViewAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to start activities; the constructor only accepts a BaseActivity,
     * so this is always an activity.
     */
    private Context mContext;
    private IChannelInfoPresenter mChoicePresenter;

    public WordMouthGridViewAdapter(BaseActivity context, IChannelInfoPresenter presenter) {
        mContext = context;
        mChoicePresenter = presenter;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row before the presenter
        // has data.
        return mChoicePresenter.getDatas() == null ? 0 : mChoicePresenter.getDatas().size();
    }

    @Override
    public SearchCategory getItem(int position) {
        // Reads the presenter's list at call time and returns null only when there is no list at
        // all.
        return mChoicePresenter.getDatas() == null ? null : mChoicePresenter.getDatas().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled, and a reused view keeps its old picture and click listener, so both
        // are reset below on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.home_choice_channel_item, null);
        }

        final SearchCategory itemData = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.channel_name);
        SimpleDraweeView icon = (SimpleDraweeView) convertView.findViewById(R.id.channel_icon);
        name.setText(itemData.name);

        // The sentinel tagId "-1" marks the "more" cell rather than a real category.
        if (!StringUtils.isStringEqual(itemData.tagId, "-1")) {
            if (!TextUtils.isEmpty(itemData.img)) {
                icon.setImageURI(Uri.parse(itemData.img));
            } else {
                // Clearing the image with a null URI stops a recycled cell from showing the
                // previous category's picture when img is empty.
                icon.setImageURI((Uri) null);
            }
        } else {
            icon.setImageURI(Uri.parse("res://com.bralenex/" + R.drawable.home_choice_more));
        }

        // A new listener is set on each bind, so a recycled cell never keeps the action of the
        // category it showed before.
        if (StringUtils.isStringEqual(getItem(position).tagId, "-1")) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    it.putExtra("pagetype", 17);
                    Bundle bundle = new Bundle();
                    // The "more" page receives the presenter's extra categories, fetched at the
                    // moment of the click.
                    bundle.putSerializable("intent_data", mChoicePresenter.getMoreDatas());
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {//查看消息提醒
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(mContext, CommenActivity.class);
                    it.putExtra("pagetype", 10);
                    Bundle bundle = new Bundle();
                    // getItem is called again when the click happens, so the page gets whatever
                    // category sits at this index at that time.
                    bundle.putSerializable("Fragment_CataGroy", getItem(position));
                    it.putExtra("Bundle", bundle);
                    mContext.startActivity(it);
                    //zhuge
                    HashMap<String, Object> map = new HashMap<>();
                    // The analytics event is sent after the page is started and carries a fixed
                    // tab label as its only property.
                    map.put("catagory_name", "首页tab");
                    ZhugeSDK.getInstance().track(parent.getContext(), "查看消息提醒", map);
                }
            });
        }

        return convertView;
    }
}
