/*
 * Photo picker whose behaviour is set by intent extras: a mode, a maximum count, and an optional
 * entity whose photos are used instead of the device albums. onCreate picks a presenter and an
 * adapter from the mode and the entity, shows a loading dialog, and asks the presenter to load
 * photos. The presenter calls back through IPhotoChooseView to refresh the grid, which also
 * dismisses the dialog, and to update the title and the Complete button. Completing opens
 * NewPublishActivity with the selection and the forwarded extras, then closes this screen.
 */
package com.meldaren.recommandationapp.mvp.photolist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.photolist.adapter.PhotoListAdapter;
import com.meldaren.recommandationapp.mvp.photolist.adapter.PhotoListWithCameraAdapter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.EntityPhotoListBrowsePresenter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.EntityPhotoListChoosePresenter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.LocalPhotoListChoosePresenter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.LocalPhotoListClipPresenter;
import com.meldaren.recommandationapp.mvp.photolist.presenter.PhotoListPresenter;
import com.meldaren.recommandationapp.mvp.photolist.view.IPhotoChooseView;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.widget.ChooseAlbumPopupWindow;

import java.io.File;

/**
 * Function: 图片选择的界面</br>
 *
 */
public class PhotoChooseActivity2 extends BaseActivity implements View.OnClickListener, IPhotoChooseView {

    private GridView mPhotoGridView;

    private PhotoListAdapter mPhotoAdapter;

    private PhotoListPresenter mPhotoPresenter;

    private TextView mTitle;

    private ImageView mTitleArrow;

    private ImageView mBack;

    private TextView mSelected;

    private int mMaxCount;// 可选图片的最大数

    private ChooseAlbumPopupWindow mChooseAlbumWindow;

    public static final String EXTRA_MAX_COUNT = "extra.max_count";

    public static final String EXTRA_PTHOTOS = "photos";

    // 图片选择模式
    public static final String EXTRA_MODE = "extra.mode";

    /**
     * Mode 2 is the only mode that shows the Complete button. Modes 2 and 3 use
     * PhotoListWithCameraAdapter.
     */
    public static final int MUTIL_SELECT_MODE = 2;

    private int mMode = MUTIL_SELECT_MODE;

    /**
     * mRecEntity, mTagId and mColumnId are used here only to be forwarded to NewPublishActivity on
     * completion.
     */
    private Entity mRecEntity;

    private long mTagId;

    private long mColumnId;

