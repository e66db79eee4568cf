/*
 * Shows paged search results for one category and search word in a pull-to-refresh list. onCreate
 * reads the category and word from the fragment arguments, and onCreateView inflates the layout
 * and calls initView, which wires the list and runs the first query. startQuery sends a GET
 * message through FusionBus, and its callback merges the results into mData; the adapter holds
 * that list by reference, so fillData only creates the adapter once and then notifies it.
 * mPageIndex is shared between queries and moves forward after each response. Tapping a row either
 * hands the entity back to the publish screen or opens its detail page, depending on a static flag
 * in TagRecSearchActivity.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.Search.SearchEntityMessage;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.ui.view.CatagoryTextView;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchCatagoryFragment extends BaseFragment{
    
    /**
     * Reads straight from the list it is given, so changes to that list followed by
     * notifyDataSetChanged show up without rebuilding the adapter.
     */
    public class SearchResultAdapter extends BaseAdapter {
    	/**
    	 * Caches the row's child views on the row through setTag, so recycled rows skip
    	 * findViewById.
    	 */
    	class ViewHolder {
    		public TextView itemName;
    		public CatagoryTextView itemCategory;
    		public TextView itemDiscription;
    		public SimpleDraweeView draweeView;
    	}
        private Context mContext;
        private ArrayList<Entity> mData;
        public SearchResultAdapter(Context context, ArrayList<Entity> data) {
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Entity getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler looks entities up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Entity entity = getItem(position);
            ViewHolder holder;
            // A null convertView means there is no recycled row, so the row is inflated and its
            // holder built once; otherwise the holder comes back from the tag.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.search_result_item_layout, null);
                holder = new ViewHolder();
                holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.search_reslut_item_poster);
                holder.itemName = (TextView) convertView.findViewById(R.id.result_name);
                holder.itemCategory = (CatagoryTextView) convertView.findViewById(R.id.result_category);
                holder.itemDiscription = (TextView) convertView.findViewById(R.id.result_discription);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.draweeView.getLayoutParams();
            
            StringBuilder strBuilder = new StringBuilder();
            // imageType 0 gets a 70x100 dp poster and up to three description lines; any other
            // value gets a 70x70 dp square and up to two. Example: imageType 0 with five
            // descriptions shows the first three, each followed by a newline, cut off with an
            // ellipsis at the end.
            if(getItem(position).imageType ==0){
            	lp.width = Utils.dip2px(70);
                lp.height = Utils.dip2px(100);
            	for (int i = 0; i <entity.descriptions.size()&&i<3; i++) {
                	strBuilder.append(entity.descriptions.get(i)+"\n");				
				}
                holder.itemDiscription.setMaxLines(3);
                holder.itemDiscription.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemDiscription.setText(strBuilder.toString());
            }else{
            	lp.width = Utils.dip2px(70);
                lp.height = Utils.dip2px(70);
                holder.itemDiscription.setMaxLines(2);
                holder.itemDiscription.setEllipsize(TextUtils.TruncateAt.END);

                for (int i = 0; i < entity.descriptions.size()&&i < 2; i++) {
                	strBuilder.append(entity.descriptions.get(i)+"\n");				
				}
                holder.itemDiscription.setText(strBuilder.toString());
            }
            // The same params object is changed in both branches and set again, so a recycled row
            // picks up the size for its new entity.
            holder.draweeView.setLayoutParams(lp);
            // Only the first image is used; images needs at least one entry or get(0) throws.
            holder.draweeView.setImageURI(Uri.parse(entity.images.get(0)));
            holder.itemName.setText(entity.getName());
            holder.itemCategory.setCatagory(entity.getCategoryId());
            holder.itemCategory.setText(entity.getCategoryName());
            return convertView;
        }

    }
    private PullToRefreshSwipeListView mListView;
    private View mContentView;
    /**
     * Next page to request; a pull-down resets it to 1 and each finished query increments it.
     */
    private int mPageIndex = 1;
    private SearchResultAdapter mAdapter;
    /**
     * Backing list shared with the adapter; cleared on pull-down and appended to on pull-up.
     */
    private ArrayList<Entity> mData = new ArrayList<Entity>();
   
    private SearchCategory searchCatagory;

	private View noContentView;
	
	private String searchWord;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both arguments must be set by whoever creates the fragment; searchCatagory is
		// dereferenced in startQuery without a null check.
		searchCatagory = (SearchCategory) getArguments().getSerializable("Fragment_CataGroy");
		searchWord = getArguments().getString("Fragment_searchWord");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mContentView = View.inflate(getActivity(), R.layout.search_catagory_fragment_layout, null);
		initView();
		return mContentView;
	}
	
	public void initView() {
		mListView = (PullToRefreshSwipeListView) mContentView.findViewById(R.id.search_cata_list);
		// 支持上拉加载更多
		mListView.setPullLoadEnabled(true);
		// 支持或禁止滚动加载
		mListView.setScrollLoadEnabled(false);
		noContentView = mContentView.findViewById(R.id.tv_no_friends);
		// The first load runs as a pull-down, so it starts from page 1 with an empty list.
		startQuery(true);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startQuery(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				startQuery(false);
			}
			
		});
		
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mData directly, matching the order the adapter shows.
				final Entity entity = mData.get(position);
				// When the flag is 1 or 3, the chosen entity goes back to the publish screen,
				// together with the "entity" extra from this activity's launching intent; any
				// failure while reading that extra is swallowed, so the chosen entity is still
				// sent.
				if(TagRecSearchActivity.thisPageComeFrom == 1 || TagRecSearchActivity.thisPageComeFrom == 3) {
					Intent intent = new Intent(getActivity(), NewPublishActivity.class);
					intent.putExtra("RECOM_ENTITY", entity);
					try {
					intent.putExtra("FROM_ENTITY", ((Entity)getActivity().getIntent().getExtras().get("entity")));
					} catch (Exception e) {
						
					}
					// CLEAR_TOP with SINGLE_TOP reuses a publish activity already in the stack
					// rather than adding another, and finish() then closes the search screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					getActivity().finish();
				} else {
					Intent intent = new Intent();
					// Category 10027 gets no target class, so the intent has no component and the
					// check below skips startActivity; only the count event is recorded.
					if(entity.getCategoryId() != 10027){
					    intent.putExtra("FROM", "搜索建议");
					    intent.setClass(getActivity(), EntityDetailActivity.class);

						HashMap eventObject = new HashMap();
						eventObject.put("entityId",""+entity.getId());
						eventObject.put("position", "搜索结果");
					    ZhugeSDK.getInstance().track(getActivity(), "进入实体详情", eventObject);
					}
					intent.putExtra("entity", entity.getId());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MiStatInterface.recordCountEvent("搜索结果", "点击搜索结果item");
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				}
				
			}
			
		});
	}
	/**
	 * true restarts at page 1 and sends no page param; false sends the current mPageIndex. Trace:
	 * the first load sends no page and leaves the index at 2 once it finishes, then pull-ups
	 * request page 2, then 3.
	 */
	private void startQuery(final boolean isPullDown) {
		SearchEntityMessage message = new SearchEntityMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		if(isPullDown) {
			mPageIndex = 1;
			
		}else{
			message.setParam("page", mPageIndex);
		}
		
		message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());

		try {
			// If encoding fails, the q param is simply left unset.
			message.setParam("q", URLEncoder.encode(searchWord, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// An empty category sends no category filter.
		if(!TextUtils.isEmpty(searchCatagory.category)){
			message.setParam("category", searchCatagory.category);
		}
		
	
		message.setFusionCallBack(new JianjianFusionCallBack(getActivity(), true) {

			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				// Clearing happens in the callback rather than before sending, so the old rows
				// stay visible until the response arrives.
				if(isPullDown){
					mData.clear();
				}
				final ArrayList<Entity> data = (ArrayList<Entity>) msg.getResponseData();
				// A null or empty response adds nothing; fillData shows the empty view only if
				// mData is empty as well, so an empty later page keeps the earlier rows.
				if(data != null && data.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mData.addAll(data);
				}
				fillData();
				// The index advances even when the returned page was empty.
				mPageIndex++;
				// Both the pull-down and pull-up indicators are reset, since the callback does not
				// track which gesture started the query.
				onLoaded();
			}
			
		});
		FusionBus.getInstance(getActivity()).sendMessage(message);
	}
	
	private void onLoaded() {
		mListView.onPullUpRefreshComplete();
		mListView.onPullDownRefreshComplete();
	}
	
	private void fillData() {
		// An empty list swaps the list view for the no-content view; the adapter is attached
		// lazily on the first non-empty result.
		if(mData == null || mData.size() == 0) {
			noContentView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			if (null == mAdapter) {
				mAdapter = new SearchResultAdapter(getActivity(), mData);
				mListView.getRefreshableView().setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
