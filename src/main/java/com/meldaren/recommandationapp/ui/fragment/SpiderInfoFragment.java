/*
 * Shows a list of web search sources grouped by category, and lets the user open a source or paste
 * a link to search the web for an entity. Category data comes from the local cache or, if the
 * cache is empty, from a network request whose result is cached. Either way it is flattened by
 * mergeListData into a single category before SpliderListAdapter shows it as one row holding a
 * grid built by SpiderChannelAdapter. Up to three search suggestions can be placed above that row
 * as list headers through addHeader. Tapping a source either tells an open
 * SearchEntityFromWebActivity to switch fragments or starts that activity for a result.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.SpiderCatagoryInfo;
import com.meldaren.recommandationapp.data.SuggestionData;
import com.meldaren.recommandationapp.data.WebSearchConfigData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.inteface.WebSeachTopBarClickListener;
import com.meldaren.recommandationapp.service.publish.EntitySpidersMessage;
import com.meldaren.recommandationapp.ui.SearchEntityFromWebActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.view.CatagoryTextView;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.ArrayList;

public class SpiderInfoFragment extends BaseFragment implements WebSeachTopBarClickListener {

    /**
     * Shared by both adapters and passed whole to the started activity; after mergeListData it
     * holds at most one category.
     */
    public ArrayList<SpiderCatagoryInfo> mCataInfoList;
    private SpliderListAdapter listAdapter;
    public static final String PASTL_STRING = "粘贴链接";
    private FragmentActivity mContext;
    private View mFragmentView;
    private PullToRefreshSwipeListView mPlv;
    /**
     * Header views added by the last addHeader call, kept so the next call can remove them first.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * Optional filter from the "category" argument; when null, mergeListData keeps every channel.
     */
    public WebSearchConfigData catagory;
    public String mSearchStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Object object = getArguments().get("category");
            // A missing argument leaves catagory null rather than failing the cast.
            if(object!=null){
                catagory = (WebSearchConfigData) object;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(getActivity(), R.layout.fragment_entity_entrance, null);
        mPlv = (PullToRefreshSwipeListView) mFragmentView.findViewById(R.id.lv_item_news);
        // Pull, scroll and refresh loading are all turned off, so the widget behaves as a plain
        // list.
        mPlv.setPullLoadEnabled(false);
        mPlv.setScrollLoadEnabled(false);
        mPlv.setPullRefreshEnabled(false);
        mPlv.getRefreshableView().setDivider(null);
        return mFragmentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cache key is the request class's simple name, the same key startQuery saves under,
        // so a prior successful fetch skips the network.
        mCataInfoList = (ArrayList<SpiderCatagoryInfo>) CacheManager.loadCache(getActivity(), EntitySpidersMessage.class.getSimpleName(), false);
        if (mCataInfoList == null || mCataInfoList.size() == 0) {
            startQuery();
        } else {
            filldata();
        }
        mPlv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the start of a drag, hides the soft keyboard.
                Utils.hideKeyboard(mPlv, getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * 启动查询
     */
    public void startQuery() {
        final long startTime = System.currentTimeMillis();
        EntitySpidersMessage msg = new EntitySpidersMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setContext(getActivity());
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The list can be null here when the cache load returned nothing.
                if (mCataInfoList == null) {
                    mCataInfoList = new ArrayList<SpiderCatagoryInfo>();
                }

                mCataInfoList.addAll((ArrayList<SpiderCatagoryInfo>) msg.getResponseData());

                // The paste-link entry is appended after the server categories, so it ends up last
                // after merging.
                SpiderCatagoryInfo pasteUrl =SpiderCatagoryInfo.createPasteIcon();
                mCataInfoList.add(pasteUrl);

                // Saving happens before filldata, so the list is stored in the layout the server
                // sent plus the paste entry, not yet merged.
                CacheManager.saveCache(getActivity(), EntitySpidersMessage.class.getSimpleName(), mCataInfoList);
                filldata();
                long time = System.currentTimeMillis() - startTime;
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);

            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }

    /**
     * Folds every category's channels into the first category and then drops the channels the
     * filter rejects. With three categories holding [A], [B] and [C], the backward loop appends C
     * and then B, giving one category [A, C, B]. Walking backward means each remove(i) only
     * affects indices that have already been visited.
     */
    private void mergeListData() {
        if (mCataInfoList == null || mCataInfoList.size() == 0) {
            return;
        }
        for (int i = mCataInfoList.size() - 1; i > 0; i--) {
            mCataInfoList.get(0).list.addAll(mCataInfoList.get(i).list);
            mCataInfoList.remove(i);
        }
        if (catagory != null) {
            // Also backward, so removing index i does not skip the next channel; the paste-link
            // label is always kept whatever the filter says.
            for (int i = mCataInfoList.get(0).list.size() - 1; i >= 0; i--) {
                if (!catagory.isAviable(mCataInfoList.get(0).list.get(i).name) &&
                        !StringUtils.isStringEqual(mCataInfoList.get(0).list.get(i).name, PASTL_STRING)) {
                    mCataInfoList.get(0).list.remove(i);
                }
            }
        }
    }

    /**
     * Runs the merge and then builds a new adapter on each call, so repeat calls re-apply the
     * filter to the already merged list.
     */
    private void filldata() {
        mergeListData();
        listAdapter = new SpliderListAdapter(getActivity(), mCataInfoList);
        mPlv.getRefreshableView().setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the suggestion headers with up to the first three entries of data, so five
     * suggestions give three headers. With null or empty data, old headers are only removed and
     * the list is refilled.
     */
    public void addHeader(ArrayList<SuggestionData> data) {
        for (int i = 0; i < viewList.size(); i++) {
            mPlv.getRefreshableView().removeHeaderView(viewList.get(i));
        }
        viewList.clear();
        if (data != null && data.size() > 0) {
            // Detaching the adapter before adding headers and re-attaching it after avoids older
            // ListView versions that reject addHeaderView once an adapter is set.
            mPlv.getRefreshableView().setAdapter(null);
            for (int i = 0; i < data.size() && i < 3; i++) {
                View headView = View.inflate(getActivity(), R.layout.layout_suggestion_item2, null);
                final SuggestionData item = data.get(i);
                mPlv.getRefreshableView().addHeaderView(headView);
                setHeaderData(headView, item);
                headView.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        // The tap only has an effect when the host activity is
                        // TagRecSearchActivity.
                        if (getActivity() instanceof TagRecSearchActivity) {
                            ((TagRecSearchActivity) getActivity()).onSuggestionItemSelected(item);
                        }
                    }
                });
                viewList.add(headView);
            }
            mPlv.getRefreshableView().setAdapter(listAdapter);
        }
        filldata();
    }

    public void setSearchStr(String searchStr) {
        mSearchStr = searchStr;
    }

    /**
     * Fills one suggestion header: both category views get the same id and text, and the "more"
     * link is hidden.
     */
    public void setHeaderData(View convertView, SuggestionData data) {
        CatagoryTextView tvCategory = ViewHolderUtils.get(convertView, R.id.tv_category);
        CatagoryTextView tvCategoryNoUse = ViewHolderUtils.get(convertView, R.id.tv_category_nouse);
        TextView tvEntity = ViewHolderUtils.get(convertView, R.id.tv_entity);
        TextView tvDiscription = ViewHolderUtils.get(convertView, R.id.tv_discription);
        TextView tvClickMore = ViewHolderUtils.get(convertView, R.id.click_more);
        View divideLine = ViewHolderUtils.get(convertView, R.id.devide_line);
        tvCategory.setVisibility(View.VISIBLE);

        tvEntity.setVisibility(View.VISIBLE);
        tvDiscription.setVisibility(View.VISIBLE);
        tvClickMore.setVisibility(View.GONE);

        tvEntity.setText(data.getName());
        tvCategory.setVisibility(View.VISIBLE);
        tvCategory.setCatagory(data.getCategoryId());
        tvCategory.setText(data.getCategory());
        tvCategoryNoUse.setCatagory(data.getCategoryId());
        tvCategoryNoUse.setText(data.getCategory());
        tvDiscription.setText(data.getDescription());
        divideLine.setVisibility(View.VISIBLE);
    }


    /**
     * Adapter for the grid of channels inside one category row; each cell shows an icon and a name
     * and opens the web search on tap.
     */
    class SpiderChannelAdapter extends BaseAdapter {
        private ArrayList<SpiderCatagoryInfo.SpiderChannelItem> mChannelList;
        private Activity mContext;

        public SpiderChannelAdapter(Activity context, ArrayList<SpiderCatagoryInfo.SpiderChannelItem> channelList) {
            mContext = context;
            mChannelList = channelList;
        }

        @Override
        public int getCount() {
            return mChannelList.size();
        }

        @Override
        public SpiderCatagoryInfo.SpiderChannelItem getItem(int position) {
            return mChannelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                // Only freshly inflated cells get a new holder; recycled cells reuse the holder
                // stored in their tag.
                convertView = View.inflate(mContext, R.layout.spider_channel_layout_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mChannelImageView = ViewHolderUtils.get(convertView, R.id.iv_channel_posters);
                mViewHolder.mChannelNameTv = (TextView)ViewHolderUtils.get(convertView, R.id.channel_tv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // The paste-link entry is recognised by its name, not by a flag, so a server channel
            // with the same name would be treated the same way.
            if (StringUtils.isStringEqual(getItem(position).name, PASTL_STRING)) {
                mViewHolder.mChannelNameTv.setText(getItem(position).name);
                mViewHolder.mChannelImageView.setImageURI(Uri.parse("res://com.bralenex/" + R.drawable.spider_paste_link));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final PopPastePanelFragment dialogFragement = new PopPastePanelFragment();
                        dialogFragement.setInputAreaHit("把链接粘贴在里面");
                        dialogFragement.setonButtonClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty paste shows a toast and leaves the dialog open so the
                                // user can retry.
                                if(TextUtils.isEmpty(dialogFragement.getPasteString())){
                                    Toast.makeText(getActivity(),"输入不能为空",Toast.LENGTH_SHORT).show();
                                }else {
                                    Intent intent =  new Intent(getActivity(), SearchEntityFromWebActivity.class);
                                    // The full category list travels with the URL so the started
                                    // activity can show the same sources.
                                    intent.putExtra("data",mCataInfoList);
                                    intent.putExtra("url", dialogFragement.getPasteString());
                                    // The result comes back to the host activity's
                                    // onActivityResult under request code 119, not to this
                                    // fragment.
                                    getActivity().startActivityForResult(intent, 119);
                                    // Dismissing with state loss allowed avoids a crash if the
                                    // host state has already been saved.
                                    dialogFragement.dismissAllowingStateLoss();
                                }

                            }
                        });
                        dialogFragement.show(getActivity().getSupportFragmentManager(), "");
                    }
                });
            } else {
                // The listener is set again on every bind, so a recycled cell always opens the
                // channel it now shows.
                mViewHolder.mChannelImageView.setImageURI(Uri.parse(getItem(position).icon));
                mViewHolder.mChannelNameTv.setText(getItem(position).name);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When already inside SearchEntityFromWebActivity the host switches
                        // fragments in place with the channel's entry URL instead of stacking a
                        // new activity.
                        if(mContext instanceof SearchEntityFromWebActivity){
                            ((SearchEntityFromWebActivity)mContext).changeFragment(1,getItem(position).entryUrl);
                        }else {
                            Intent intent =  new Intent(getActivity(), SearchEntityFromWebActivity.class);
                            intent.putExtra("searchQuery",mSearchStr);
                            intent.putExtra("data",mCataInfoList);
                            // The target URL is built from the channel with the current search
                            // text set through setSearchStr.
                            intent.putExtra("url", getItem(position).getUrl(mSearchStr));
                            getActivity().startActivityForResult(intent, 119);
                        }
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            public SimpleDraweeView mChannelImageView;
            public TextView mChannelNameTv;

        }
    }

    /**
     * Adapter for the outer list; it reads the fragment's mCataInfoList directly, so counts
     * reflect the current field rather than the list passed in.
     */
    class SpliderListAdapter extends BaseAdapter {
        private Activity mContext;

        public SpliderListAdapter(Activity context, ArrayList<SpiderCatagoryInfo> catagoryList) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows before data arrives.
            return mCataInfoList == null ? 0 : mCataInfoList.size();
        }

        @Override
        public SpiderCatagoryInfo getItem(int position) {
            return mCataInfoList == null ? null : mCataInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.spider_cata_layout_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mGridView = ViewHolderUtils.get(convertView, R.id.channel_grideview);
                mViewHolder.mCataNameTv = (TextView)ViewHolderUtils.get(convertView, R.id.cata_name);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final SpiderCatagoryInfo data = getItem(position);
            if (data == null) {
                convertView = null;
            } else {
                // The heading depends on whether suggestion headers are present, giving one text
                // under search suggestions and another when none are shown.
                if (mPlv.getRefreshableView().getHeaderViewsCount() != 0) {
                    mViewHolder.mCataNameTv.setText("不满意搜索结果么？上网找找看");
                } else {
                    mViewHolder.mCataNameTv.setText("咪兔以外的好东西，也可以轻松分享");
                }
                // A new channel adapter is built on each bind, so the grid always shows the
                // current category's list.
                SpiderChannelAdapter channelAdapter = new SpiderChannelAdapter(mContext, data.list);
                mViewHolder.mGridView.setAdapter(channelAdapter);
                channelAdapter.notifyDataSetChanged();
                // Clearing the row's own listener leaves taps to the grid cells.
                convertView.setOnClickListener(null);
            }
            return convertView;
        }


        class ViewHolder {
            public NoScrollGridView mGridView;
            public TextView mCataNameTv;
        }
    }

    private View.OnClickListener clickListener;

    public void setItemOnClick(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Both top-bar actions only hide the view they are given.
     */
    @Override
    public void backAction(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void foundAction(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void setUri(String url) {
    }
}
