/*
 * Shows one entity's detail page. It fetches the detail over the network, then picks a fragment
 * class and page type from the entity's category id and adds that fragment to the container. The
 * fragment's arguments hold the entity id, tag id, fetched detail and page type. The request and
 * loading indicator start only when the container is empty, so a recreated activity keeps its
 * restored fragment. An information-collection report is sent at most once per activity instance.
 */
package com.meldaren.recommandationapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.FeedDetailData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.feed.FeedDetailMessage;
import com.meldaren.recommandationapp.ui.fragment.CommenEntitydetailFragment;
import com.meldaren.recommandationapp.ui.fragment.NewEntityDetailFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;

public class EntityDetailActivity extends BaseActivity {
    private long mTagId;
    private long mEntityId;

    /**
     * Set after the first successful load so the collection report is not sent again.
     */
    private boolean isUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_entitydetail_layout);
        setUpHeader();

        if (getIntent() != null) {
            mEntityId = getIntent().getLongExtra("entity", 0);
            mTagId = getIntent().getLongExtra("tag_id", 0);
        }
        // A restored fragment already fills the container, so fetching again would add a second
        // fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            // The loading indicator starts here, and onFailed dismisses it.
            JianjianLoading.showLoading(this);
            getEntityInfo();
        }
    }

    private void getEntityInfo() {

        FeedDetailMessage msg = new FeedDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(this).getSessionId());
        msg.setParam("entityId", mEntityId);
        msg.setFusionCallBack(new JianjianFusionCallBack(this, true) {

            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                // The detail and its entity are used without null checks in the report and the
                // category lookup below.
                FeedDetailData mEntityDetail = (FeedDetailData) message.getResponseData();

                if (!isUpdate) {
                    // Reports code 1000 with the entity id, category id and tag id. The remaining
                    // slots are passed as 0.
                    InformationCollectionMessage.collectionInfo(EntityDetailActivity.this, 1000,
                            mEntityDetail.entity.getId(), 0, mEntityDetail.entity.getCategoryId(),
                            0, mTagId);
                    isUpdate = true;
                }

                Bundle b = new Bundle();
                b.putLong("entity", mEntityId);
                b.putLong("tag_id", mTagId);
                b.putSerializable("entity_detail", mEntityDetail);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction tran = fm.beginTransaction();

                Fragment mFragment;
                int mPageType;
                // For example, category 10014 gives the video page type with
                // NewEntityDetailFragment, and 10017 gives the shopping type with the same
                // fragment class. Any other id, such as 10002, gives the common type with
                // CommenEntitydetailFragment.
                long mCataId = mEntityDetail.entity.getCategoryId();
                if (mCataId == 10000 || mCataId == 10001 || mCataId == 10010 || mCataId == 10014
                        || mCataId == 10026) {
                    mPageType = VIDEO_ENTITY_PAGETYPE;
                    mFragment = new NewEntityDetailFragment();
                } else if (mCataId == 10030 || mCataId == 10018 || mCataId == 10017
                        || mCataId == 10016) {
                    mPageType = SHOPPING_ENTITY_PAGETYPE;
                    mFragment = new NewEntityDetailFragment();
                } else {
                    mPageType = COMMEN_ENTITY_PAGETYPE;
                    mFragment = new CommenEntitydetailFragment();
                }

                // The two page types that share NewEntityDetailFragment differ only by this
                // argument.
                b.putSerializable(ENTITY_PAGE_TYPE, mPageType);
                mFragment.setArguments(b);
                tran.add(R.id.fragment_container, mFragment);
                // The commit is skipped if the activity is finishing. Any exception from the
                // commit is swallowed, which leaves the container empty.
                try {
                    if (!isFinishing()) {
                        tran.commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    // commit failures are ignored
                }

            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
                JianjianLoading.dismissLoading();
            }

        });

        FusionBus.getInstance(this).sendMessage(msg);
    }

    /**
     * Page type values stored under ENTITY_PAGE_TYPE in the fragment arguments.
     */
    public static final int COMMEN_ENTITY_PAGETYPE = 1;
    public static final int SHOPPING_ENTITY_PAGETYPE = 2;
    public static final int VIDEO_ENTITY_PAGETYPE = 3;

    public static final String ENTITY_PAGE_TYPE = "entity_page_type";

    @Override
    protected String getHeaderTitle() {
        return "详情";
    }
}
