/*
 * Shows a user's profile as a header view above a pull-to-refresh list, with a tab bar pinned at
 * the top once the header's own tabs scroll away. onCreate picks MyProfilePresenter when no userId
 * argument is given or it matches the logged-in account, and UserProfilePresenter otherwise. The
 * presenter then drives this fragment through the IProfileFragmentView callbacks: tab changes,
 * list refresh, title, header and login state. The fragment, the header view and the adapter all
 * share that one presenter, and its profile bean supplies the title and follow status. Pull-down
 * calls startLoadData(true) and pull-up calls startQuery(false), while observable types 16 and 17
 * and request code 111 re-query from the first page.
 */
package com.meldaren.recommandationapp.mvp.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.View.IProfileFragmentView;
import com.meldaren.recommandationapp.mvp.profile.View.UserProfileHeaderView;
import com.meldaren.recommandationapp.mvp.profile.adapter.ProfileListAdapter;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.mvp.profile.presenter.IProfilePresenter;
import com.meldaren.recommandationapp.mvp.profile.presenter.MyProfilePresenter;
import com.meldaren.recommandationapp.mvp.profile.presenter.UserProfilePresenter;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.Observable;

public class HomeNewProfileFragment extends BaseFragment implements IProfileFragmentView, OnClickListener, OnRefreshListener<ListView> {
	private BaseActivity mContext;
	private UserProfileHeaderView mHeaderView;
	private PullToRefreshListView mPtrLvRec;
	private ProfileListAdapter mAdapter;

	private TextView mClassify;
	private TextView mPhotoList;
	private TextView mFavorite;
	private View mTabLayout;

	private View mCreateColumnView;

	private ViewStub mLogoutStub;
	private View mLogoutLayout;
	private View mLoginButton;

	private IProfilePresenter mProfilePresenter;
	private View mTitleView;
	/**
	 * Stays 0 when no user was passed or nobody is logged in; otherwise it holds the profile's
	 * user id.
	 */
	private long mUserId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
		if (getArguments() != null) {
			mUserId = getArguments().getLong("userId", 0);
		}
		// Own-profile case: with an argument of 0 or the logged-in id, the id becomes the account
		// id when logged in, or 0 when logged out.
		if (mUserId == 0 || mUserId == UserAccountInfo.getInstance().getId()) {
			if (UserAccountInfo.isLogin()) {
				mUserId = UserAccountInfo.getInstance().getId();
			} else {
				mUserId = 0;
			}
			mProfilePresenter = new MyProfilePresenter(mContext, this);
		} else {
			mProfilePresenter = new UserProfilePresenter(mContext, this);
		}
		
		// The presenter gets its user here, before initView hands it to the header and the
		// adapter.
		mProfilePresenter.setUser(mUserId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_user_newprofile, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// mPtrLvRec exists only after initView has run in onCreateView, so this must follow it.
		mPtrLvRec.doPullRefreshing(true, 500L);
		mProfilePresenter.addObserver();
		// Any observer from an earlier view is removed first, so recreating the view never leaves
		// two listeners reloading the list.
		if (observer != null) JianjianObserableCenter.getInstance().deleteObserver(observer);
		observer = new JianjianObserver() {

			@Override
			public void update(Observable observable, Object data) {
				// Types 16 and 17 (a column made or deleted) reload from the first page.
				if (((JianjianObservable) observable).getObservableType() == 16
						|| ((JianjianObservable) observable).getObservableType() == 17) {
					mProfilePresenter.startQuery(true);
				}
			}
		};
		// One observer instance is registered for both types, so one deleteObserver call in
		// onDestroy removes it.
		JianjianObserableCenter.getInstance().addObserver(observer, 16);
		JianjianObserableCenter.getInstance().addObserver(observer, 17);

	}

