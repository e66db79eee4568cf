/*
 * Feed fragment that shows either the home recommendation list or one channel's list, and picks
 * its presenter from the category passed in its arguments. The presenter holds the rows, which
 * HomeChoiceAdapter reads directly. The presenter calls back through IFragmentView to fill the
 * list or the top channel grid. Pull gestures on the list become presenter queries, with a flag
 * that tells a pull down from a pull up. After a top result, a banner with the count is shown
 * through mHandler and hidden two seconds later.
 */
package com.meldaren.recommandationapp.mvp.choice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.mvp.choice.adapter.HomeChoiceAdapter;
import com.meldaren.recommandationapp.mvp.choice.adapter.WordMouthGridViewAdapter;
import com.meldaren.recommandationapp.mvp.choice.presenter.ChannelChoicePresenterImpl;
import com.meldaren.recommandationapp.mvp.choice.presenter.ChannelInfoPresenterImpl;
import com.meldaren.recommandationapp.mvp.choice.presenter.HomeChoicePresenterImpl;
import com.meldaren.recommandationapp.mvp.choice.presenter.IChannelInfoPresenter;
import com.meldaren.recommandationapp.mvp.choice.presenter.IHomeChoicePresenter;
import com.meldaren.recommandationapp.mvp.choice.view.IFragmentView;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

/**
 * 主页面好推荐的fragment
 */
public class HomeChoiceFragment extends BaseFragment implements IFragmentView, PullToRefreshBase.OnRefreshListener<ListView> {

	//标签
	public static final String ZEROSTR = "0";

	private View mFragmentView;
	private BaseActivity mContext;
	private IHomeChoicePresenter mPresenter;
	private HomeChoiceAdapter mAdapter;
	private PullToRefreshListView ptrLv;
	private NoScrollGridView mChannnelGridView;
	/**
	 * Spacer header that starts at 1dp; the handler sets it to 54dp while mUnreadMsgView is
	 * visible and back to 1dp otherwise.
	 */
	private View blankItemView;

	/**
	 * 消息相关的变量
	 */

	private View mUnreadMsgView;
	private ImageView mIvUser;
	private TextView mTvUnreadMessage;
	/**
	 * Handler message codes: SHOW_NEW_INFO carries the banner text in obj, and DIMISS_NEW_INFO
	 * hides the banner.
	 */
	private static final int SHOW_NEW_INFO = 10001;
	private static final int DIMISS_NEW_INFO = 10002;
	private TextView mNotificationTv;
	private View headerView;
	/**
	 * Created only for the home feed (tag "0") and stays null inside a channel, which is why
	 * onViewCreated checks it before loading channel data.
	 */
	private IChannelInfoPresenter mChannelPresenter;


	/**
	 * Bound to the looper of the thread that constructs the fragment. Both cases first resize the
	 * spacer to match the unread bar's current visibility and refresh the adapter, then show or
	 * hide mNotificationTv.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case SHOW_NEW_INFO:
					AbsListView.LayoutParams lp;
					if (HomeChoiceFragment.this.mUnreadMsgView.getVisibility() == View.VISIBLE) {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(54));

					} else {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(1));
					}
					blankItemView.setLayoutParams(lp);
					mAdapter.notifyDataSetChanged();
					// obj is the text built in fillListView.
					mNotificationTv.setText((String) msg.obj);
					mNotificationTv.setVisibility(View.VISIBLE);
					break;

				case DIMISS_NEW_INFO:
					if (HomeChoiceFragment.this.mUnreadMsgView.getVisibility() == View.VISIBLE) {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(54));

					} else {
						lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(1));
					}
					blankItemView.setLayoutParams(lp);
					mAdapter.notifyDataSetChanged();
					mNotificationTv.setVisibility(View.GONE);
					break;
			}
		}
	};

	public HomeChoiceFragment() {
	}

	/**
	 * Reads the category from the "Fragment_CataGroy" argument, the same key the adapter uses when
	 * it opens a channel. With no arguments or no category, a home category with tag id "0" and an
	 * empty name is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SearchCategory searchCategory = null;
		if (getArguments() != null) {
			searchCategory = (SearchCategory) getArguments().getSerializable("Fragment_CataGroy");
		}

		if (searchCategory == null) {
			searchCategory = new SearchCategory();
			searchCategory.setTagId("0");
			searchCategory.name = "";
		}

		// Tag "0" means the home feed, which gets the home presenter plus the channel-info
		// presenter for the top grid. Any other tag gets a channel presenter and no channel-info
		// presenter.
		if (ZEROSTR.equals(searchCategory.tagId)) {
			mPresenter = new HomeChoicePresenterImpl(this, searchCategory);
			mChannelPresenter = new ChannelInfoPresenterImpl(this, searchCategory);
		} else {
			mPresenter = new ChannelChoicePresenterImpl(this, searchCategory);
		}
		// getActivity() must be a BaseActivity here, or this cast throws ClassCastException.
		mContext = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = View.inflate(getActivity(), R.layout.activity_feed_discuss, null);
		return mFragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The presenter's observer is added first, then views are bound before startLoadData;
		// fillListView dereferences ptrLv and would fail if data arrived before initView.
		mPresenter.addObserver();
		initView();
		mPresenter.startLoadData();
		if (mChannelPresenter != null) {
			mChannelPresenter.loadChannelData();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView() {
		headerView = mFragmentView.findViewById(R.id.rl_header);
		//是否为好推荐，好推荐时隐藏headerview,频道内显示
		if (ZEROSTR.equals(mPresenter.getChannelInfo().tagId)) {
			// The header bar is hidden on the home feed (tag "0") and shown inside a channel,
			// where getHeaderTitle supplies the channel name.
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
		}

		ptrLv = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_item_news);

		// Must run after ptrLv is found, since it configures the list and adds the spacer as its
		// first header.
		initPullListView();

		mUnreadMsgView = mFragmentView.findViewById(R.id.rl_new_message);
		mIvUser = (ImageView) mFragmentView.findViewById(R.id.iv_message_user);
		mTvUnreadMessage = (TextView) mFragmentView.findViewById(R.id.tv_new_message);
		mNotificationTv = (TextView) mFragmentView.findViewById(R.id.notification_tv);
	}

	/**
	 * Returns the current category's name, which for the default home category is the empty name
	 * set in onCreate.
	 */
	@Override
	protected String getHeaderTitle() {
		return mPresenter.getChannelInfo().name;
	}

