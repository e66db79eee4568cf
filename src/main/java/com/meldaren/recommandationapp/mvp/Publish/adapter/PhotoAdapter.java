/*
 * Backs the publish screen's photo grid: it shows the chosen photos plus a trailing "add" tile, up
 * to nine cells in all. Local photos are decoded from their file path through Fresco at a reduced
 * size, and other photos load straight from their URI. Tapping the add tile opens
 * PhotoChooseActivity2 with the number of slots left, and tapping a photo opens
 * PhotoReviewActivity at that photo. getItem returning null is what marks a cell as the add tile,
 * and getView and the click handlers both rely on that.
 */
package com.meldaren.recommandationapp.mvp.Publish.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;

import java.util.ArrayList;

/**
 * 图片适配器
 */

public class PhotoAdapter extends BaseAdapter {
    public Activity mContext;
    /**
     * Holds copies of the caller's photos, so later changes to the caller's list don't reach the
     * grid until setPhotoList is called again.
     */
    public ArrayList<RecPhoto> photoList = new ArrayList<RecPhoto>();

    public PhotoAdapter(Activity mContext, ArrayList<RecPhoto> photoList) {
        this.mContext = mContext;
        this.photoList.addAll(photoList);
    }

    public void setPhotoList(ArrayList<RecPhoto> photoList) {
        this.photoList.clear();
        this.photoList.addAll(photoList);
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile until nine photos are present: 3 photos give 4 cells,
        // while 9 or more give exactly 9 cells and no add tile.
        return photoList == null ? 1 : photoList.size() < 9 ? photoList.size() + 1 : 9;
    }

    @Override
    public RecPhoto getItem(int position) {
        if (photoList == null) {
            return null;
        }
        // Any position at or past the photo count is the add tile and yields null.
        if (position < photoList.size()) {
            return photoList.get(position);
        } else if (position >= photoList.size()) {
            return null;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled views keep the image and listener of whatever cell they showed before, so both
        // are set again below on every call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_photochooser_item_publish, null);
        }

        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.photo);

        // A null item shows the add drawable, loaded by a resource URI built from its drawable id,
        // at any position.
        if (getItem(position) == null && position == 0) {
            imageView.setImageURI(Uri.parse("res://com.bralenex/" + R.drawable.publish_add_photo));
        } else if (getItem(position) == null && position != 0) {
            imageView.setImageURI(Uri.parse("res://com.bralenex/" + R.drawable.publish_add_photo));
        } else if (getItem(position) != null && (getItem(position).isNet == false)) {
            // Local photos are resized to 210 by 210 so a full-size file is not decoded for a
            // small cell.
            int dimension = 210;
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse("file://" + getItem(position).small))
                    .setResizeOptions(new ResizeOptions(dimension, dimension))
                    .build();
            // Passing the old controller lets Fresco reuse it when this view is recycled.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(request)
                    .build();
            imageView.setController(controller);

        } else {
            imageView.setImageURI(Uri.parse(getItem(position).small));
        }

        if (getItem(position) == null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPhotoChooseActivity();
                }
            });
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startReviewPhotoActivity(position);
                }
            });
        }

        return convertView;
    }

    private void startPhotoChooseActivity() {
        if (photoList == null) {
            photoList = new ArrayList<RecPhoto>();
        }
        Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
        // Caps the chooser at the slots left, for example 3 photos allow 6 more, and the add tile
        // only exists while fewer than nine are chosen.
        intent.putExtra("extra.max_count", 9 - photoList.size());
        mContext.startActivity(intent);

    }

    private void startReviewPhotoActivity(int postion) {
        Intent intent = new Intent(mContext, PhotoReviewActivity.class);
        if (photoList == null) {
            photoList = new ArrayList<RecPhoto>();
        }
        // Sends the whole list, with the tapped position as default_selection, so the review
        // screen can page through all photos starting at the tapped one.
        intent.putExtra("paths", photoList);
        intent.putExtra("model", 5);
        intent.putExtra("default_selection", postion);
        mContext.startActivity(intent);
    }

}