	private void initView(View view) {
		mTitleView = view.findViewById(R.id.rl_header);
		// The create-column footer is built once per view, but it is attached only while tab 0
		// shows the user's own profile.
		mCreateColumnView = View.inflate(mContext, R.layout.layout_create_column, null);
		mCreateColumnView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mProfilePresenter.createColumn();
			}
		});

		mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
		initPullListView();
		mHeaderView = new UserProfileHeaderView(getActivity());

		mLogoutStub = (ViewStub) view.findViewById(R.id.logout_layout_stub);
		mTabLayout = view.findViewById(R.id.tab_layout);
		mClassify = (TextView) view.findViewById(R.id.classify_item);
		mPhotoList = (TextView) view.findViewById(R.id.photolist_item);
		mFavorite = (TextView) view.findViewById(R.id.favorite_item);

		mClassify.setOnClickListener(this);
		mPhotoList.setOnClickListener(this);
		mFavorite.setOnClickListener(this);

		// The header is added before setAdapter, which older ListView versions require.
		mPtrLvRec.getRefreshableView().addHeaderView(mHeaderView);
		mHeaderView.setProfilePresenter(mProfilePresenter);
		// The adapter is kept across view recreation and bound again to each new list.
		if (mAdapter == null) {
			mAdapter = new ProfileListAdapter(mContext, mProfilePresenter);
		}
		mPtrLvRec.getRefreshableView().setAdapter(mAdapter);
	}

	private void initPullListView() {
		// Pull-up paging only loads when the user drags; reaching the bottom by scrolling loads
		// nothing.
		mPtrLvRec.setPullLoadEnabled(true);
		mPtrLvRec.setScrollLoadEnabled(false);

		mPtrLvRec.setOnRefreshListener(this);
		mPtrLvRec.getRefreshableView().setDivider(null);
		mPtrLvRec.getRefreshableView().setDividerHeight(0);
		mPtrLvRec.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onScrollChanged();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
					int totalItemCount) {
				onScrollChanged();
			}
		});
	}
	
	// Shows the pinned tab bar once the header's tabs have scrolled out of view
	private void onScrollChanged() {
		// The header's top turns negative as it scrolls up. For example, with a top of -300 and a
		// tab top of 250, 300 > 250 shows the pinned bar, and a top of -100 hides it. This runs on
		// every scroll callback and on every scroll state change.
		int top = mHeaderView == null ? 0 : mHeaderView.getTop();
		if (top * -1 > mHeaderView.getTabLayoutTop()) {
			mTabLayout.setVisibility(View.VISIBLE);
		}else {
			mTabLayout.setVisibility(View.GONE);
		}
	}
	
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * Kept in a field so onViewCreated and onDestroy can unregister the exact instance they
	 * registered.
	 */
	private JianjianObserver observer;
	@Override
	public void onDestroy() {
		// Both the presenter's observer and this fragment's observer are removed before the
		// fragment goes away.
		mProfilePresenter.deleteObserver();
		JianjianObserableCenter.getInstance().deleteObserver(observer);
		super.onDestroy();
	}

	@Override
	public void setupProfileTitle(final boolean isShowTitle) { // 信息的left_top部分
		// The title bar appears only when the caller asks for it and someone is logged in. Any
		// other case hides it.
		if (isShowTitle && UserAccountInfo.isLogin()) {
			mTitleView.setVisibility(View.VISIBLE);
			setupHeader(mTitleView);
			// Maps the bean's notice status to the right button's selected state and label. A
			// status other than the three known ones leaves the button as it was.
			if (mProfilePresenter.getProfileBean().getNoticeStatus() == Fan.NOTNOTICE) {
				mTvHeaderRight.setSelected(false);
				mTvHeaderRight.setText(Fan.NOTNOTICE_STR);
			} else if (mProfilePresenter.getProfileBean().getNoticeStatus() == Fan.NOTICE_SIGNAL) {
				mTvHeaderRight.setSelected(true);
				mTvHeaderRight.setText(Fan.NOTICE_SIGNAL_STR);
			} else if (mProfilePresenter.getProfileBean().getNoticeStatus() == Fan.NOTICE_EACH) {
				mTvHeaderRight.setSelected(true);
				mTvHeaderRight.setText(Fan.NOTICE_EACH_STR);
			}

			// On one's own profile the follow button is hidden.
			if (mUserId == UserAccountInfo.getInstance().getId()) {
				mTvHeaderRight.setVisibility(View.GONE);
			}

			// Each call replaces the listener, and the listener reads the current status when it
			// is clicked, not when it was set.
			mTvHeaderRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mProfilePresenter.getProfileBean().getNoticeStatus() != Fan.NOTNOTICE) {
						// Unfollow: on success the status becomes NOTNOTICE, the button is
						// deselected and the data reloads. On failure only the base handler runs.
						AttentionUtil.cancellAttention(mContext, mProfilePresenter.getProfileBean().getUser().getId(), 0L, new FusionCallBack() {
							@Override
							public void onFinish(FusionMessage msg) {
								super.onFinish(msg);
								mProfilePresenter.getProfileBean().setNoticeStatus(Fan.NOTNOTICE);
								mTvHeaderRight.setSelected(false);
								mProfilePresenter.startLoadData(true);
							}
							
							@Override
							public void onFailed(FusionMessage msg) {
								super.onFailed(msg);
							}
						});
					} else {
						// Follow: the response is cast to an Integer and used as the new notice
						// status. setupProfileTitle is then called again to relabel the button
						// before the reload and the toast.
						AttentionUtil.addAttention(mContext, mProfilePresenter.getProfileBean().getUser().getId(), 0L, new FusionCallBack() {
							@Override
							public void onFinish(FusionMessage msg) {
								super.onFinish(msg);
								mProfilePresenter.getProfileBean().setNoticeStatus((Integer)msg.getResponseData());
								mTvHeaderRight.setSelected(true);
								setupProfileTitle(isShowTitle);
								mProfilePresenter.startLoadData(true);
								Toast.makeText(mContext, "成功关注ta的全部专栏", Toast.LENGTH_SHORT).show();
							}
							
							@Override
							public void onFailed(FusionMessage msg) {
								super.onFailed(msg);
							}
						});
					}
				}
			});

		} else {
			mTitleView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void setupHeader(View view) {
		super.setupHeader(view);
		// Forces the right button visible at 23dp high with 12dp side padding. setupProfileTitle
		// may hide it again afterwards.
		mTvHeaderRight.setVisibility(View.VISIBLE);
		mTvHeaderRight.setHeight(Utils.dip2px(23.0F));
		mTvHeaderRight.setPadding(Utils.dip2px(12.0F), 0, Utils.dip2px(12.0F), 0);
	}
	
	@Override
	protected String getHeaderTitle() {
		// The title stays empty until both the presenter and its profile bean exist.
		return mProfilePresenter== null || mProfilePresenter.getProfileBean() ==null ? "" : mProfilePresenter.getProfileBean().getUser().getName();
	}

	@Override
	public void setupProfileHeadView(ProfileBean userBean) {
		// Any exception from filling the header is printed and swallowed, so a bad bean does not
		// end the fragment.
		try {
			mHeaderView.setupHeadView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyDataList() {
		// Both refresh indicators are ended, whichever one started, before the rows redraw.
		mPtrLvRec.onPullUpRefreshComplete();
		mPtrLvRec.onPullDownRefreshComplete();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void tabClickAction(int tabNum) {
		mHeaderView.tabClickAction(tabNum);
		mAdapter.notifyDataSetChanged();
		// One shared underline drawable marks whichever tab is selected; the other two tabs lose
		// their bottom drawable.
		Drawable drawableBottom = mContext.getResources().getDrawable(R.drawable.profile_selected_icon);
		switch (tabNum) {
		case 0:
			Drawable classifyTop = mContext.getResources().getDrawable(R.drawable.profile_classify_selected);
			Drawable photoTop = mContext.getResources().getDrawable(R.drawable.profile_photolist_unselect);
			Drawable favoriteTop = mContext.getResources().getDrawable(R.drawable.profile_favorite_unselect);
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, classifyTop, null, drawableBottom);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, photoTop, null, null);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null, favoriteTop, null, null);

			// Tab 0 turns off pull-up loading and, on one's own profile, shows the create-column
			// footer.
			mPtrLvRec.setPullLoadEnabled(false);
			if (mUserId == 0 || mUserId == UserAccountInfo.getInstance().getId()) {
				// The footer is removed before it is added, so repeated taps on tab 0 never stack
				// a second copy.
				mPtrLvRec.getRefreshableView().removeFooterView(mCreateColumnView);
				mPtrLvRec.getRefreshableView().addFooterView(mCreateColumnView);
			}
			break;
		case 1:
			// Records the tab-1 selection with event code 1015; tab 2 uses 1016.
			InformationCollectionMessage.collectionInfo(mContext, 1015, 0L, 0L, 0L, 0, 0L);
			Drawable classifyTop2 = mContext.getResources().getDrawable(R.drawable.profile_classify_unselect);
			Drawable photoTop2 = mContext.getResources().getDrawable(R.drawable.profile_photolist_selected);
			Drawable favoriteTop2 = mContext.getResources().getDrawable(R.drawable.profile_favorite_unselect);
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, classifyTop2, null, null);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, photoTop2, null, drawableBottom);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null, favoriteTop2, null, null);
			mPtrLvRec.setPullLoadEnabled(true);

			// Leaving tab 0 removes the footer. Removing one that is absent does nothing.
			mPtrLvRec.getRefreshableView().removeFooterView(mCreateColumnView);
			break;
		case 2:
			InformationCollectionMessage.collectionInfo(mContext, 1016, 0L, 0L, 0L, 0, 0L);
			Drawable classifyTop3 = mContext.getResources().getDrawable(R.drawable.profile_classify_unselect);
			Drawable photoTop3 = mContext.getResources().getDrawable(R.drawable.profile_photolist_unselect);
			Drawable favoriteTop3 = mContext.getResources().getDrawable(R.drawable.profile_favorite_selected);
			mClassify.setCompoundDrawablesWithIntrinsicBounds(null, classifyTop3, null, null);
			mPhotoList.setCompoundDrawablesWithIntrinsicBounds(null, photoTop3, null, null);
			mFavorite.setCompoundDrawablesWithIntrinsicBounds(null, favoriteTop3, null, drawableBottom);
			mPtrLvRec.setPullLoadEnabled(true);
			mPtrLvRec.getRefreshableView().removeFooterView(mCreateColumnView);
			break;
		}
	}

	@Override
	public void loginCheckWithLoadData(boolean isLogin) {
		// When logged in, the list is shown and refreshed, and the logout layout, if it was ever
		// inflated, is hidden.
		if (isLogin) {
			mPtrLvRec.setVisibility(View.VISIBLE);
			mPtrLvRec.doPullRefreshing(true, 500L);
			if (mLogoutLayout != null) {
				mLogoutLayout.setVisibility(View.GONE);
			}
		} else {
			// When logged out, the placeholder layout is inflated once and everything else is
			// hidden. The refresh indicators stop, and the presenter, header and list data are
			// cleared.
			inflateLogoutStub();
			mPtrLvRec.setVisibility(View.GONE);
			mTabLayout.setVisibility(View.GONE);
			if (mLogoutLayout != null) {
				mLogoutLayout.setVisibility(View.VISIBLE);
			}
			mPtrLvRec.onPullUpRefreshComplete();
			mPtrLvRec.onPullDownRefreshComplete();
			
			mProfilePresenter.clearData();
			mHeaderView.clearData();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void inflateLogoutStub() {
		if (mLogoutStub != null) {
			mLogoutLayout = mLogoutStub.inflate();
			// A ViewStub inflates only once, so it is nulled here; later logouts reuse
			// mLogoutLayout.
			mLogoutStub = null;
			mLoginButton = mLogoutLayout.findViewById(R.id.login_button);
			mLoginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.startLoginActivity(getActivity());
				}
			});
		}
	}
	
	/**
	 * Does nothing in this fragment.
	 */
	@Override
	public void setupNewInfoNotify(int newMsgNum, int newAttentionNum,
			int newFansNum, int newCopperNum) {

	}

	@Override
	public void onClick(View v) {
		// Maps each tab button to its index, 0 to 2, for the presenter.
		switch (v.getId()) {
			case R.id.classify_item:
				mProfilePresenter.changeTab(0);
				break;
			case R.id.photolist_item:
				mProfilePresenter.changeTab(1);
				break;
			case R.id.favorite_item:
				mProfilePresenter.changeTab(2);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads through startLoadData(true). Pull-up asks startQuery(false) for the
		// next page.
		mProfilePresenter.startLoadData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mProfilePresenter.startQuery(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 re-queries from the first page, whatever the result code.
		if (requestCode == 111) {
			mProfilePresenter.startQuery(true);
		}
	}

}
