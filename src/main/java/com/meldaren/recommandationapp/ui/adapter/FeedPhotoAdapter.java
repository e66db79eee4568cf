/*
 * Binds a list of photos to image cells, loading each through Fresco at the size chosen by
 * photoSize and the aspect ratio set by setRatio. Tapping a cell records a click event and opens
 * PhotoReviewActivity on the whole list, starting at the tapped photo. The list, ratio and size
 * are plain fields read at bind time, so changes show only once the host list rebinds its rows.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.util.ViewHolderUtils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedPhotoAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0, so getView is never reached with a null list.
     */
    private ArrayList<RecPhoto> items;
    private final LayoutInflater mInflater;
    private Context context;
    /**
     * Sent as the "position" property of the click event; stays null unless the caller assigns it.
     */
    public String location;

    /**
     * Width-to-height ratio given to each SimpleDraweeView; the default 1 gives square cells.
     */
    private float ratio = 1;

    //1:小图 2:中图 其他:原图
    private int photoSize = 1;

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for visible rows to
     * rebind.
     */
    public void setItems(ArrayList<RecPhoto> items) {
        this.items = items;
    }

    public FeedPhotoAdapter(Context context, ArrayList<RecPhoto> buckets) {
        this.items = buckets;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecPhoto getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_entity_photo_item, null);
        }

        SimpleDraweeView ivImage = (SimpleDraweeView) ViewHolderUtils.get(convertView, R.id.iv_posters);
        ivImage.setAspectRatio(ratio);
        RecPhoto bean = getItem(position);
        if (photoSize == 1) {
            ivImage.setImageURI(Uri.parse(bean.small));
        } else if (photoSize == 2) {
            ivImage.setImageURI(Uri.parse(bean.middle));
        } else {
            ivImage.setImageURI(Uri.parse(bean.origin));
        }

        ivImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> eventObject = new HashMap<>();
                eventObject.put("click_area", "图片");
                eventObject.put("position", location);
                ZhugeSDK.getInstance().track(context, "单条Feed", eventObject);
                // The viewer receives the entire list as "paths" and the tapped index as
                // "default_selection", so it can page through every photo starting from this one.
                Intent galleryIntent = new Intent(context, PhotoReviewActivity.class);
                galleryIntent.putExtra("paths", items);
                galleryIntent.putExtra("model", 4);
                galleryIntent.putExtra("from_net", true);
                galleryIntent.putExtra("default_selection", position);
                // The context must be an Activity, because the fade transition applied right after
                // startActivity casts it to one.
                context.startActivity(galleryIntent);
                ((Activity) context).overridePendingTransition(R.anim.alpha_in,
                        R.anim.alpha_out);
            }
        });

        return convertView;
    }

    public int getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(int photoSize) {
        this.photoSize = photoSize;
    }

}
