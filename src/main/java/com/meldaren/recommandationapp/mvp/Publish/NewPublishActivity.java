/*
 * Runs the screen for writing a new post: text input, a four-column photo grid, a horizontal
 * category list, and a card for one attached recommendation. Incoming intents, from launch and
 * from onNewIntent, pass photos, a column choice and a recommended entity or web item to the
 * presenter. The presenter draws them back through the IPublishActivityCallback methods
 * (fillPhoto, fillPublishedEntity, fillPublishWebData). The add-info toggle stores its expanded
 * state in the view's selected flag, and the fill methods read that flag when they clear the card.
 * Leaving the screen deletes the temporary photo directory.
 */
package com.meldaren.recommandationapp.mvp.Publish;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.Publish.adapter.PhotoAdapter;
import com.meldaren.recommandationapp.mvp.Publish.adapter.PublishCataAdapter;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.presenter.IPublishPresenter;
import com.meldaren.recommandationapp.mvp.Publish.presenter.PublishPresenter;
import com.meldaren.recommandationapp.mvp.Publish.view.IPublishActivityCallback;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.util.AppConstants;
import com.meldaren.recommandationapp.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class NewPublishActivity extends BaseActivity implements IPublishActivityCallback, View.OnClickListener {

    private EditText mInputArea;
    private GridView mPhotoGrid;
    private PhotoAdapter mPhotoAdapter;
    private RecyclerView mRecListView;
    private PublishCataAdapter mPublishAdapter;
    /**
     * Receives every user choice and decides what is redrawn. The fill methods of this activity
     * are its callbacks.
     */
    private IPublishPresenter mPublishPresenter;

    private View mRecItemLayout;
    private ImageView mRecItemImageView;
    private ImageView mRecDeleteImg;
    private TextView mRecTitleTv;
    private TextView mRecSubTitleTv;
    private TextView mPublishButton;
    private View mAddInfoLayout;
    private ImageView mAddInfoArrow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpublish_layout);
        initView();
        // The presenter is created only after initView, and every intent extra below is passed to
        // it after that point.
        mPublishPresenter = new PublishPresenter(this, this);


        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<RecPhoto> tempPhoto = (ArrayList<RecPhoto>) intent.getSerializableExtra("photos");
            // On launch the photo list is handed over with true even when the extra is absent.
            // onNewIntent, by contrast, forwards it only when it is present.
            mPublishPresenter.onPhotoChoosen(tempPhoto, true);
            PublishSelectColunmItem colunmItem = (PublishSelectColunmItem) intent.getSerializableExtra("intent_data");
            if (colunmItem != null) {
                // A column chosen on launch is passed with false, while onNewIntent passes its
                // column with true.
                mPublishPresenter.onColumnChoosen(colunmItem, false);
            }
            Entity tempEntity = (Entity) intent.getSerializableExtra("RECOM_ENTITY");
            mPublishPresenter.onRecEntityChoosen(tempEntity);

            // A column can also arrive as two bare ids. Both must be non-zero, since 0 is the
            // default for a missing extra. This call follows the "intent_data" one, so when both
            // are present the presenter receives this item last.
            long tagId = intent.getLongExtra("tag_id", 0);
            long columnId = intent.getLongExtra("columnId", 0);
            if (tagId != 0 && columnId != 0) {
                PublishSelectColunmItem item = new PublishSelectColunmItem();
                item.id = columnId;
                item.tagId = tagId;

                mPublishPresenter.onColumnChoosen(item, false);
            }
        }

    }

    private void initView() {
        setUpHeader();

        mInputArea = (EditText) findViewById(R.id.input_edit_text);
        mPhotoGrid = (GridView) findViewById(R.id.photos);
        mRecListView = (RecyclerView) findViewById(R.id.search_cata_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecListView.setLayoutManager(layoutManager);

        initPublishCataView();
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;

        // Whatever screen width is left after the 15 dp left padding, four 70 dp cells and three
        // 10 dp gaps becomes right padding, so the grid fits four cells. For example, with a 1080
        // px width where 70 dp is 210 px, 15 dp is 45 px and 10 dp is 30 px: 1080 − 840 − 45 − 90
        // = 105 px.
        int paddingRight = width - 4* Utils.dip2px(70) - 1 * Utils.dip2px(15) - 3 * Utils.dip2px(10);
        mPhotoGrid.setPadding(Utils.dip2px(15), Utils.dip2px(12), paddingRight, Utils.dip2px(12));


        mAddInfoLayout = findViewById(R.id.add_info_layout);
        mAddInfoLayout.setOnClickListener(this);

        mRecItemLayout = findViewById(R.id.recom_item_layout);
        mRecItemImageView = (ImageView) findViewById(R.id.recommend_item_icon);
        mRecTitleTv = (TextView) findViewById(R.id.recommend_item_title);
        mRecSubTitleTv = (TextView) findViewById(R.id.recommend_item_subtitle);
        mRecDeleteImg = (ImageView) findViewById(R.id.recommend_item_delete);
        mRecDeleteImg.setOnClickListener(this);

        mPublishButton = (TextView) findViewById(R.id.publish_button);
        mPublishButton.setOnClickListener(this);

        mAddInfoArrow = (ImageView) findViewById(R.id.add_info_arrow);
    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        mIvHeaderLeft.setImageResource(R.drawable.publish_cancel);
        mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks for confirmation only when photos are already picked; otherwise
                // the screen closes at once. The check reads mPhotoAdapter, which fillPhoto
                // creates.
                if (mPhotoAdapter.photoList != null && mPhotoAdapter.photoList.size() > 0) {
                    // The dialog's first button only closes the dialog, and the second finishes
                    // the activity and discards the draft.
                    showTwoButtonDialog("取消发布", "确定放弃发布新动态吗", "取消", "确定", true,
                            new TripBaseFragment.DialogClickListener() {
                                @Override
                                public void onDialogClickListener() {
                                    dismissDialog();
                                }
                            }, new TripBaseFragment.DialogClickListener() {
                                @Override
                                public void onDialogClickListener() {
                                    finish();
                                }
                            });
                } else
                    finish();
            }
        });
    }

    @Override
    protected String getHeaderTitle() {
        return "新动态";
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            ArrayList<RecPhoto> tempPhotoList = (ArrayList<RecPhoto>) intent.getSerializableExtra("photos");
            ArrayList<RecPhoto> reviewPhotoList = (ArrayList<RecPhoto>) intent.getSerializableExtra("after_review_list");

            Entity tempEntity = (Entity) intent.getSerializableExtra("RECOM_ENTITY");
            SearchFromWebData tempWebData = (SearchFromWebData) intent.getSerializableExtra("RECOM_WEB_DATA");
            PublishSelectColunmItem colunmItem = (PublishSelectColunmItem) intent.getSerializableExtra("intent_data");

            if (tempPhotoList != null) {
                // Freshly picked photos are passed with true, and the list coming back from review
                // is passed with false.
                mPublishPresenter.onPhotoChoosen(tempPhotoList, true);
            }
            if(reviewPhotoList != null) {
                mPublishPresenter.onPhotoChoosen(reviewPhotoList, false);
            }
            if (tempEntity != null) {
                mPublishPresenter.onRecEntityChoosen(tempEntity);
            }
            if (tempWebData != null) {
                mPublishPresenter.onRecWebDataChoosen(tempWebData);
            }
            if (colunmItem != null) {
                mPublishPresenter.onColumnChoosen(colunmItem, true);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 初始化搜索分类列表
     */
    private void initPublishCataView() {
        // The category adapter is built once and needs no data from the intent.
        if (mPublishAdapter == null) {
            mPublishAdapter = new PublishCataAdapter(this);
        }
        mRecListView.setAdapter(mPublishAdapter);
        mPublishAdapter.notifyDataSetChanged();
    }

    @Override
    public void fillPhoto(ArrayList<RecPhoto> mPhotoList) {
        // The adapter is created on the first call and reused after that. Later calls swap in the
        // new list with setPhotoList and then notify.
        if (mPhotoAdapter == null) {
            mPhotoAdapter = new PhotoAdapter(this, mPhotoList);
        } else {
            mPhotoAdapter.setPhotoList(mPhotoList);
        }
        mPhotoGrid.setAdapter(mPhotoAdapter);
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    public void fillPublishedEntity(Entity mEntity) {
        // A non-null entity replaces the add-info row and the category list with the
        // recommendation card.
        if (mEntity != null) {
            mAddInfoLayout.setVisibility(View.GONE);
            mRecListView.setVisibility(View.GONE);
            mRecItemLayout.setVisibility(View.VISIBLE);

            mRecTitleTv.setText(mEntity.getName());
            // The subtitle is the entity's first description.
            mRecSubTitleTv.setText(mEntity.descriptions.get(0));

            ArrayList<SearchCategory> cataList = Utils.getRecPublishCata();

            int size = cataList.size();
            for (int i = 0; i < size; i++) {
                // The icon comes from the first category whose category text contains the entity's
                // category id as a string. For example, id 2 matches the first entry whose text
                // contains "2".
                if (cataList.get(i).category.contains(mEntity.getCategoryId() + "")) {
                    mRecItemImageView.setImageResource(cataList.get(i).icon);
                    break;
                }
            }
        } else {
            mAddInfoLayout.setVisibility(View.VISIBLE);
            // After clearing, the category list is shown again only if the add-info row was left
            // expanded. onClick records that state in its selected flag.
            mRecListView.setVisibility(mAddInfoLayout.isSelected() ? View.VISIBLE : View.GONE);
            mRecItemLayout.setVisibility(View.GONE);

            mRecTitleTv.setText("");
            mRecSubTitleTv.setText("");
            mRecItemImageView.setImageResource(0);
        }
    }

    @Override
    public void fillPublishWebData(SearchFromWebData mWebData) {
        if (mWebData != null) {
            mAddInfoLayout.setVisibility(View.GONE);
            mRecListView.setVisibility(View.GONE);
            mRecItemLayout.setVisibility(View.VISIBLE);

            mRecTitleTv.setText(mWebData.name);

            ArrayList<SearchCategory> cataList = Utils.getRecPublishCata();

            int size = cataList.size();
            for (int i = 0; i < size; i++) {
                // The icon is chosen by the category currently selected in the category adapter,
                // not by any field of the web item.
                if (cataList.get(i).category.contains(mPublishAdapter.mSelectedCata.category)) {
                    mRecItemImageView.setImageResource(cataList.get(i).icon);
                    break;
                }
            }
        } else {
            mAddInfoLayout.setVisibility(View.VISIBLE);
            mRecListView.setVisibility(mAddInfoLayout.isSelected() ? View.VISIBLE : View.GONE);
            mRecItemLayout.setVisibility(View.GONE);

            mRecTitleTv.setText("");
            mRecSubTitleTv.setText("");
            mRecItemImageView.setImageResource(0);
        }

    }

    @Override
    public void fillSubject() {

    }

    @Override
    public String getInputStr() {
        // Returns the raw text of the input box, so an empty box gives an empty string.
        return mInputArea.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_info_layout:
                // The selected flag records whether the section is expanded. The arrow image and
                // the category list's visibility are switched together with it.
                if (mAddInfoLayout.isSelected()) {
                    mAddInfoLayout.setSelected(false);
                    mAddInfoArrow.setImageResource(R.drawable.publish_addinfo_arrow);
                    mRecListView.setVisibility(View.GONE);
                } else {
                    mAddInfoArrow.setImageResource(R.drawable.publish_addinfo_arrow_top);
                    mAddInfoLayout.setSelected(true);
                    mRecListView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.recommend_item_delete:
                // Passing null as the chosen entity is how the attached recommendation is removed.
                mPublishPresenter.onRecEntityChoosen(null);
                break;
            case R.id.publish_button:
                // Publishing starts in the presenter, which reads the text back through
                // getInputStr.
                mPublishPresenter.preparePublish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the temporary photo directory when the screen goes away, then sends a media
        // scanner broadcast for each photo it held, so the media store drops their entries.
        File[] tmpFiles = new File(AppConstants.APP_DEFAULT_PATH + "phototmp/").listFiles();
        // The directory is listed before it is deleted, because the broadcasts below need those
        // file paths after the files are gone.
        Utils.deleteFileDirectory(new File(AppConstants.APP_DEFAULT_PATH + "phototmp/"));
        for (int i = 0; tmpFiles != null && i < tmpFiles.length; i++) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(tmpFiles[i]));
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

}
