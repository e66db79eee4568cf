package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.RecommendUserItemData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.RecommendUserAllMessage;
import com.meldaren.recommandationapp.service.friends.UploadContactService;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.ContactsFriendActivity;
import com.meldaren.recommandationapp.ui.FriendSearchActivity;
import com.meldaren.recommandationapp.ui.NearFriendActivity;
import com.meldaren.recommandationapp.ui.OnFragmentChangeListener;
import com.meldaren.recommandationapp.ui.WeiboAuthorActivity;
import com.meldaren.recommandationapp.ui.adapter.RecommendUserListAdapter;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zijunlin.Zxing.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Observable;

/**
 * 
 * 添加好友
 * 
 */
public class AddFriendMainFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private ImageView mScanView;
    /** 手机通讯录 */
    private View mContactView;

    /** 微信好友 */
    private View mWxView;

    /** 微博 */
    private View mWeiboView;

    /** 雷达 */
    private View mRadarView;

    private View mSearchView;

    private OnFragmentChangeListener mListener;

    private JianjianObserver observer;

    private PullToRefreshListView mPtrLvRec;
    private RecommendUserListAdapter adapter;
    /**
     * Holds every page loaded so far. The adapter is built on this same list, so it is changed in
     * place and never replaced.
     */
    private ArrayList<RecommendUserItemData> mFanList = new ArrayList<RecommendUserItemData>();

    private TextView mTvNoFriends;
    /**
     * Next page to request, starting at 1. A pull-down resets it to 1, and only a successful
     * response increments it.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_friend_main, null);
        return v;
    }

    public void setFragmentChangedListener(OnFragmentChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHeader(view);
        initUI(view);
        
        // The loading overlay is dismissed in both the success and the failure callback of
        // startQuery.
        JianjianLoading.showLoading(getActivity());
        
        startQuery(true);

        MiPushClient.clearNotification(getActivity(), 102);
        JianjianObserableCenter.clearUnreadMessageNotification(getActivity(), false);

        // A type 2 event reloads from the first page. This observer is registered at the end of
        // this method and removed in onDestroy.
        observer = new JianjianObserver() {
            @Override
            public void update(Observable observable, Object data) {
                if (((JianjianObservable) observable).getObservableType() == 2) {
                    startQuery(true);
                }
            }
        };
        
        // The contact upload runs only for a logged-in user, each time the view is created.
        if (UserAccountInfo.isLogin()) {
            Intent uploadContact = new Intent();
            uploadContact.setClass(getActivity(), UploadContactService.class);
            getActivity().startService(uploadContact);
        }
        
        JianjianObserableCenter.getInstance().addObserver(observer, 2);
    }

    @Override
    protected void setupHeader(View view) {
        super.setupHeader(view);
        mScanView = (ImageView) view.findViewById(R.id.right_imageview_1);
        mScanView.setImageResource(R.drawable.icon_addfriend_title_scan_red);
        mScanView.setVisibility(View.VISIBLE);
        mScanView.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initUI(View view) {
        mScanView.setOnClickListener(this);

        mContactView = view.findViewById(R.id.rl_phone_add);
        mContactView.setOnClickListener(this);

        mWeiboView = view.findViewById(R.id.rl_weibo_add);
        mWeiboView.setOnClickListener(this);

        mRadarView = view.findViewById(R.id.rl_nearby);
        mRadarView.setOnClickListener(this);

        mSearchView = view.findViewById(R.id.ll_edit_search);
        mSearchView.setOnClickListener(this);

        mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.list_message);
        mTvNoFriends = (TextView) view.findViewById(R.id.tv_no_friends);

        // 微信
        mWxView = view.findViewById(R.id.rl_wx);
        mWxView.setOnClickListener(this);

        initPullListView();
    }

    private void initPullListView() {
        // PullToRefreshListView的刷新使用listener设置
        mPtrLvRec.setPullLoadEnabled(true);
        // Paging happens only on an explicit pull-up. Reaching the end of the list by scrolling
        // does not load more.
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);

        // The divider and its height are both cleared, so rows sit flush.
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit_search:
                // 搜索页面
                Intent intentSearch = new Intent();
                intentSearch.setClass(getActivity(), FriendSearchActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already in
                // the task instead of stacking a duplicate. Every launch from this fragment uses
                // the same pair.
                intentSearch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MiStatInterface
                        .recordCountEvent("新朋友", "点击搜索好友");
                startActivity(intentSearch);
                break;
            case R.id.right_imageview_1:// 扫一扫
                Intent intentScan = new Intent();
                intentScan.setClass(getActivity(), CaptureActivity.class);
                intentScan.putExtra("FROM", "新朋友");
                MiStatInterface.recordCountEvent("新朋友", "点击扫一扫");
                intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentScan);

                break;
            case R.id.rl_wx:// 微信好友
                // Only this entry sends a logged-out user to login first.
                if (!UserAccountInfo.isLogin()) {
                    Utils.startLoginActivity(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), CommenActivity.class);
                    intent.putExtra("pagetype", 12);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rl_weibo_add:// 微博好友页面
                String weiboName = UserAccountInfo.getInstance().getWeiboName();
                if (TextUtils.isEmpty(weiboName)) {
                    // 没有绑定，需要去绑定
                    Intent weiboBindIntent = new Intent(getActivity(), WeiboAuthorActivity.class);
                    weiboBindIntent.putExtra("type", 1);
                    getActivity().startActivity(weiboBindIntent);
                } else {
                    // 跳转到好友页面
                    Intent weiboFriendIntent = new Intent();
                    weiboFriendIntent.putExtra("FROM", "新朋友");
                    weiboFriendIntent.setClass(getActivity(), ContactsFriendActivity.class);
                    weiboFriendIntent.putExtra("CONTACT_MODE", 2);
                    weiboFriendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(weiboFriendIntent);
                }

                break;
            case R.id.rl_phone_add:// 点击跳转通讯录页面
                Intent intent = new Intent();
                intent.putExtra("FROM", "新朋友");
                intent.setClass(getActivity(), ContactsFriendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                MiStatInterface.recordCountEvent("新朋友",
                        "点击添加手机联系人");
                startActivity(intent);

                break;

            case R.id.rl_nearby:// 附近的人
                Intent intentRadar = new Intent();
                intentRadar.setClass(getActivity(), NearFriendActivity.class);
                intentRadar.putExtra("FROM", "新朋友");
                MiStatInterface.recordCountEvent("新朋友", "点击附近的人");
                intentRadar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentRadar);
                break;
            default:
                break;
        }
    }

    /**
     * If the field is missing or cannot be set, the error is rethrown unchecked, so the detach
     * fails instead of passing silently.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so a later re-attach starts clean
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        // The observer is removed before super.onDestroy, so no later event starts a query on a
        // destroyed fragment.
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    @Override
    protected String getHeaderTitle() {
        return "添加好友";
    }

    /**
     * With isPullDown true, the list is cleared and the page reset to 1 before the request is
     * sent. With false, currentPage is requested. For example, after the first page loads,
     * currentPage is 2. A pull-up then requests page 2 and success moves it to 3, while a failure
     * leaves it at 2, so the next pull-up asks for the same page again.
     */
    private void startQuery(boolean isPullDown) {
        if (isPullDown) {
            mFanList.clear();
            this.currentPage = 1;
        }
        RecommendUserAllMessage message = new RecommendUserAllMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("token", AppPrefs.getInstance(getActivity()).getSessionId());
        message.setParam("page", String.valueOf(this.currentPage));
        message.setFusionCallBack(new JianjianFusionCallBack(getActivity()) {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response data is cast to a list of RecommendUserItemData and appended after
                // the rows already loaded.
                mFanList.addAll((ArrayList<RecommendUserItemData>) msg.getResponseData());
                fillData();
                currentPage++;
                // One callback serves both pull directions, so both completions are signalled
                // whichever one started the query.
                mPtrLvRec.onPullUpRefreshComplete();
                mPtrLvRec.onPullDownRefreshComplete();
                JianjianLoading.dismissLoading();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mPtrLvRec.onPullUpRefreshComplete();
                mPtrLvRec.onPullDownRefreshComplete();
                JianjianLoading.dismissLoading();
            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(message);
    }

    /**
     * Rows whose user is null are dropped before display. The loop walks from the end, so each
     * remove only shifts entries that have already been checked. For example, removing index 3 of
     * 5 moves only index 4.
     */
    protected void fillData() {

        if (mFanList != null) {
            for (int i = mFanList.size() - 1; i >= 0; i--) {
                if (mFanList.get(i).user == null) {
                    mFanList.remove(i);
                }
            }
        }
        if (mFanList != null && mFanList.size() > 0) {
            // The adapter is created once, on mFanList itself, so later pages only need
            // notifyDataSetChanged.
            if (null == adapter) {
                adapter = new RecommendUserListAdapter((BaseActivity) getActivity(), mFanList);
                mPtrLvRec.getRefreshableView().setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else {
            // 没有粉丝
            mTvNoFriends.setVisibility(View.VISIBLE);
            mPtrLvRec.getRefreshableView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery(false);
    }
}
