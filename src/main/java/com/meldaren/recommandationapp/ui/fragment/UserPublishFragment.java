/*
 * Shows a paged, pull-to-refresh list of recommendations for one user: either that user's whole
 * activity feed or, when an entity id is passed in, only their reviews of that entity. The refresh
 * listeners call startQuery or startQueryRec depending on whether entityId is zero. Both send a
 * 30-item request through FusionBus, and their callbacks append the results to mListRec, which
 * fillData binds to a FeedListAdapter it creates the first time. mPageIndex is the shared paging
 * cursor: pull-down resets it to 1 and each finished request moves it forward. initUI must run
 * before any refresh because it assigns mDynamicListView, which every callback uses.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.profile.FriendCatRecMessage2;
import com.meldaren.recommandationapp.service.profile.UserRecListMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.adapter.FeedListAdapter;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户发布和点评模块
 * */
public class UserPublishFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        FeedListAdapter.OnCommentClickListener {

    /**
     * Created only on the first non-empty response, so it stays null while nothing has loaded.
     */
    private FeedListAdapter mAdapter;
    private PullToRefreshSwipeListView mDynamicListView;
    /**
     * Next page to request, counting from 1. It is reset to 1 on pull-down and incremented only in
     * onFinish, so after a failed request the next pull-up asks for the same page again.
     */
    private int mPageIndex = 1;

