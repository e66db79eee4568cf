/*
 * Supplies one GalleryReviewFragment per RecPhoto to a ViewPager and gives each page the shared
 * click listener. Pages report POSITION_NONE and no state is saved, so every notifyDataSetChanged
 * rebuilds all pages from whatever the list holds at that moment.
 */
package com.meldaren.recommandationapp.module.photochooser;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.zoom.GalleryReviewFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryReviewAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept as the caller's list object, so items the caller removes from that list change getCount
     * and the pages after notifyDataSetChanged.
     */
    private List<RecPhoto> mImagePaths;
    private GalleryReviewFragment.OnGalleryReviewItemClickListener mListener;

    public GalleryReviewAdapter(FragmentActivity context, ArrayList<RecPhoto> paths, GalleryReviewFragment.OnGalleryReviewItemClickListener listener) {
        super(context.getSupportFragmentManager());
        mImagePaths = paths;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    // 返回POSITION_NONE，使notifyDataSetChanged时所有页面都重新创建
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int pos) {
        // The position goes in with the photo, so each fragment gets the index it had in the list
        // when it was built.
        GalleryReviewFragment fragment = GalleryReviewFragment.getInstance(mImagePaths.get(pos), pos);
        fragment.setOnGalleryItemClickListener(mListener);
        return fragment;
    }

    /**
     * 不保存页面状态
     */
    @Override
    public Parcelable saveState() {
        // Returning null writes no page state into the pager's saved state.
        return null;
    }
}
