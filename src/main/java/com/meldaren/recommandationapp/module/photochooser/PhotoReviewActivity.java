/*
 * Shows a list of RecPhoto pages in a full-screen pager. Depending on the integer mode from the
 * intent, it lets the user pick photos up to a maximum, delete photos from the list, or only view
 * them. onCreate reads the list, the default page and the limits from the intent, and initView
 * wires the adapter and listeners. onPageSelected keeps mCurrentPos, the page counter and the
 * select button in step with the shown page. Edit-button taps change either mSelectedPhotos or
 * mPaths, and the back button, back key and complete button hand the resulting list to
 * NewPublishActivity or to the caller as a result.
 */
package com.meldaren.recommandationapp.module.photochooser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.zoom.GalleryReviewFragment;
import com.meldaren.recommandationapp.module.photochooser.zoom.GalleryViewPager;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.webview.StringUtils;

import java.util.ArrayList;

public class PhotoReviewActivity extends FragmentActivity implements
        GalleryReviewFragment.OnGalleryReviewItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private GalleryViewPager mGallery;
    private ImageView mBack;
    private ImageView mEditButton;
    private TextView selectTv;
    private TextView mTitle;
    private GalleryReviewAdapter mAdapter;
    /**
     * The same list object the adapter pages over; delete mode removes from it directly and then
     * passes it on under "after_review_list".
     */
    private ArrayList<RecPhoto> mPaths;
    /**
     * Photos picked so far; whether a photo is in it is decided by equal origin strings, not by
     * object identity.
     */
    private ArrayList<RecPhoto> mSelectedPhotos;
    private int mMaxNum;

    private Animation mTranIn, mTranOut;
    private View titleLayout;
    private View bottomLayout;
    public static final String EXTRA_LOAD_FROM_NET = "from_net";
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_DEFAULT_SELECTION = "default_selection";
    /**
     * Mode from the intent: 4 hides the controls and closes on a tap, 2 is picking with a counter,
     * and 5 is deleting. Other values leave the layout as inflated.
     */
    public int mModel = 2;
    private int mDefaultSelection;
    /**
     * Index of the shown page, set by onPageSelected and by the delete step, and used to index
     * mPaths on every edit.
     */
    private int mCurrentPos = 0;
    public static final String MODEL = "model";  //2 多选

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_publish_review);

        // A String under EXTRA_PATHS acts as a marker to use the application-wide LOCAL_IMAGE_LIST
        // instead of a list carried in the intent.
        if(getIntent().getSerializableExtra(EXTRA_PATHS) instanceof String){
            mPaths = JianjianApplication.LOCAL_IMAGE_LIST;
        }else{
            mPaths = (ArrayList<RecPhoto>) getIntent().getSerializableExtra(EXTRA_PATHS);
        }
        // With nothing to show, the activity closes before any view is set up.
        if(mPaths == null || mPaths.size() == 0){
            finish();
            return;
        }
        mSelectedPhotos = (ArrayList<RecPhoto>) getIntent().getSerializableExtra("photos");
        mDefaultSelection = getIntent().getIntExtra(EXTRA_DEFAULT_SELECTION, 0);
        mModel = getIntent().getIntExtra(MODEL,2);
        // Without this extra, at most one photo can be picked.
        mMaxNum = getIntent().getIntExtra("extra.max_count", 1);
        // Only picking mode needs a selection list, so in other modes it may stay null.
        if(mModel == 2&&mSelectedPhotos== null){
            mSelectedPhotos = new ArrayList<>();
        }
        initView();
    }

    private void initView() {

        titleLayout = findViewById(R.id.title_layout);

        mGallery = (GalleryViewPager) findViewById(R.id.gallery);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title_txt);
        mAdapter = new GalleryReviewAdapter(this, mPaths, this);
        mEditButton = (ImageView) findViewById(R.id.delete);
        bottomLayout = findViewById(R.id.ll_choose_category);
        selectTv = (TextView) findViewById(R.id.complete);

        if(mModel== 4){
            mEditButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            mTitle =  (TextView) findViewById(R.id.title_txt2);
            mTitle.setVisibility(View.VISIBLE);
        }else if(mModel == 2){
            bottomLayout.setVisibility(View.VISIBLE);
            mEditButton.setImageResource(R.drawable.bigimage_mult_select);
        }else if(mModel == 5){
            bottomLayout.setVisibility(View.GONE);
            mEditButton.setImageResource(R.drawable.ic_review_delete);
        }

        mGallery.setAdapter(mAdapter);
        mGallery.setOnPageChangeListener(this);
        // Called directly so the counter and select state match the default page even when
        // setCurrentItem below changes no page, as for position 0.
        onPageSelected(mDefaultSelection);

        mBack.setOnClickListener(this);
        mEditButton.setOnClickListener(this);
        selectTv.setOnClickListener(this);

        mGallery.setCurrentItem(mDefaultSelection, false);
        // Because getItemPosition returns POSITION_NONE, this rebuilds the pages already created.
        mAdapter.notifyDataSetChanged();

        mTranIn = AnimationUtils.loadAnimation(this, R.anim.push_in_up);
        mTranIn.setFillAfter(true);
        mTranOut = AnimationUtils.loadAnimation(this, R.anim.push_out_up);
        mTranOut.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            // In delete mode the edited list goes to NewPublishActivity under "after_review_list"
            // rather than being returned as a result.
            if(mModel == 5){
                Intent it = new Intent(this,NewPublishActivity.class);
                it.putExtra("after_review_list", mPaths);
                startActivity(it);
                finish();
            }
            if(mModel == 2){
                Intent it = new Intent();
                //返回给上个界面此时的selected photos
                it.putExtra("photos",mSelectedPhotos);
                // Result code 2 carries the current selection, which the caller reads under
                // "photos".
                setResult(2,it);
            }
            finish();
        }
        if (mEditButton == v) {
            // 如果删除掉最后一张图片直接回退
            if(mModel == 5){
                // Removing the last page moves mCurrentPos back by one so it stays a valid index.
                // For example, with 3 photos at position 2, the removal leaves 2 photos and
                // position 1. Removing any other page keeps the index, which then shows the
                // following photo.
                if(mCurrentPos == mPaths.size() - 1){
                    mPaths.remove(mCurrentPos);
                    mCurrentPos = mCurrentPos - 1;
                }else{
                    mPaths.remove(mCurrentPos);
                }
                // Once the list is empty, the empty list is sent to NewPublishActivity and this
                // screen finishes.
                if(mPaths.size() == 0){
                    Intent it = new Intent(this,NewPublishActivity.class);
                    it.putExtra("after_review_list", mPaths);
                    startActivity(it);
                    finish();
                }
                // All pages are rebuilt, the pager moves to the adjusted index, and the counter is
                // recomputed from the page it actually settled on.
                mAdapter.notifyDataSetChanged();
                mGallery.setCurrentItem(mCurrentPos);
                onPageSelected(mGallery.getCurrentItem());
            }
            else{
                // A selected button means the shown photo is already picked, so a tap removes the
                // first entry with the same origin. Otherwise the photo is added only while fewer
                // than mMaxNum are picked; with a maximum of 9, a tenth pick shows the limit toast
                // instead.
                if(mEditButton.isSelected()) {
                    mEditButton.setSelected(false);
                    removeItem(mSelectedPhotos,mPaths.get(mCurrentPos));
                } else {
                    if (mSelectedPhotos.size() < mMaxNum) {
                        mEditButton.setSelected(true);
                        mSelectedPhotos.add(mPaths.get(mCurrentPos));
                    } else {
                        Toast.makeText(PhotoReviewActivity.this, getString(R.string.photo_chooser_max_count, mMaxNum), Toast.LENGTH_SHORT).show();
                    }
                }
                // Refreshes the count on the complete button and the select state; for example,
                // after a third pick it shows 3 against mMaxNum.
                onPageSelected(mCurrentPos);
            }
        }
        // The complete button acts only in picking mode and sends the selection straight to
        // NewPublishActivity.
        if (v == selectTv && mModel == 2) {
            Intent it = new Intent(this,NewPublishActivity.class);
            it.putExtra("photos", mSelectedPhotos);
            startActivity(it);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back button's hand-off but leaves closing the screen to
        // super.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mModel == 5){
                Intent it = new Intent(this,NewPublishActivity.class);
                it.putExtra("after_review_list", mPaths);
                startActivity(it);
            }
            if(mModel == 2){
                Intent it = new Intent();
                //返回给上个界面此时的selected photos
                it.putExtra("photos",mSelectedPhotos);
                setResult(2,it);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int pos) {
        mCurrentPos = pos;
        // The counter is 1-based, so page index 0 of 5 shows 1/5; with a single photo the title is
        // hidden instead.
        if (mPaths != null && mPaths.size() > 1)
            mTitle.setText(mCurrentPos + 1 + "/" + mPaths.size());
        else
            mTitle.setVisibility(View.GONE);
        if(mModel == 2){
            selectTv.setText(getString(R.string.photo_chooser_complete,mSelectedPhotos.size(),mMaxNum));
            // The select button shows whether this page's photo, compared by origin, is already in
            // the selection.
            if(isContain(mSelectedPhotos,mPaths.get(pos))){
                mEditButton.setSelected(true);
            }else{
                mEditButton.setSelected(false);
            }
        }
        else if(mModel == 5){
            selectTv.setText(getString(R.string.photo_edit_complete, mPaths.size()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * A tap on a page toggles the title bar, and in picking mode the bottom bar as well; in mode 4
     * the tap closes the screen.
     */
    @Override
    public void onReviewItemClick(GalleryReviewFragment f) {
        if (titleLayout.getVisibility() != View.VISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        if (mModel == 2) {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } else if (mModel == 4) {
            finish();
        }
    }

    /**
     * A linear scan that compares origin with StringUtils.isStringEqual; a null or empty list
     * never matches.
     */
    private boolean isContain(ArrayList<RecPhoto> list,RecPhoto photo){
        if(list == null || list.size() == 0){
            return false;
        }
        for(int i = 0;i<list.size();i++){
            if(StringUtils.isStringEqual(list.get(i).origin,photo.origin)){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry whose origin matches, and reports whether one was found.
     */
    private boolean removeItem(ArrayList<RecPhoto> list,RecPhoto photo){
        if(list == null || list.size() == 0){
            return false;
        }
        for(int i = 0;i<list.size();i++){
            if(StringUtils.isStringEqual(list.get(i).origin, photo.origin)){
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
