/*
 * Shows the user's message history as a pull-to-refresh list, 20 items per page. onCreate shows a
 * loading, sets up the list and requests page 1; pulling down reloads from page 1, and pulling up
 * asks for the page held in mPageIndex. The shared callback in startQuery appends each response to
 * mListRec, which the adapter wraps directly. It then toggles the empty view, closes the loading
 * and the pull indicators, and advances the page counter. Opening the screen also clears message
 * notifications and the unread marker.
 */
package com.meldaren.recommandationapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.HistoryMessageData;
import com.meldaren.recommandationapp.data.HistoryMessageDetailData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.push.ActionHistoryMessage;
import com.meldaren.recommandationapp.ui.adapter.HistoryMessageAdapter;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  消息列表
 */
public class MessageHistoryActivity extends BaseActivity  implements AdapterView.OnItemClickListener ,PullToRefreshBase.OnRefreshListener<ListView>
{
	private PullToRefreshSwipeListView mDynamicListView;
	private HistoryMessageAdapter mAdapter;
	private View noMessage;

	/**
	 * Backing list for the adapter. It is only ever cleared and appended to, never replaced, so
	 * the adapter always sees the current contents.
	 */
	private ArrayList<HistoryMessageDetailData> mListRec = new ArrayList<HistoryMessageDetailData>();
	/**
	 * Next page to request, counting from 1; onFinish increments it after each response.
	 */
	private int mPageIndex = 1;

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		MiStatInterface.recordPageEnd();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_list2);
		
		Utils.clearNotification(this, 9999);
		
		//显示进度条
		JianjianLoading.showLoading(this);
		setUpHeader();
		initUI();
		
		//load cache
		ArrayList<HistoryMessageDetailData> list = (ArrayList<HistoryMessageDetailData>) CacheManager.loadCache(this, "cache_message_list", false);
		// The first load counts as a pull-down, so it requests page 1, and its callback dismisses
		// the loading shown above.
		startQuery(true);
		
		MiStatInterface.recordPageStart(this, "消息列表");
		
		//页面统计
		if (getIntent() != null && !TextUtils.isEmpty(statisticsConstantsFromPage))
		{
			statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("FROM", statisticsConstantsFromPage);
			MiStatInterface.recordCountEvent("消息列表", "加载",map);
		}
		
		//清除通知和红点
		MiPushClient.clearNotification(this, 100);	
		JianjianObserableCenter.clearUnreadMessageNotification(this, true);
	}
	
	@Override
	protected String getHeaderTitle() {
		return "消息";
	}
	/**
	 * Shows the last update time stored under this class name as the pull header's label.
	 */
	protected void setLastUpdateTime()
	{
		String text = Utils.getStandardDate(
				AppPrefs.getInstance(this).getLastUpdatTime(MessageHistoryActivity.class.getName()));
		
		mDynamicListView.setLastUpdatedLabel(text);
	}
	/**
	 * 请求消息列表
	 * 
	 * @param isPullDown
	 *            是否需要从头开始
	 */
	private void startQuery(boolean isPullDown) 
	{
		setLastUpdateTime();
		ActionHistoryMessage action = new ActionHistoryMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		action.setContext(this);
		action.setParam("token", AppPrefs.getInstance(this).getSessionId());
		action.setParam("size", 20);
		// For example, the first load asks for page 1 and leaves mPageIndex at 2; a pull-up then
		// asks for page 2 and leaves 3; a pull-down resets it to 1 first. A failed request does
		// not advance the index, so the next pull-up repeats the same page.
		if (isPullDown) 
		{
			mPageIndex = 1;
			action.setParam("page", String.valueOf(1));
		} 
		else 
		{
			action.setParam("page", String.valueOf(mPageIndex));
		}

		action.setFusionCallBack(new FusionCallBack() {
			@Override
			public void onFinish(FusionMessage message) 
			{
				super.onFinish(message);
				// Old items are cleared only when the response arrives, so they stay visible while
				// a refresh is in flight.
				if (isPullDown)
				{
					mListRec.clear();
					if (mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				
				HistoryMessageData data = (HistoryMessageData) message.getResponseData();
				if (data != null) 
				{
					if (data.list != null)
					{
						mListRec.addAll(data.list);
					}
				
					// The empty view is updated only when a response body exists; a null body
					// leaves it as it was.
					if(mListRec==null||mListRec.size()<=0)
					{
						noMessage.setVisibility(View.VISIBLE);
					}
					else
					{
						fillData();
						noMessage.setVisibility(View.GONE);//有消息时隐藏
					}
				}
				// The loading shown in onCreate is dismissed once a response arrives.
				JianjianLoading.dismissLoading(500);
				
				mDynamicListView.onPullDownRefreshComplete();
				mDynamicListView.onPullUpRefreshComplete();

				// Advances even after an empty page; only a pull-down resets it to 1.
				mPageIndex++;		
				// An empty or missing page turns off further pull-up loading; a non-empty page
				// turns it back on.
				if(data==null||data.list==null||data.list.size() == 0)
				{
					mDynamicListView.setHasMoreData(false);
				}
				else
				{
					mDynamicListView.setHasMoreData(true);
				}
			}
			@Override
			public void onFailed(FusionMessage message) 
			{
				super.onFailed(message);
				JianjianLoading.dismissLoading(500);
				
				mDynamicListView.onPullDownRefreshComplete();
				mDynamicListView.onPullUpRefreshComplete();
			}
		});
		FusionBus.getInstance(this).sendMessage(action);
	}

	/**
	 * Creates the adapter on the first non-empty result, bound to mListRec itself; later calls
	 * only notify it of changes.
	 */
	protected void fillData()
	{
		if (mAdapter == null) 
		{
			mAdapter = new HistoryMessageAdapter(this, mListRec);
			mDynamicListView.getRefreshableView().setAdapter(mAdapter);
		}

		mAdapter.notifyDataSetChanged();
	}


	private void initUI()
	{
		mDynamicListView = (PullToRefreshSwipeListView) findViewById(R.id.list_message);
		mDynamicListView.getRefreshableView().setOnItemClickListener(this);
		mDynamicListView.setOnRefreshListener(this);
		// Further pages load only on an explicit pull-up, not by scrolling to the end.
		mDynamicListView.setPullLoadEnabled(true);
		mDynamicListView.setScrollLoadEnabled(false);
		noMessage =  findViewById(R.id.tv_no_message);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		// Positions outside mListRec are ignored, as are entries without a source.
		if (mListRec == null
				|| position < 0 || position >= mListRec.size()) 
		{
			return;
		}
		
		HistoryMessageDetailData messageDetailData = mListRec.get(position);
		if (messageDetailData != null && messageDetailData.source != null)
		{
			// Type 10 opens the entity screen for the source; any other type opens the comments
			// for sourceId.
			if(messageDetailData.type==10)
			{
				Utils.startEntityActivity(this,  messageDetailData.source.name, messageDetailData.source.getId(), messageDetailData.source.getCategoryId());
			}
			else 
			{
				Utils.startCommentsActivity(this, messageDetailData.sourceId, messageDetailData.source.mediaCode, messageDetailData.friend);
			}
		}
	}

	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		startQuery(true);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		startQuery(false);
	}
}