    /**
     * When set, the entity presenters are used and the album arrow is hidden.
     */
    private Entity mPhotoEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photochooser);

        if (getIntent() != null) {
            // The maximum count defaults to 1 and is passed only to the mode 2 presenters. The tag
            // and column ids default to 0.
            mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
            mMode = getIntent().getIntExtra(EXTRA_MODE, MUTIL_SELECT_MODE);
            mRecEntity = (Entity) getIntent().getSerializableExtra("RECOM_ENTITY");
            mTagId = getIntent().getLongExtra("tag_id", 0);
            mColumnId = getIntent().getLongExtra("columnId", 0);
            mPhotoEntity = (Entity) getIntent().getSerializableExtra("entity");
        }

        mPhotoGridView = (GridView) findViewById(R.id.photos);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleArrow = (ImageView) findViewById(R.id.show_album_iv);
        mBack = (ImageView) findViewById(R.id.ivLeftMenuBtn);
        mSelected = (TextView) findViewById(R.id.complete);

        mBack.setOnClickListener(this);
        mSelected.setOnClickListener(this);
        mTitle.setOnClickListener(this);

        // Without an entity, mode 2 uses LocalPhotoListChoosePresenter limited to mMaxCount and
        // mode 3 uses LocalPhotoListClipPresenter. With an entity, mode 4 uses
        // EntityPhotoListBrowsePresenter and mode 2 uses EntityPhotoListChoosePresenter.
        if (mPhotoEntity == null) {
            if (mMode == MUTIL_SELECT_MODE) {
                mPhotoPresenter = new LocalPhotoListChoosePresenter(this, this);
                mPhotoPresenter.setmMaxSize(mMaxCount);
            } else if (mMode == 3) {
                mPhotoPresenter = new LocalPhotoListClipPresenter(this, this);
            }
            mTitleArrow.setVisibility(View.VISIBLE);
        } else {
            if (mMode == 4) {
                mPhotoPresenter = new EntityPhotoListBrowsePresenter(this, this, mPhotoEntity);
            } else if (mMode == MUTIL_SELECT_MODE) {
                mPhotoPresenter = new EntityPhotoListChoosePresenter(this, this, mPhotoEntity);
                mPhotoPresenter.setmMaxSize(mMaxCount);
            }
            mTitleArrow.setVisibility(View.GONE);
        }

        // The adapter depends only on the mode, not on whether an entity was given.
        if (mMode == MUTIL_SELECT_MODE || mMode == 3) {
            mPhotoAdapter = new PhotoListWithCameraAdapter(this, mPhotoPresenter);
        } else {
            mPhotoAdapter = new PhotoListAdapter(this, mPhotoPresenter);
        }

        if (mMode == MUTIL_SELECT_MODE) {
            mSelected.setVisibility(View.VISIBLE);
        } else {
            mSelected.setVisibility(View.GONE);
        }
        // The presenter goes to the adapter twice, once in its constructor and once as its click
        // callback.
        mPhotoAdapter.setClickCallBack(mPhotoPresenter);
        mPhotoGridView.setAdapter(mPhotoAdapter);
        // Back cannot dismiss the dialog. Only refreshPhotoList closes it, so loadPhotoList must
        // end in a refreshPhotoList call or the dialog stays up.
        JianjianLoading.showLoading(this, "正在加载图片^_^");
        JianjianLoading.setIsCanBack(false);
        mPhotoPresenter.loadPhotoList();
    }

    @Override
    public void refreshPhotoList() {
        mPhotoAdapter.notifyDataSetChanged();
        JianjianLoading.dismissLoading();
    }

    @Override
    public void upDateSelectButton(String text) {
        mSelected.setText(text);
    }

    @Override
    public void upDateAblumTitleTv(String name) {
        mTitle.setText(name);
    }

    @Override
    public void onClick(View v) {
        if (v == mSelected) {
            // An empty selection leaves the screen as it is. Otherwise the selection and the
            // forwarded extras go to NewPublishActivity, and finish() keeps this screen from being
            // returned to.
            if (mPhotoPresenter.getmSelectList().size() > 0) {
                Intent intent = new Intent();
                intent.setClass(this, NewPublishActivity.class);
                intent.putExtra(EXTRA_PTHOTOS, mPhotoPresenter.getmSelectList());
                intent.putExtra("tag_id",mTagId);
                intent.putExtra("columnId",mColumnId);
                intent.putExtra("RECOM_ENTITY", mRecEntity);
                startActivity(intent);
                finish();
            }
        } else if (v == mBack) {
            finish();
        } else if (v.getId() == R.id.title) {
            if (mChooseAlbumWindow == null) {
                mChooseAlbumWindow = new ChooseAlbumPopupWindow(this, mPhotoPresenter.getmListAlbum(),
                        mPhotoPresenter);
            }
            mTitleArrow.setImageResource(R.drawable.ic_choose_album_top);
            mChooseAlbumWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mTitleArrow.setImageResource(R.drawable.ic_choose_album_bottom);
                }
            });
            mChooseAlbumWindow.show(mTitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 121 handles the image at PhotoListPresenter.mCameraFilePath. Its absolute
        // path fills all three sizes, and isNet is false.
        if (requestCode == 121 && resultCode == RESULT_OK) {
            RecPhoto beans = new RecPhoto();
            File file = new File(PhotoListPresenter.mCameraFilePath);
            beans.small = file.getAbsolutePath();
            beans.middle = file.getAbsolutePath();
            beans.origin = file.getAbsolutePath();
            beans.isNet = false;
            mPhotoPresenter.getmSelectList().add(beans); // 选中后添加到待发布列表中
            // callOnClick runs the same listener branch as tapping Complete, even where that
            // button is hidden. Since the selection now holds at least one photo, it opens
            // NewPublishActivity and finishes.
            mSelected.callOnClick(); // 跳到发布页
        }
    }
}
