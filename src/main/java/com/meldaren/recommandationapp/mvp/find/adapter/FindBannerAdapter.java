/*
 * Feeds banner images to the gallery as an endlessly repeating list: the reported count is
 * Integer.MAX_VALUE, and each position wraps onto the data by modulo. Each image is sized to the
 * full display width at a fixed aspect ratio.
 */
package com.meldaren.recommandationapp.mvp.find.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class FindBannerAdapter extends BaseAdapter{
    private ArrayList<ChoiceOperationItem> mData;
    private BaseActivity mContext;
    private int mWidth = Utils.dip2px(360);

    public FindBannerAdapter(BaseActivity context, ArrayList<ChoiceOperationItem> data) {
        mContext = context;
        mData = data;
        // Replaces the 360dp default with the display width in pixels.
        mWidth = mContext.getWindowManager().getDefaultDisplay().getWidth();
    }

    // 无限循环轮播
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public ChoiceOperationItem getItem(int position) {
        // Wraps the position: with 3 items, position 5 gives item 2. The list must be non-empty,
        // or the modulo divides by zero.
        return mData.get(position % mData.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.banner_item_layout, null);
        }
        final SimpleDraweeView mDrawee = (SimpleDraweeView)convertView.findViewById(R.id.item_poster);
        ViewGroup.LayoutParams params  = mDrawee.getLayoutParams();
        params.width = mWidth;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Height follows width at 1.93 to 1, so a 1080px-wide screen gets a banner about 560px
        // tall.
        mDrawee.setAspectRatio(1.93f);

        mDrawee.setLayoutParams(params);
        mDrawee.setImageURI(Uri.parse(getItem(position).image));
        return convertView;
    }
}