	/**
	 * 初始化好推荐的list
	 */
	private void initPullListView() {
		ptrLv.setPullLoadEnabled(true);
		ptrLv.setScrollLoadEnabled(false);

		blankItemView = new TextView(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(1));
		blankItemView.setLayoutParams(lp);

		// An empty listener makes the spacer handle its own taps, so tapping it does nothing.
		blankItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ptrLv.getRefreshableView().addHeaderView(blankItemView);

		ptrLv.setOnRefreshListener(this);

		// Header and row dividers are both removed, so rows sit flush against each other.
		ptrLv.getRefreshableView().setHeaderDividersEnabled(false);
		ptrLv.getRefreshableView().setDivider(null);
		ptrLv.getRefreshableView().setDividerHeight(0);
	}

	/**
	 * 初始化好推荐中最top的频道
	 */
	private void initTagGridView() {
		// Built once, on the first channel data, and added as the list's second header below the
		// spacer: a five-column grid with 29dp top and 8dp bottom padding.
		mChannnelGridView = new NoScrollGridView(getActivity());
		mChannnelGridView.setPadding(0, Utils.dip2px(29), 0, Utils.dip2px(8));
		mChannnelGridView.setNumColumns(5);
		mChannnelGridView.setBackgroundResource(R.color.BG_WHITE);
		mChannnelGridView.setVerticalSpacing(Utils.dip2px(12));
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mChannnelGridView.setLayoutParams(lp2);
		ptrLv.getRefreshableView().addHeaderView(mChannnelGridView);
	}

	private void fillTagGridViewData() {
		// A new adapter is made on every call and reads its items from mChannelPresenter, which is
		// non-null only on the home feed.
		WordMouthGridViewAdapter gridViewAdapter = new WordMouthGridViewAdapter(mContext, mChannelPresenter);
		mChannnelGridView.setAdapter(gridViewAdapter);
		gridViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Undoes the addObserver done in onViewCreated before the fragment is torn down.
		mPresenter.deleteObserver();
		super.onDestroy();
	}

	@Override
	public void showNewMessage(int newFriend, int newMsg) {

	}

	/**
	 * 好推荐及频道中的数据
	 *
	 * @param size
	 * @param isTop
	 */
	@Override
	public void fillListView(int size, boolean isTop) {

		// The adapter is made lazily on the first data and attached only once; later calls just
		// refresh it, since it reads rows straight from the presenter.
		if (mAdapter == null) {
			mAdapter = new HomeChoiceAdapter(mContext, mPresenter);
		}
		if (ptrLv.getRefreshableView().getAdapter() == null) {
			ptrLv.getRefreshableView().setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
		// For a top result the banner is shown at once, and a dismiss is queued 2000 ms later. For
		// example, size 5 gives a banner text containing 5, and size 0 gives the no-new-content
		// text.
		if(isTop){
			Message handlerMsg = Message.obtain();
			handlerMsg.what = SHOW_NEW_INFO;
			if(size == 0){
				handlerMsg.obj = "暂时没有新内容，休息一下吧";
			}else{
				handlerMsg.obj ="咪兔为您推荐了" + size + "条新内容";
			}
			mHandler.sendMessage(handlerMsg);
			mHandler.sendEmptyMessageDelayed(DIMISS_NEW_INFO, 2000);
		}else {
			// For a non-top result with no rows, the toast appears only while the fragment is
			// resumed, so loads in the background stay silent.
			if(size == 0){
				if(isResumed()) {
					Toast.makeText(mContext, "暂时没有新内容，休息一下吧", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Both refresh indicators are ended, whichever direction started the query.
		ptrLv.onPullUpRefreshComplete();
		ptrLv.onPullDownRefreshComplete();
	}

	@Override
	public void fillChannalListView() {
		// The grid header is built once; later calls only give it a fresh adapter.
		if(mChannnelGridView==null){
			initTagGridView();
		}
		fillTagGridViewData();
	}

	@Override
	public void doPullrefresh() {
		ptrLv.doPullRefreshing(true, 500);
	}

	@Override
	public BaseActivity getContext() {
		return mContext;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The flag passed to startQuery separates a pull down (true) from a pull up (false).
		mPresenter.startQuery(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		mPresenter.startQuery(false);
	}

	@Override
	public void onThisFragmentSelected(){
		super.onThisFragmentSelected();
		// ptrLv is null until the view exists, so a selection before then is skipped; otherwise
		// the list jumps to its first row.
		if(ptrLv != null && ptrLv.getRefreshableView() != null){
			ptrLv.getRefreshableView().setSelection(0);
		}
	}
}
