/*
 * Shows a discovery screen as a pull-to-refresh list whose headers hold a rotating banner, a
 * recommended-user strip and a section title, with two-column rows below. onCreate builds the
 * presenter. onViewCreated adds the headers and then asks the presenter to load. The presenter
 * answers through fillData, which builds or refreshes each adapter, hides empty sections and stops
 * both refresh indicators. A pull down calls startQuery with true and a pull up calls it with
 * false. The banner's dot row follows the gallery selection by taking its position modulo the
 * banner count.
 */
package com.meldaren.recommandationapp.mvp.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceOperationItem;
import com.meldaren.recommandationapp.mvp.find.adapter.FindBannerAdapter;
import com.meldaren.recommandationapp.mvp.find.adapter.FindListAdapter;
import com.meldaren.recommandationapp.mvp.find.adapter.FindRecommendUserAdapter;
import com.meldaren.recommandationapp.mvp.find.presenter.FindPresenter;
import com.meldaren.recommandationapp.mvp.find.presenter.IFindPresenter;
import com.meldaren.recommandationapp.mvp.find.view.IFindFragmentView;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.view.HorizontalListView;
import com.meldaren.recommandationapp.ui.widget.JianjianGallery;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

/**
 * 新版发现页
 */
public class HomeNewFindFragment extends BaseFragment implements IFindFragmentView, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Hosting activity, cast in onCreate; every view and adapter built here uses it as context.
     */
    private BaseActivity mContext;// 初始化上下文
    private PullToRefreshListView mPtrLvRec;// 下拉刷新
    private FindListAdapter mAdapter;// 数据适配器

    /**
     * Built in onCreate; onViewCreated calls loadData, and the refresh gestures call startQuery.
     */
    private IFindPresenter mFindPresenter;
    //banner相关
    private JianjianGallery mGalleryBanner;
    private LinearLayout mGalleryDotLayout;
    private FindBannerAdapter mBannerAdapter;
    private View mBannerLayout;

    // 推荐关注
    private HorizontalListView mHorizontalList;
    private FindRecommendUserAdapter mRecommendUserAdapter;
    private View mRecommendUserLayout;

    // 热门话题
    private View mHotTopicLayout;
    private RecyclerView mHotTopicView;

    private TextView mListViewTitle;
    private TextView mListViewRecommendUserTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the hosting activity to be a BaseActivity, or it throws
        // ClassCastException.
        mContext = (BaseActivity) getActivity();
        mFindPresenter = new FindPresenter(mContext, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(mContext, R.layout.home_new_find_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.list_message);

        // Headers appear in the order added: banner, then the recommend title and strip, then the
        // list title. All of them are added before fillData sets an adapter, which ListView on
        // older Android versions requires.
        initPullListView();

        initBanner();

        initRecommendUserView();

        initTextTitle();
        // Loading runs last, so fillData finds every header view already built.
        mFindPresenter.loadData();
    }

    // 初始化下拉刷新View
    private void initPullListView() {
        // Loading more needs an explicit pull-up, because reaching the end of the list by
        // scrolling doesn't trigger it.
        mPtrLvRec.setPullLoadEnabled(true);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setDividerHeight(0);
    }

    private void initTextTitle() {
        mListViewTitle = new TextView(mContext);
        android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        // Padding is 15dp left and top and 13dp bottom; dip2px turns each value into pixels for
        // the screen density.
        mListViewTitle.setPadding(Utils.dip2px(15), Utils.dip2px(15), 0, Utils.dip2px(13));
        mListViewTitle.setLayoutParams(lp);
        mListViewTitle.setText("精选动态");
        mListViewTitle.setTextColor(mContext.getResources().getColor(R.color.color999999));
        mListViewTitle.setTextSize(13);
        mPtrLvRec.getRefreshableView().addHeaderView(mListViewTitle);
    }

    /**
     * 初始化推荐关注view
     */
    private void initRecommendUserView() {
        mListViewRecommendUserTitle = new TextView(mContext);
        android.widget.AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        mListViewRecommendUserTitle.setPadding(Utils.dip2px(15), Utils.dip2px(15), 0, Utils.dip2px(13));
        mListViewRecommendUserTitle.setLayoutParams(lp);
        mListViewRecommendUserTitle.setText("推荐关注");
        mListViewRecommendUserTitle.setTextColor(mContext.getResources().getColor(R.color.color999999));
        mListViewRecommendUserTitle.setTextSize(13);
        mPtrLvRec.getRefreshableView().addHeaderView(mListViewRecommendUserTitle);

        // The strip is its own header under its title, so fillData can hide the strip while the
        // title stays in place.
        mRecommendUserLayout = View.inflate(mContext, R.layout.home_find_user_layout, null);
        mHorizontalList = (HorizontalListView) mRecommendUserLayout.findViewById(R.id.hs_recommend_user);
        mPtrLvRec.getRefreshableView().addHeaderView(mRecommendUserLayout);
    }

    private void initBanner() {
        mBannerLayout = View.inflate(mContext, R.layout.home_find_banner_layout, null);
        mGalleryBanner = (JianjianGallery) mBannerLayout.findViewById(R.id.gallery);
        mGalleryDotLayout = (LinearLayout) mBannerLayout.findViewById(R.id.gallery_dot_layout);
        mPtrLvRec.getRefreshableView().addHeaderView(mBannerLayout);
        mGalleryBanner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports event 1011 with the tapped item's id, position and tagId, then runs the
                // item's action. getItem wraps the position by modulo, so the gallery's large
                // positions still map to an item.
                InformationCollectionMessage.collectionInfo(mContext, 1011, 0L, mBannerAdapter.getItem(position).getId(), 0L,
                        mBannerAdapter.getItem(position).position, mBannerAdapter.getItem(position).tagId, "");
                ChoiceOperationItem.operatorParamAction(mContext, mBannerAdapter.getItem(position), "");
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void fillData(boolean isPullDown, ArrayList<? extends Object> mListData, final ArrayList<? extends Object> mBanner, final ArrayList<? extends Object> mRecommendUser, final ArrayList<? extends Object> mTopicList) {
        //组装数据到Adapter
        if (mAdapter == null) {
            // Built only on the first call, with that call's list; later calls just notify the
            // existing adapter of changes.
            mAdapter = new FindListAdapter(mContext, mListData);
            mPtrLvRec.getRefreshableView().setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();

        //组装banner
        if (mBanner == null || mBanner.size() == 0) {
            // With no banners, the whole banner header is hidden.
            mBannerLayout.setVisibility(View.GONE);
        } else {
            if (mBannerAdapter == null) {
                mBannerAdapter = new FindBannerAdapter(mContext, (ArrayList<ChoiceOperationItem>) mBanner);
                mGalleryBanner.setAdapter(mBannerAdapter);
            }
            mBannerAdapter.notifyDataSetChanged();
            // The banner adapter is built once, like the list adapter, but auto sliding restarts
            // on every fill.
            mGalleryBanner.startAutoSlide();
            // Dots are rebuilt each time, one per banner item, so their count always matches the
            // current list.
            mGalleryDotLayout.removeAllViews();
            for (int i = 0; i < mBanner.size(); i++) {
                mGalleryDotLayout.addView(getBannerDot());
            }
            mBannerLayout.setVisibility(View.VISIBLE);
            // Replaced on each fill so the listener uses the latest banner size. The gallery
            // position keeps growing, so modulo maps it to a dot: with 3 banners, position 7
            // selects dot 1.
            mGalleryBanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    refreshBannerDot(position % (mBanner.size()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Marks the dot for the current selection at once, without waiting for a selection
            // event.
            refreshBannerDot(mGalleryBanner.getSelectedItemPosition() % (mBanner.size()));
        }

        // 推荐关注
        if (mRecommendUser == null || mRecommendUser.size() == 0) {
            // With no users, the strip is hidden.
            mRecommendUserLayout.setVisibility(View.GONE);
        } else {
            mRecommendUserLayout.setVisibility(View.VISIBLE);
            if (mRecommendUserAdapter == null) {
                mRecommendUserAdapter = new FindRecommendUserAdapter(mContext, (ArrayList<User>) mRecommendUser);
                mHorizontalList.setAdapter(mRecommendUserAdapter);
            }
            mRecommendUserAdapter.notifyDataSetChanged();
            mHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 最后一项进入添加好友页
                    if (position == mRecommendUser.size() - 1) {
                        // The last position opens the add-friend page. With 5 users, position 4
                        // goes there, and positions 0 to 3 open that user's profile.
                        Intent intent = new Intent();
                        intent.setClass(mContext, AddFriendMainActivity.class);
                        // CLEAR_TOP reuses an add-friend activity already in the task and closes
                        // the activities above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (position >= 0 && position < mRecommendUser.size() - 1) {
                        User tmpUser = (User) mRecommendUser.get(position);
                        Utils.startUserProfileActivity(mContext, tmpUser.getId(), "发现");
                    }
                }
            });
        }

        // Both indicators are stopped because one callback answers both pull-down and pull-up
        // loads.
        mPtrLvRec.onPullUpRefreshComplete();
        mPtrLvRec.onPullDownRefreshComplete();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Passes true for a pull-down; the pull-up handler below passes false.
        mFindPresenter.startQuery(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mFindPresenter.startQuery(false);
    }

    private TextView getBannerDot() {
        TextView tv = new TextView(mContext);
        // Each dot is 10dp wide and 3dp tall with a 3dp right gap; its background drawable
        // reflects the selected state that refreshBannerDot sets.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(10), Utils.dip2px(3));
        params.rightMargin = Utils.dip2px(3);
        tv.setLayoutParams(params);
        tv.setBackgroundResource(R.drawable.banner_dot_bg);
        tv.setSelected(false);
        return tv;
    }

    private void refreshBannerDot(int pos) {
        // Selects exactly one dot when pos is in range; an out-of-range pos leaves every dot
        // unselected.
        int size = mGalleryDotLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            if (pos == i) {
                mGalleryDotLayout.getChildAt(i).setSelected(true);
            } else {
                mGalleryDotLayout.getChildAt(i).setSelected(false);
            }
        }
    }
}
