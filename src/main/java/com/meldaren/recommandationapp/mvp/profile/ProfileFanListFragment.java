/*
 * Shows the fans of the profile passed in "intent_data" as a pull-to-refresh list, loaded through
 * FansListMessage in pages of up to 1000. A pull-down reloads from page 1 and a pull-up appends
 * the next page. Both paths change the single mFanList in place and then call fillData, which
 * creates the adapter once and afterwards only notifies it. Another user's list is requested by
 * adding a noticedUserId parameter.
 */
package com.meldaren.recommandationapp.mvp.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.profile.adapter.FansListAdapter;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.mvp.profile.netmessage.FansListMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class ProfileFanListFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private BaseActivity mContext;
    private PullToRefreshListView mPtrLvRec;
    /**
     * The same list instance backs the adapter, so it is only ever cleared or appended to;
     * replacing it would leave the adapter showing the old list.
     */
    private ArrayList<Fan> mFanList = new ArrayList<Fan>();
    private int mPage;
    private FansListAdapter mAdapter;
    private ProfileBean bean;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (BaseActivity) getActivity();
        bean = (ProfileBean) getArguments().get("intent_data");
        mContext.getWindow().getDecorView()
                .setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(mContext, R.layout.attention_list_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader(view);
        mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.lv_item_news);
        initPullListView();
        mPtrLvRec.doPullRefreshing(true, 500);
    };
    
    @Override
    protected String getHeaderTitle() {
        return "粉丝列表";
    }
    
    private void initPullListView() {
        mPtrLvRec.setPullLoadEnabled(true);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setDividerHeight(0);
        // The empty view is added to the ListView's parent and registered with setEmptyView, so
        // the ListView shows it whenever the adapter is empty. It is hidden at once so it doesn't
        // appear before the first load.
        View mEmptyView = View.inflate(mContext,
                R.layout.profile_empty_layout, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((ViewGroup) mPtrLvRec.getRefreshableView().getParent())
                .addView(mEmptyView);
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
        // The adapter is created on the first successful load only; later loads just notify it.
        if(mAdapter == null) {
            mAdapter = new FansListAdapter(mContext, mFanList);
            mPtrLvRec.getRefreshableView().setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        mPtrLvRec.onPullUpRefreshComplete();
        mPtrLvRec.onPullDownRefreshComplete();
    }

    private void startQuery(boolean isPullDown) {
        FansListMessage msg = new FansListMessage();
        // userId is always the logged-in user; noticedUserId is added only when viewing someone
        // else's fans.
        msg.setParam("userId", UserAccountInfo.getInstance().getId());
    
        if (UserAccountInfo.getInstance().getId() != bean.getUser().getId()) {//查看他人的粉丝列表
            msg.setParam("noticedUserId", bean.getUser().getId());
        }
        msg.setContext(mContext);
        msg.setParam("size", 1000);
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
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The list is cleared only after a successful pull-down, so a failed reload keeps
                // the rows already shown.
                if (isPullDown) {
                    mFanList.clear();
                }
                // Example: a pull-down sends page 1 and success makes mPage 2; the next pull-up
                // sends page 2. A failure leaves mPage as it was.
                mPage++;
                ArrayList<Fan> temp = (ArrayList<Fan>) msg.getResponseData();
                mFanList.addAll(temp);
                fillData();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }
}