    /**
     * Backing list shared with the adapter. The callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<Recommendation> mListRec = new ArrayList<>();
    public static final String START_MODE = "START_BY_PUBLISH";
    private int mode = 0;

    public static final String RETURN_TOPIC = "RETURN_TOPIC";

    private View fragmentView;
    /**
     * Zero, which is also the value when no arguments were given, means the signed-in user is
     * queried instead.
     */
    private long userId ;//用户Id
    /**
     * Read from the "tagId" argument. Zero selects the full feed (startQuery). Any other value
     * selects the reviews of that entity (startQueryRec) and also changes the header title and the
     * analytics label.
     */
    private long entityId ;// 实体Id
    private String entityName ;//实体名称

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null)
        {
            userId = bundle.getLong("userId");
            entityId = bundle.getLong("tagId");
            entityName = bundle.getString("entityName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against container.
        fragmentView = View.inflate(getActivity(), R.layout.layout_message_list, null);
        setupHeader(fragmentView);
        initUI();
         // Starts a pull-down refresh from code so the first page loads without a user gesture. It
         // must come after initUI, which assigns mDynamicListView.
         mDynamicListView.doPullRefreshing(true, 500);
        return fragmentView;
    }

    @Override
    protected String getHeaderTitle() {
        // Nested ternary. With entityId 0 the title is 全部动态, padded with trailing spaces when the
        // viewed user is not the signed-in one. Otherwise it is 口碑评价· followed by entityName, so a
        // name of X gives 口碑评价·X.
        return entityId == 0 ?  userId == UserAccountInfo.getInstance().getId() ?  "全部动态" : "全部动态    " : "口碑评价·"+ entityName;
    }



    /**
     * startQuery 请求用户的全部动态
     * */
    private void startQuery(final boolean isPullDown) {
        // Sends only page, size, token, friendId and, in some cases, stamp. Unlike startQueryRec
        // there is no tagId.
        FriendCatRecMessage2 message = new FriendCatRecMessage2(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("size", 30);
        message.setContext(getActivity());
        message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
        message.setParam("page", mPageIndex);
        // A positive userId queries that user; zero or a negative value falls back to the
        // signed-in account.
        if(userId > 0){
            message.setParam("friendId", userId);
        }else{
            message.setParam("friendId", UserAccountInfo.getInstance().getId());
        }
        // The stamp from AppPrefs is attached only to pull-up requests past the first page. For
        // example, a pull-up for page 3 sends it, while page 1 or any pull-down leaves it out.
        if (mPageIndex != 1 && !isPullDown) {
            String entityStamp = AppPrefs.getInstance(getActivity()).getEntityStamp();
            message.setParam("stamp", entityStamp);
        }
        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The list is cleared here, when the response arrives, not when the request is
                // sent, so the old items stay on screen during the refresh.
                if (isPullDown) {
                    mListRec.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                ArrayList<Recommendation> data = (ArrayList) msg.getResponseData();
                // A null or empty page adds nothing, and if this was the first load the adapter
                // stays unbound.
                if (data != null && data.size() != 0) {
                    mListRec.addAll(data);
                    if (mListRec != null && mListRec.size() > 0) {
                        fillData();
                    }
                }
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();
                // Advanced even when the page came back empty; setHasMoreData(false) below then
                // stops further pull-up loads.
                mPageIndex++;
                onLoaded();
                if (data == null || data.size() == 0) {
                    mDynamicListView.setHasMoreData(false);
                }
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // Only the refresh indicators are reset; the list and mPageIndex are left as they
                // were.
                super.onFailed(msg);
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();

            }

        });

        FusionBus.getInstance(getActivity()).sendMessage(message);
    }


    /**
     * startQueryRec 用户的某一实体口碑
     * */
    private void startQueryRec(final boolean isPullDown) {
        // Same flow as startQuery, but with a different message type and an extra tagId parameter
        // that limits results to entityId.
        UserRecListMessage message = new UserRecListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("size", 30);
        message.setContext(getActivity());
        message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
        message.setParam("page", mPageIndex);
        if(userId > 0){
            message.setParam("friendId", userId);
        }else{
            message.setParam("friendId", UserAccountInfo.getInstance().getId());
        }
        // entityId is never 0 here, because both refresh listeners send the zero case to
        // startQuery.
        message.setParam("tagId", entityId);
        if (mPageIndex != 1 && !isPullDown) {
            String entityStamp = AppPrefs.getInstance(getActivity()).getEntityStamp();
            message.setParam("stamp", entityStamp);
        }
        message.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                if (isPullDown) {
                    mListRec.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                ArrayList<Recommendation> data = (ArrayList) msg.getResponseData();
                if (data != null && data.size() != 0) {
                    mListRec.addAll(data);
                    if (mListRec != null && mListRec.size() > 0) {
                        fillData();
                    }
                }
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();
                mPageIndex++;
                onLoaded();
                if (data == null || data.size() == 0) {
                    mDynamicListView.setHasMoreData(false);
                }
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();

            }

        });

        FusionBus.getInstance(getActivity()).sendMessage(message);
    }




    private void onLoaded() {
        mDynamicListView.onPullDownRefreshComplete();
        mDynamicListView.onPullUpRefreshComplete();
    }

    /**
     * fillData 填充列表数据
     * */
    protected void fillData() {
        // The adapter wraps mListRec itself, so later clear and addAll calls in the callbacks show
        // up after notifyDataSetChanged without binding a new adapter.
        if(mAdapter == null) {
            mAdapter = new FeedListAdapter((BaseActivity)getActivity(), mListRec, null);
            mDynamicListView.getRefreshableView().setAdapter(mAdapter);
            mAdapter.setCommentListener(this);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        // Blank 12dp header row that spaces the first item from the top. Because it is a list
        // header, the positions passed to onItemClick are shifted by one.
        TextView blankItemView = new TextView(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(12));
        blankItemView.setLayoutParams(lp);
        blankItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mDynamicListView = (PullToRefreshSwipeListView) fragmentView.findViewById(R.id.list_message);
        mDynamicListView.getRefreshableView().setOnItemClickListener(this);
        // Enables pull-up loading, which drives onPullUpToRefresh for the next page.
        mDynamicListView.setPullLoadEnabled(true);
        mDynamicListView.setOnRefreshListener(this);
        mDynamicListView.getRefreshableView().addHeaderView(blankItemView);
        mDynamicListView.getRefreshableView().setDividerHeight(0);


        View mEmptyView = View.inflate(getActivity(), R.layout.profile_empty_layout, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((ViewGroup) mDynamicListView.getRefreshableView().getParent()).addView(mEmptyView);
        mDynamicListView.getRefreshableView().setEmptyView(mEmptyView);
        // Hidden at start; the ListView's empty-view handling changes its visibility when the
        // adapter state changes.
        mEmptyView.setVisibility(View.GONE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {




    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting the page before the query makes the request fetch page 1 and leave out the
        // stamp.
        mPageIndex = 1;
        if(entityId == 0){
            startQuery(true);
        }else{
            startQueryRec(true);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Keeps the current mPageIndex, which onFinish has already moved past the last page
        // loaded.
        if(entityId == 0){
            startQuery(false);
        }else{
            startQueryRec(false);
        }

    }

    @Override
    public void onCommentClick(Recommendation rec, Comment reply2Comment) {

    }

    @Override
    public void onPraiseClicked() {

    }

    @Override
    public void onTagClicked(Entity entity) {
        Intent intent = new Intent();
        // Only entities outside category 10027 get a target class. For category 10027 the intent
        // has no component, so the check before startActivity skips the launch.
        if(entity.getCategoryId() != 10027){

            // The analytics position label separates clicks in the full feed from clicks in the
            // entity-review view.
            if(entityId ==0){
                HashMap<String, String> eventObject = new HashMap<String, String>();
                eventObject.put("entityId", entity.getId() + "");
                eventObject.put("position","用户的发布");
                ZhugeSDK.getInstance().track(getActivity(),"进入实体详情",eventObject );
            }else {
                HashMap<String, String> eventObject = new HashMap<String, String>();
                eventObject.put("entityId", entity.getId() + "");
                eventObject.put("position","用户的口碑评价");
                ZhugeSDK.getInstance().track(getActivity(),"进入实体详情",eventObject );
            }
            intent.setClass(getActivity(), EntityDetailActivity.class);
        }

        intent.putExtra("entity", entity.getId());
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }
}
