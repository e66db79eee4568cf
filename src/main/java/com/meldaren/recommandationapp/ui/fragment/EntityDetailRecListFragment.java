/*
 * Shows a paged feed of recommendations posted about one entity, either the public posts or those
 * from the user's friends. The userId argument decides which: 0 requests the non-friend list and
 * anything else the friend list, on the first load and on every pull. getEntityDiscuss sends one
 * request through FusionBus. A pull-down replaces mListRec, while a pull-up appends to it and
 * sends a stamp kept in AppPrefs. The adapter is built once over mListRec and afterwards only
 * notified, so that list object has to stay the same.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.entity.EntityFriendShareMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.adapter.FeedListAdapter;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;

import java.util.ArrayList;

public class EntityDetailRecListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        FeedListAdapter.OnCommentClickListener {

    private PullToRefreshSwipeListView mDynamicListView;

    private FeedListAdapter mAdapter;

    private View fragmentView;

    private int mPageIndex = 1;

    /**
     * Shared with the adapter built in fillData. It is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<Recommendation> mListRec = new ArrayList<Recommendation>();

    public static final String START_MODE = "START_BY_PUBLISH";

    public static final String RETURN_TOPIC = "RETURN_TOPIC";

    private int mode = 0;
    /**
     * From the "userId" argument, and 0 when absent, which selects the non-friend list and its
     * title.
     */
    private long userId;
    /**
     * Read from the "tagId" argument and sent to the server as entityId.
     */
    private long entityId;
    private String entityName;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong("userId");
            entityId = bundle.getLong("tagId");
            entityName = bundle.getString("entityName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = View.inflate(getActivity(),
                R.layout.layout_message_list, null);
        setupHeader(fragmentView);
        initUI();
        // The first load runs during view creation as a pull-down, so it starts from an empty list
        // and sends no stamp.
        if (userId == 0) {
            getEntityDiscuss(true, false);
        }else {
            getEntityDiscuss(true, true);
        }

        return fragmentView;
    }

    @Override
    protected String getHeaderTitle() {
        return userId  == 0 ? "咪兔er的发布" : "朋友的发布";
    }

    // friendShare
    private void getEntityDiscuss(final boolean isPullDown, boolean isFriend) {

        // isPullDown true fetches from the start and replaces the list; false fetches the next
        // batch and passes the stamp stored under getEntityStamp. isFriend picks between the
        // friend-share and the public variant of the request.
        EntityFriendShareMessage message = null;
        if(isFriend) {
            message = new EntityFriendShareMessage(
                    NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET,true);
        }else {
            message = new EntityFriendShareMessage(
                    NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET,false);
        }
        message.setContext(getActivity());
        message.setParam("token",
                AppPrefs.getInstance(getActivity())
                        .getSessionId());
        message.setParam("entityId", entityId);
        // Only pull-ups send the stored stamp. Pull-downs send just the token and entityId.
        if (!isPullDown) {
            String stamp = AppPrefs.getInstance(getActivity())
                    .getEntityStamp();
            message.setParam("stamp", stamp);
        }

        message.setFusionCallBack(new FusionCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The list is cleared before the response is read, so a pull-down that returns
                // nothing leaves it empty. The adapter is notified at once so it stops showing the
                // old rows.
                if (isPullDown) {
                    mListRec.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                ArrayList<Recommendation> data = (ArrayList<Recommendation>) msg
                        .getResponseData();
                // fillData is reached only when the response holds at least one item.
                if (data != null && data.size() != 0) {

                    mListRec.addAll(data);
                    if (mListRec != null && mListRec.size() > 0) {

                        fillData();
                    }
                }

                // Both refresh indicators are stopped, whichever direction started the request.
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();
                mPageIndex++;
                onLoaded();

                // A null or empty reply turns off further pull-up loading.
                if (data == null || data.size() == 0) {
                    mDynamicListView.setHasMoreData(false);
                }
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // A failed request only stops the indicators. The list and the more-data state
                // stay as they were.
                super.onFailed(msg);
                onLoaded();
                mDynamicListView.onPullDownRefreshComplete();
                mDynamicListView.onPullUpRefreshComplete();
            }
        });

        FusionBus.getInstance(getActivity())
                .sendMessage(message);

    }

    private void onLoaded() {
        mDynamicListView.onPullDownRefreshComplete();
        mDynamicListView.onPullUpRefreshComplete();
    }

    /**
     * Builds the adapter on first use, with this fragment as its comment listener, and only
     * notifies it on later calls.
     */
    protected void fillData() {
        if (mAdapter == null) {
            mAdapter = new FeedListAdapter((BaseActivity) getActivity(),
                    mListRec, null);
            mDynamicListView.getRefreshableView().setAdapter(mAdapter);
            mAdapter.setCommentListener(this);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {

        mDynamicListView = (PullToRefreshSwipeListView) fragmentView.findViewById(R.id.list_message);
        mDynamicListView.getRefreshableView().setOnItemClickListener(this);
        // Enables pull-up loading, which onPullUpToRefresh serves.
        mDynamicListView.setPullLoadEnabled(true);
        mDynamicListView.setOnRefreshListener(this);
        mDynamicListView.getRefreshableView().setDividerHeight(0);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(userId == 0) {
            getEntityDiscuss(true , false);
        }else {
            getEntityDiscuss(true,true);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(userId == 0) {
            getEntityDiscuss(false , false);
        }else {
            getEntityDiscuss(false, true);
        }
    }

    @Override
    public void onPraiseClicked() {

    }

    @Override
    public void onCommentClick(Recommendation rec, Comment replyComment) {

    }

    @Override
    public void onTagClicked(Entity entity) {
        Intent intent = new Intent();
        // For category id 10027 no class is set, so the component stays null and nothing is
        // started. Other entities open EntityDetailActivity with their id in the "entity" extra.
        if (entity.getCategoryId() != 10027) {
            intent.setClass(getActivity(), EntityDetailActivity.class);
        }
        intent.putExtra("entity", entity.getId());
        if (intent.getComponent() != null) {
            startActivity(intent);
        }
    }

}
