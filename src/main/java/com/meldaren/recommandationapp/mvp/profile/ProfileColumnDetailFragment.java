/*
 * Shows one column of a user's profile as a header view above a paged list. Every successful load
 * rebuilds the adapter through fillData. The right header button toggles following for other
 * users' columns, or opens the column editor for the user's own column. A publish button, shown
 * only to the owner, opens a photo chooser for the column. The fragment needs the "intent_data"
 * and "column_item" arguments in onCreate. One observer is registered for types 5, 16 and 17 in
 * onCreate and removed in onDestroy: types 5 and 16 reload from page 1, and type 17 closes the
 * screen.
 */
package com.meldaren.recommandationapp.mvp.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.profile.View.ColumnDetailHeadView;
import com.meldaren.recommandationapp.mvp.profile.adapter.ColumnDetailAdapter;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnDetailData;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileColumnItem;
import com.meldaren.recommandationapp.mvp.profile.mode.UserColumn;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.mvp.profile.netmessage.ColumnDetailMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CreateColumnActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.Observable;

public class ProfileColumnDetailFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private BaseActivity mContext;
    private PullToRefreshListView mPtrLvRec;
    /**
     * Next page to request: reset to 1 on a pull-down and incremented after each successful
     * response only.
     */
    private int mPage;
    private ColumnDetailAdapter mAdapter;
    /**
     * Loaded column data: it is replaced on a pull-down or the first load, and a pull-up appends
     * its tag list to it.
     */
    private ProfileColumnDetailData mColumnDetail;
    private ColumnDetailHeadView mHeadView;
    private ProfileColumnItem mColumnItem;
    private JianjianObserver observer;
    private ImageView mPublishView;
    private ProfileBean bean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (BaseActivity) getActivity();
        // Both arguments are required; "column_item" holds a ProfileColumnItem object, not a plain id.
        bean = (ProfileBean) getArguments().get("intent_data");
        mColumnItem = (ProfileColumnItem) getArguments().get("column_item");
        mContext.getWindow().getDecorView()
                .setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
        // A single observer instance serves all three types, so the one deleteObserver call in
        // onDestroy is given the same object that was added.
        observer = new JianjianObserver() {
            @Override
            public void update(Observable observable, Object data) {
                if(((JianjianObservable) observable).getObservableType() == 5) {//刷新列表
                    startQuery(true);
                } else if(((JianjianObservable) observable).getObservableType() == 16) {//刷新列表
                    startQuery(true);
                } else if (((JianjianObservable) observable).getObservableType() == 17) {
                    // The result code 111 is set before finishing, so the activity that started
                    // this screen can tell it closed for this reason.
                    getActivity().setResult(111);
                    mContext.finish();
                }
            }
        };
        JianjianObserableCenter.getInstance().addObserver(observer, 5);
        JianjianObserableCenter.getInstance().addObserver(observer, 16);
        JianjianObserableCenter.getInstance().addObserver(observer, 17);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(mContext, R.layout.columndetail_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader(view);
        mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        initPullListView();
        mPtrLvRec.doPullRefreshing(true, 500);
        
        mPublishView = (ImageView) (view.findViewById(R.id.public_button));

        // The publish button is visible only when the profile being viewed belongs to the
        // logged-in user.
        if (bean.getUser().getId() != UserAccountInfo.getInstance().getId()) {
            mPublishView.setVisibility(View.GONE);
        } else {
            mPublishView.setVisibility(View.VISIBLE);
        }
        
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first successful load do nothing. Once data is loaded, a missing
                // user column shows a toast instead of opening the chooser; otherwise the chooser
                // gets the tag id, the column id and a limit of 9.
                if(mColumnDetail != null) {
                    UserColumn userColumn = mColumnDetail.getUserColumn();
                    if(userColumn != null) {
                        Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
                        intent.putExtra("tag_id", userColumn.tagId);
                        intent.putExtra("columnId", userColumn.id);
                        intent.putExtra("extra.max_count", 9);
                        startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "专栏信息不完整", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    };
    
    /**
     * Styles the inherited right header view as a follow button, 23dp high with 12dp side padding.
     * fillData later overrides its text, and for the owner its background, once the data is known.
     */
    protected void setupHeader(View view) {
        super.setupHeader(view);
        mTvHeaderRight.setBackgroundResource(R.drawable.attention_backgound);
        mTvHeaderRight.setTextColor(getResources().getColor(R.color.attention_button_text));
        mTvHeaderRight.setText("关注");
        mTvHeaderRight.setHeight(Utils.dip2px(23));
        mTvHeaderRight.setPadding(Utils.dip2px(12), 0, Utils.dip2px(12), 0);
    };
    
    @Override
    protected String getHeaderTitle() {
        return bean.getUser().getName();
    }
    
    /**
     * Loading on scroll is off, so more pages come only from an explicit pull-up. The header view
     * is added here, before fillData sets an adapter, which older platform versions require.
     */
    private void initPullListView() {
        mPtrLvRec.setPullLoadEnabled(true);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setDividerHeight(0);
        mHeadView = new ColumnDetailHeadView(mContext);
        mPtrLvRec.getRefreshableView().addHeaderView(mHeadView);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery(false);
    }
    
    /**
     * Builds a fresh adapter over the whole mColumnDetail on every load, then ends both refresh
     * indicators. It then chooses the header button's role from the column's user id, and replaces
     * the click listener each time so it always reads the current data.
     */
    private void fillData() {
        mAdapter = new ColumnDetailAdapter(mContext, mColumnDetail);
        mPtrLvRec.getRefreshableView().setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPtrLvRec.onPullUpRefreshComplete();
        mPtrLvRec.onPullDownRefreshComplete();

        if (mColumnDetail.getUser().getId() != UserAccountInfo.getInstance().getId()) {
            mTvHeaderRight.setVisibility(View.VISIBLE);
            // The follow state comes from mColumnItem, not from the loaded data, and the follow
            // callbacks below update it locally.
            if (mColumnItem.isNoticed()) {
                mTvHeaderRight.setText(Fan.NOTICE_SIGNAL_STR);
                mTvHeaderRight.setSelected(true);
            } else {
                mTvHeaderRight.setText(Fan.NOTNOTICE_STR);
                mTvHeaderRight.setSelected(false);
            }
        } else {
            mTvHeaderRight.setBackgroundResource(R.drawable.bg_transparent_4dpcorner_1pxfd5c60stroke);
            mTvHeaderRight.setTextColor(getResources().getColor(R.color.attention_button_text));
            mTvHeaderRight.setText("编辑");
            mTvHeaderRight.setVisibility(View.VISIBLE);
        }

        mTvHeaderRight.invalidate();

        mTvHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is started through the activity with request code 111, so its result
                // reaches the activity rather than this fragment. Nothing happens if the column
                // info is missing.
                if (mColumnDetail.getUser().getId() == UserAccountInfo
                        .getInstance().getId()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CreateColumnActivity.class);
                    UserColumn userColumn = mColumnDetail.getUserColumn();
                    if (userColumn != null) {
                        intent.putExtra("tag_id",
                        		userColumn.tagId);
                        intent.putExtra("title",
                        		userColumn.columnName);
                        intent.putExtra("columnId",
                        		userColumn.id);
                        intent.putExtra("description",
                        		userColumn.description);
                        mContext.startActivityForResult(intent, 111);
                    }
                } else if (mColumnItem.isNoticed()) {
                    AttentionUtil.cancellAttention(mContext, mColumnDetail
                            .getUser().getId(), mColumnDetail.getTagId(),
                            new FusionCallBack() {
                                @Override
                                public void onFinish(FusionMessage msg) {
                                    super.onFinish(msg);
                                    Toast.makeText(mContext, "is cancellAttention", Toast.LENGTH_SHORT).show();
                                    // Following is cleared locally and the header is redrawn
                                    // through fillData, without querying the server again.
                                    mColumnItem.setNoticed(false);
                                    fillData();
                                }

                                @Override
                                public void onFailed(FusionMessage msg) {
                                    super.onFailed(msg);
                                }
                            });
                } else {
                    AttentionUtil.addAttention(mContext, mColumnDetail.getUser()
                            .getId(), mColumnDetail.getTagId(), new FusionCallBack() {
                        @Override
                        public void onFinish(FusionMessage msg) {
                            super.onFinish(msg);
                            // Any returned value other than Fan.NOTNOTICE counts as followed; if
                            // Fan.NOTNOTICE comes back, the button stays in its unfollowed state.
                            mColumnItem.setNoticed((Integer) msg
                                            .getResponseData() != Fan.NOTNOTICE);
                            fillData();
                        }

                        @Override
                        public void onFailed(FusionMessage msg) {
                            super.onFailed(msg);
                        }
                    });
                }
            }
        });
        mHeadView.fillData(mColumnDetail);
    }

    /**
     * Requests 40 items per page for this column. Example: a pull-down sends page 1 and success
     * sets mPage to 2; a pull-up then sends 2 and leaves mPage at 3. A failed request leaves mPage
     * unchanged, so a retry asks for the same page, and shows a toast.
     */
    private void startQuery(boolean isPullDown) {
        ColumnDetailMessage msg = new ColumnDetailMessage();
        msg.setParam("noticedUserId", bean.getUser().getId());
        msg.setContext(mContext);
        msg.setParam("tagId", mColumnItem.getTagId());
        msg.setParam("columnId", mColumnItem.getColumnId());
        msg.setParam("size", 40);
        if (isPullDown) {
            mPage = 1;
            msg.setParam("page", String.valueOf(1));
        } else {
            msg.setParam("page", String.valueOf(mPage));
        }
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mPtrLvRec.onPullUpRefreshComplete();
                mPtrLvRec.onPullDownRefreshComplete();
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                mPage++;
                ProfileColumnDetailData temp = (ProfileColumnDetailData) msg.getResponseData();
                // A pull-up that arrives before any data has loaded is treated like a first load,
                // so there is always an object to append to.
                if (isPullDown || mColumnDetail == null) {
                    mColumnDetail = temp;
                } else {
                    mColumnDetail.getTagList().addAll(temp.getTagList());
                }
                fillData();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }
    
    @Override
    public void onDestroy() {
        // Unregisters so observable updates no longer reach this fragment's startQuery or finish
        // calls after it is destroyed.
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        super.onDestroy();
    }
}
