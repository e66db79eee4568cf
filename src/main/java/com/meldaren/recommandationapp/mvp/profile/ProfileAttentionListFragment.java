/*
 * Lists the follows of the profile passed under "intent_data" in a pull-to-refresh list.
 * startQuery sends an AttentionListMessage through FusionBus, and its callback appends the
 * returned Fan list to mFanList, advances mPage and calls fillData. fillData creates the adapter
 * on first use and ends both refresh indicators. A pull-down restarts at page 1, and a pull-up
 * requests the current mPage.
 */
package com.meldaren.recommandationapp.mvp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.adapter.AttentionListAdapter;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionListMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.config.Logger;

import java.util.ArrayList;

public class ProfileAttentionListFragment extends BaseFragment implements OnRefreshListener<ListView> {
	private AttentionListAdapter mAdapter;
	private PullToRefreshListView mPtrLvRec;
	private BaseActivity mContext;
	private ProfileBean bean;
	/**
	 * The next page to request: it is reset to 1 on pull-down and incremented after each success.
	 * For example, a pull-down sends page 1, success sets mPage to 2, and the next pull-up sends
	 * page 2.
	 */
	private int mPage;
	private ArrayList<Fan> mFanList = new ArrayList<Fan>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
		// The arguments must carry a ProfileBean under "intent_data"; startQuery reads its user.
		bean = (ProfileBean)getArguments().get("intent_data");
		mContext.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(mContext, R.layout.attention_list_layout, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupHeader(view);
		mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
		initPullListView();
		mPtrLvRec.doPullRefreshing(true, 500L);
	}
	
	@Override
	protected String getHeaderTitle() {
		return "关注列表";
	}
	
	private void initPullListView() {
		mPtrLvRec.setPullLoadEnabled(true);
		mPtrLvRec.setScrollLoadEnabled(false);

		mPtrLvRec.setOnRefreshListener(this);
		mPtrLvRec.getRefreshableView().setDivider(null);
		mPtrLvRec.getRefreshableView().setDividerHeight(0);
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.profile_default_empty_image);
		mPtrLvRec.getRefreshableView().setEmptyView(imageView);
		
		// The empty layout is added to the list's parent so that the ListView can toggle it. It is
		// hidden after setEmptyView, because with no adapter yet that call would otherwise show it
		// before the first load.
		View mEmptyView = View.inflate(mContext, R.layout.profile_empty_layout, null);
		mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((ViewGroup)mPtrLvRec.getRefreshableView().getParent()).addView(mEmptyView);
		mPtrLvRec.getRefreshableView().setEmptyView(mEmptyView);
		mEmptyView.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startQuery(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		startQuery(false);
	}
	
	private void fillData() {
		// The adapter wraps mFanList itself, so later notifyDataSetChanged calls pick up the
		// appended rows.
		if (mAdapter == null) {
			mAdapter = new AttentionListAdapter(mContext, mFanList);
			mPtrLvRec.getRefreshableView().setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
		mPtrLvRec.onPullUpRefreshComplete();
		mPtrLvRec.onPullDownRefreshComplete();
	}

	private void startQuery(final boolean isPullDown) {
		AttentionListMessage msg = new AttentionListMessage();
		// userId is always the logged-in account. noticedUserId is added only when the profile
		// belongs to someone else.
		msg.setParam("userId", UserAccountInfo.getInstance().getId());
		if(UserAccountInfo.getInstance().getId() != bean.getUser().getId()){
			msg.setParam("noticedUserId", bean.getUser().getId());
		}
		msg.setContext(mContext);
		// Asks for up to 1000 rows per page, and the page number goes out as a string.
		msg.setParam("size", 1000);
		if (isPullDown) {
			mPage = 1;
			msg.setParam("page", String.valueOf(1));
		}else {
			msg.setParam("page", String.valueOf(mPage));
		}
		
		msg.setFusionCallBack(new FusionCallBack() {
			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				// A failure only stops the indicators; mPage and the list are left unchanged.
				mPtrLvRec.onPullUpRefreshComplete();
				mPtrLvRec.onPullDownRefreshComplete();
			}
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				// The old rows are cleared only after a pull-down succeeds, so a failed refresh
				// keeps them on screen.
				if (isPullDown) {
					mFanList.clear();
				}
				mPage++;
				// The response is expected to be an ArrayList of Fan.
				ArrayList<Fan> temp = (ArrayList<Fan>) msg.getResponseData();
				Logger.d("AttentionListMessage", "AttentionListMessage:" + temp.size());
				mFanList.addAll(temp);
				fillData();
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
}
