/*
 * Shows a user's red-pack account: a header with totals and two tabs, red packs and withdrawals,
 * above a pull-to-refresh list. Each tab keeps its own data and page counter. Both are filled by
 * GET messages sent through FusionBus, whose callbacks merge pages and redraw, and isRedPack picks
 * which data the single adapter reads. Both lists reload from page 1 on every resume and whenever
 * the observer center sends type 10; the observer is registered in onViewCreated and removed in
 * onDestroy. The inner message classes parse the response JSON and throw on a non-zero errCode.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackDetailInfo;
import com.meldaren.recommandationapp.model.RedPackListInfo;
import com.meldaren.recommandationapp.model.WithDrawItem;
import com.meldaren.recommandationapp.model.WithDrawListInfo;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.RedPackBindWxDialogFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

import org.json.JSONException;

public class RedPackListFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>
{
    /**
     * Bundle key for the withdraw dialog's total. It carries the raw moneyAmount, which the header
     * shows divided by 100.
     */
    public static final String TOTAL_CASH = "TOTAL_CASH";
    
    /**
     * Bundle key for the bound nickname that is passed to the withdraw dialog.
     */
    public static final String WX_NAME = "WX_NAME";
    
    private PullToRefreshSwipeListView mDynamicListView;
    
    /**
     * One adapter serves both tabs. Whichever fill method runs first creates it, and it reads
     * listInfo or withDrawListInfo according to isRedPack.
     */
    private RedPackListAdapter adapter;
    
    private View fragmentView;
    
    private View headerView;
    
    private TextView redPackSum;
    
    private TextView withDrawCash;
    
    private TextView inviteFriend;
    
    private TextView redPackNum;
    
    private TextView withDrawNum;
    
    /**
     * Latest red-pack response; null until the first load returns data. Pull-ups append their
     * pages to its list.
     */
    private RedPackListInfo listInfo;
    
    /**
     * Latest withdrawal response; pull-ups append their pages to its list.
     */
    private WithDrawListInfo withDrawListInfo;
    
    /**
     * Next page to request for each tab. A pull-down resets it to 1, and every successful response
     * sets it one past the page it asked for. For example, a refresh asks for page 1 and leaves 2,
     * so the next pull-up asks
     * for page 2.
     */
    private int redPackPage = 1;
    
    /**
     * Withdrawal counterpart of redPackPage, reset and advanced by the same rule.
     */
    private int withDrawPage = 1;
    
    private View redpackTips;
    
    private TextView missionCount;
    
    private View redPackMission;
    
    private JianjianObserver observer;
    
    /**
     * Tab currently shown. The fill methods set it, and the pull handlers, the adapter and both
     * load callbacks read it, so a response for the hidden tab updates its data without redrawing.
     */
    private boolean isRedPack = true;
    
    private View redpackAction;
    
    private View redpackMoney;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only notifications of type 10 matter here; they reload both tabs from page 1.
        observer = new JianjianObserver()
        {
            
            @Override
            public void update(Observable observable, Object data)
            {
                
                if (((JianjianObservable) observable).getObservableType() == 10)
                {
                    getRedPackInfo(true);
                    getWithDrawInfo(true);
                }
                
            }
        };
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = View.inflate(getActivity(), R.layout.layout_redpack_list, null);
        return fragmentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The title bar is set up on the fragment view first. initHeaderView must run before
        // initListView, because initListView attaches headerView to the list.
        setupHeader(fragmentView);
        initHeaderView();
        initListView();
        // Registered only once the views exist, because the reloads it triggers end by calling
        // into mDynamicListView.
        JianjianObserableCenter.getInstance().addObserver(observer, 10);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads both tabs from page 1, so the header totals are fetched again each
        // time the fragment comes back into view.
        getRedPackInfo(true);
        getWithDrawInfo(true);
        
    }
    
    private void initHeaderView()
    {
        // Inflated on its own and added as a list header in initListView, so the totals scroll
        // together with the rows.
        headerView = View.inflate(getActivity(), R.layout.redpack_list_header_layout, null);
        redPackSum = (TextView) headerView.findViewById(R.id.red_package_sum);
        withDrawCash = (TextView) headerView.findViewById(R.id.withdraw_cash);
        inviteFriend = (TextView) headerView.findViewById(R.id.invite_friend_view);
        redPackNum = (TextView) headerView.findViewById(R.id.red_package_count);
        withDrawNum = (TextView) headerView.findViewById(R.id.withdraw_time);
        redpackTips = headerView.findViewById(R.id.red_package_tips);
        missionCount = (TextView) headerView.findViewById(R.id.right_arror);
        redPackMission = headerView.findViewById(R.id.mission_layput);
        // All five header targets go to the onClick switch below.
        withDrawCash.setOnClickListener(this);
        inviteFriend.setOnClickListener(this);
        redPackNum.setOnClickListener(this);
        withDrawNum.setOnClickListener(this);
        redPackMission.setOnClickListener(this);
    }
    
    private void initListView()
    {
        mDynamicListView = (PullToRefreshSwipeListView) fragmentView.findViewById(R.id.list_message);
        mDynamicListView.setOnRefreshListener(this);
        // Lets a pull-up gesture reach onPullUpToRefresh, which loads the next page.
        mDynamicListView.setPullLoadEnabled(true);
        mDynamicListView.getRefreshableView().setDivider(null);
        mDynamicListView.getRefreshableView().setDividerHeight(0);
        // Added here, before the fill methods set any adapter on the list.
        mDynamicListView.getRefreshableView().addHeaderView(headerView);
    }
    
    @Override
    protected void setupHeader(View view)
    {
        super.setupHeader(view);
        
        // The title-bar icon opens a web page, passing its address to the web view activity
        // through the "channel" extra.
        ImageView redPackInfo = (ImageView) view.findViewById(R.id.right_imageview_1);
        redPackInfo.setImageResource(R.drawable.redpack_info);
        redPackInfo.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                
                Intent intent = new Intent();
                intent.putExtra("channel", "http://app.example/terms/redpack");
                intent.setClass(getActivity(), X5WebviewActivity.class);
                getActivity().startActivity(intent);
            }
        });
        redPackInfo.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected String getHeaderTitle()
    {
        return "我的红包";
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.withdraw_cash:
            
            // Does nothing until the first red-pack response has arrived.
            if (listInfo == null)
            {
                break;
            }
            // With a bound account the withdraw dialog opens and receives the total and nickname.
            // Otherwise the binding dialog opens in its place.
            if (listInfo.isWeiXinBinded)
            {
                WithDrawCashDialogFragment dialogFragment = new WithDrawCashDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putFloat(TOTAL_CASH, listInfo.moneyAmount);
                bundle.putString(WX_NAME, listInfo.weiXinNickName);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "");
            }
            else
            {
                RedPackBindWxDialogFragment dialogFragment = new RedPackBindWxDialogFragment();
                dialogFragment.show(getActivity().getSupportFragmentManager(), "");
            }
            
            break;
        
        case R.id.invite_friend_view:
            
            // Share chooser without the copy and report actions. Its listener compares the clicked
            // view against each action view to choose the share target, and dismisses the chooser
            // after any click.
            final FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
            chooseFragment.setShowCopy(false);
            chooseFragment.setShowReport(false);
            chooseFragment.setClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Title and description come from preferences and default to empty; every
                    // target shares the account's shareUri.
                    String title = AppPrefs.getInstance(getActivity()).get("redpack_share_title", "");
                    String discription = AppPrefs.getInstance(getActivity()).get("redpack_share_discription",
                            "");
                    if (v == chooseFragment.getShareTOSenceActionView())
                    {
                        WxFriendShare.getWXFriendShare().share2Session(title,
                                UserAccountInfo.getInstance().shareUri, null, discription, 0);
                    }
                    else if (v == chooseFragment.getShareToTimelineActionView())
                    {
                        WxFriendShare.getWXFriendShare().share2Timeline(title,
                                UserAccountInfo.getInstance().shareUri, null, 0);
                    }
                    
                    else if (v == chooseFragment.getShareToWeiboActionView())
                    {
                        WeiboShare.shareWebPage(getActivity(), title, discription,
                                UserAccountInfo.getInstance().shareUri);
                    }
                    chooseFragment.dismissAllowingStateLoss();
                }
            });
            chooseFragment.show(getActivity().getSupportFragmentManager(), "");
            break;
        case R.id.mission_layput:
            Intent intent = new Intent(getActivity(), CommenActivity.class);
            intent.putExtra("pagetype", 8);
            Bundle bundle = new Bundle();
            intent.putExtra("Bundle", bundle);
            getActivity().startActivity(intent);
            break;
        case R.id.red_package_count:
            
            // Tab clicks only redraw from the data already held; no request is sent.
            fillRedPackInfoData();
            
            break;
        case R.id.withdraw_time:
            
            fillWithDrawData();
            
            break;
        
        default:
            break;
        }
    }
    
    /**
     * Redraws the header counts, highlights the red-pack tab, switches isRedPack to true and
     * refreshes the list. Because of the early return, a tab click before the first response
     * leaves everything as it was.
     */
    private void fillRedPackInfoData()
    {
        if (listInfo == null)
        {
            return;
        }
        // Amounts are held in hundredths, so a moneyAmount of 1250 shows as "12.5".
        redPackSum.setText(listInfo.moneyAmount / 100F + "");
        redPackNum.setText("红包" + listInfo.redPackCount + "个");
        redPackNum.setSelected(true);
        withDrawNum.setSelected(false);
        missionCount.setText(listInfo.unfinishTaskCount + "个未完成任务");
        isRedPack = true;
        // The selected tab gets a bottom compound drawable as its underline, and the other tab
        // gets a transparent one. Any exception is swallowed, which leaves the previous indicator
        // in place.
        try
        {
            withDrawNum.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    null,
                    JianjianApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.bg_transparente_0dpcorners_0dpstroke));
            
            redPackNum.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    null,
                    JianjianApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.bg_fd5c60_0dpcorners_0dpstroke));
        }
        catch (Exception e)
        {}
        withDrawNum.setText("提现" + listInfo.withdrawCount + "次");
        // The list passed to the constructor is not used; the adapter reads the fragment fields,
        // so calling notify is enough after data changes.
        if (adapter == null)
        {
            adapter = new RedPackListAdapter((BaseActivity) getActivity(), listInfo.list);
            mDynamicListView.getRefreshableView().setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        
    }
    
    /**
     * Unlike the red-pack fill, this leaves the header totals and counts alone and has no null
     * check. getCount returns 0 while withDrawListInfo is null.
     */
    private void fillWithDrawData()
    {
        redPackNum.setSelected(false);
        withDrawNum.setSelected(true);
        try
        {
            redPackNum.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    null,
                    JianjianApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.bg_transparente_0dpcorners_0dpstroke));
            withDrawNum.setCompoundDrawablesWithIntrinsicBounds(null,
                    null,
                    null,
                    JianjianApplication.getInstance()
                            .getResources()
                            .getDrawable(R.drawable.bg_fd5c60_0dpcorners_0dpstroke));
        }
        catch (Exception e)
        {}
        // Set before the notify so that the adapter switches to reading the withdrawal list.
        isRedPack = false;
        if (adapter == null)
        {
            adapter = new RedPackListAdapter((BaseActivity) getActivity(), null);
            mDynamicListView.getRefreshableView().setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // Both pull gestures act only on the tab that is showing.
        if (isRedPack)
        {
            getRedPackInfo(true);
        }
        else
        {
            getWithDrawInfo(true);
        }
        
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (isRedPack)
        {
            getRedPackInfo(false);
        }
        else
        {
            getWithDrawInfo(false);
        }
        
    }
    
    private void getRedPackInfo(final boolean isPullDown)
    {
        // The message carries the session token and fixed action from its constructor. Only the
        // page is added here.
        RedPackListMessage msg = new RedPackListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        if (isPullDown)
        {
            redPackPage = 1;
        }
        msg.setParam("page", redPackPage);
        // The page is captured at send time, so the counter advances from the page this request
        // asked for, even if another request has changed redPackPage in the meantime.
        final int requestedPage = redPackPage;
        msg.setFusionCallBack(new FusionCallBack()
        {
            
            @Override
            public void onFinish(FusionMessage msg)
            {
                super.onFinish(msg);
                
                // May be null. A pull-down then keeps the old data, and a pull-up shows the
                // no-more-data toast.
                RedPackListInfo templist = (RedPackListInfo) msg.getResponseData();
                if (isPullDown)
                {
                    // A pull-down that returns data replaces the whole red-pack data, including the
                    // totals shown in the header, with the new response.
                    if (templist != null)
                    {
                        listInfo = templist;
                    }
                }
                else
                {
                    // An empty page shows a "no more data" toast. If no first page was ever
                    // stored, the appended page is adopted as the whole data.
                    if (templist == null || templist.list == null || templist.list.size() == 0)
                    {
                        Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    else if (listInfo == null)
                    {
                        listInfo = templist;
                    }
                    else
                    {
                        listInfo.list.addAll(templist.list);
                    }
                }
                // Set past the requested page even when a pull-up returned nothing, so the next
                // pull-up asks for the page after it.
                redPackPage = requestedPage + 1;
                // Redraws only while the red-pack tab is visible. Otherwise the data waits until
                // that tab is clicked.
                if (isRedPack)
                {
                    fillRedPackInfoData();
                }
                
                // Both completion calls run, so whichever gesture started the load gets finished.
                mDynamicListView.onPullUpRefreshComplete();
                mDynamicListView.onPullDownRefreshComplete();
                
            }
            
            @Override
            public void onFailed(FusionMessage msg)
            {
                super.onFailed(msg);
                // On failure the page counter is left as it was, so the next pull-up asks for the
                // same page again.
                mDynamicListView.onPullUpRefreshComplete();
                mDynamicListView.onPullDownRefreshComplete();
                
            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }
    
    private void getWithDrawInfo(final boolean isPullDown)
    {
        WithDrawListMessage msg = new WithDrawListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        if (isPullDown)
        {
            withDrawPage = 1;
        }
        msg.setParam("page", withDrawPage);
        final int requestedPage = withDrawPage;
        msg.setFusionCallBack(new FusionCallBack()
        {
            
            @Override
            public void onFinish(FusionMessage msg)
            {
                super.onFinish(msg);
                WithDrawListInfo templist = (WithDrawListInfo) msg.getResponseData();
                if (isPullDown)
                {
                    // Here a pull-down stores the response as it is, so a null response clears the
                    // withdrawal data, and the list shows no rows.
                    withDrawListInfo = templist;
                }
                else
                {
                    if (templist == null || templist.list == null || templist.list.size() == 0)
                    {
                        Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    else if (withDrawListInfo == null)
                    {
                        withDrawListInfo = templist;
                    }
                    else
                    {
                        withDrawListInfo.list.addAll(templist.list);
                    }
                }
                // Redraws only while the withdrawal tab is visible.
                if (!isRedPack)
                {
                    fillWithDrawData();
                }
                withDrawPage = requestedPage + 1;
                mDynamicListView.onPullUpRefreshComplete();
                mDynamicListView.onPullDownRefreshComplete();
                
            }
            
            @Override
            public void onFailed(FusionMessage msg)
            {
                super.onFailed(msg);
                mDynamicListView.onPullUpRefreshComplete();
                mDynamicListView.onPullDownRefreshComplete();
            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }
    
    /**
     * Adapter whose rows come from the fragment's fields. mContext is used only to inflate rows
     * and to format dates.
     */
    public class RedPackListAdapter extends BaseAdapter
    {
        
        private BaseActivity mContext;
        
        public RedPackListAdapter(BaseActivity context, ArrayList<RedPackDetailInfo> infoList)
        {
            mContext = context;
            
        }
        
        @Override
        public int getCount()
        {
            // Returns the size of the active tab's list, or 0 when that tab's data or list is
            // still null.
            int i = 0;
            if (isRedPack)
            {
                if (listInfo == null || listInfo.list == null)
                {
                    return 0;
                }
                i = listInfo.list.size();
                
            }
            else
            {
                if (withDrawListInfo == null || withDrawListInfo.list == null)
                {
                    return 0;
                }
                i = withDrawListInfo.list.size();
            }
            
            return i;
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns null for an empty list. ListView asks only for positions below getCount,
            // which is 0 while the active data is null.
            Object o = null;
            if (isRedPack)
            {
                if (listInfo.list == null || listInfo.list.size() == 0)
                {
                    
                }
                else
                {
                    o = listInfo.list.get(position);
                }
                
            }
            else
            {
                if (withDrawListInfo.list == null || withDrawListInfo.list.size() == 0)
                {
                }
                else
                {
                    o = withDrawListInfo.list.get(position);
                }
                
            }
            return o;
        }
        
        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            
            // Recycled rows are reused across both tabs and both statuses. So each branch below
            // resets the row's and the amount view's click listeners and itemReason's visibility,
            // and no stale handler or reason carries over.
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.redpack_item_layout, null);
            }
            Log.d("testSize", "getView");
            
            TextView entityTv = (TextView) convertView.findViewById(R.id.entity_name);
            TextView timeStamp = (TextView) convertView.findViewById(R.id.time_stamp);
            TextView itemInfo = (TextView) convertView.findViewById(R.id.item_info);
            TextView itemReason = (TextView) convertView.findViewById(R.id.item_reason);
            if (isRedPack)
            {
                final RedPackDetailInfo item = (RedPackDetailInfo) getItem(position);
                
                if (item == null)
                {
                    convertView = null;
                }
                else
                {
                    entityTv.setText(item.title);
                    itemReason.setVisibility(View.GONE);
                    timeStamp.setText(Utils.formatDate(mContext, item.createTime));
                    // Status 2 is an opened pack. Type 0 shows the amount as it is, and any other
                    // type shows it doubled; for example, amount 150 with type 1 gives 150*2/100 =
                    // "3.0元". Tapping the whole row opens the detail page, pagetype 5, marked
                    // is_from_list.
                    if (item.status == 2)
                    {// 已打开
                        itemInfo.setSelected(false);
                        if (item.type == 0)
                        {
                            itemInfo.setText(item.amount / 100F + "元");
                            
                        }
                        else
                        {
                            itemInfo.setText(item.amount * 2F / 100F + "元");
                        }
                        itemInfo.setOnClickListener(null);
                        convertView.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putLong("redPackId", item.id);
                                bundle.putBoolean("is_from_list", true);
                                Intent intent = new Intent(getActivity(), CommenActivity.class);
                                intent.putExtra("Bundle", bundle);
                                intent.putExtra("pagetype", 5);
                                startActivity(intent);
                                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                                eventObject.put("position", "红包列表");
                                eventObject.put("type", "已拆");
                                // Records an analytics event for entering the detail page, tagged
                                // with list position and the opened state.
                                ZhugeSDK.getInstance().track(getActivity(), "进入红包详情", eventObject);
                                
                                
                            }
                        });
                    }
                    else
                    {// 未打开
                        // An unopened pack shows a highlighted open button. Only that button is
                        // clickable, and it opens the same detail page, tagged From "packlist".
                        itemInfo.setSelected(true);
                        itemInfo.setText("拆红包");
                        convertView.setOnClickListener(null);
                        itemInfo.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putLong("redPackId", item.id);
                                bundle.putString("From", "packlist");
                                Intent intent = new Intent(getActivity(), CommenActivity.class);
                                intent.putExtra("Bundle", bundle);
                                intent.putExtra("pagetype", 5);
                                startActivity(intent);
                                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                                eventObject.put("position", "红包列表");
                                eventObject.put("type", "未拆");
                                ZhugeSDK.getInstance().track(getActivity(), "进入红包详情", eventObject);
                            }
                        });
                    }
                    
                }
            }
            else
            {
                WithDrawItem item = (WithDrawItem) getItem(position);
                
                if (item == null)
                {
                    convertView = null;
                }
                else
                {
                    itemInfo.setSelected(false);
                    // Withdrawal status 0, 1 and 2 map to under review, paid out and failed.
                    if (item.status == 0)
                    {
                        entityTv.setText("正在审核");
                    }
                    else if (item.status == 1)
                    {
                        entityTv.setText("已经发放");
                    }
                    else if (item.status == 2)
                    {
                        entityTv.setText("提现失败");
                    }
                    timeStamp.setText(Utils.formatDate(mContext, item.createTime));
                    // Amount in hundredths, so 500 shows as "5.0元". The reason line is shown only
                    // for withdrawals.
                    itemInfo.setText(item.amount / 100F + "元");
                    itemReason.setText(item.reason);
                    itemReason.setVisibility(View.VISIBLE);
                    convertView.setOnClickListener(null);
                    itemInfo.setOnClickListener(null);
                }
                
            }
            
            return convertView;
        }
        
    }
    
    /**
     * Request for the red-pack list. The action and the current session token are fixed at
     * construction, and the caller adds the page.
     */
    public class RedPackListMessage extends JsonNetTaskMessage<RedPackListInfo>
    {
        
        public RedPackListMessage(NetTaskMessage.HTTP_TYPE httpType)
        {
            super(httpType);
            setRequestAction("redpack/list");
            setParam("token", UserAccountInfo.getInstance().getSession());
            
        }
        
        // Parsing is done in the String overload.
        @Override
        protected RedPackListInfo parseNetTaskResponse(org.json.JSONObject object) throws JSONException
        {
            return null;
            
        }
        
        /**
         * A missing, empty or "0" errCode means success, and the "data" field is then parsed into
         * RedPackListInfo with fastjson. Any other code is thrown with its errMsg, and a
         * non-numeric code makes parseInt throw NumberFormatException.
         */
        @Override
        public RedPackListInfo parseNetTaskResponse(String content) throws JianjianJSONException
        {
            RedPackListInfo listInfo = null;
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(content);
            String status = object.getString("errCode");
            if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0"))
            {
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(status);
                
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }
            String dataStr = object.getString("data");
            listInfo = JSON.parseObject(dataStr, RedPackListInfo.class);
            
            return listInfo;
            
        }
    }
    
    /**
     * Request for the withdrawal list. It is built and parsed the same way as the red-pack
     * request, but with its own action and WithDrawListInfo as the result.
     */
    class WithDrawListMessage extends JsonNetTaskMessage<WithDrawListInfo>
    {
        
        public WithDrawListMessage(NetTaskMessage.HTTP_TYPE httpType)
        {
            super(httpType);
            setRequestAction("redpack/withdrawlist");
            setParam("token", UserAccountInfo.getInstance().getSession());
            
        }
        
        // Parsing is done in the String overload.
        @Override
        protected WithDrawListInfo parseNetTaskResponse(org.json.JSONObject object) throws JSONException
        {
            return null;
        }
        
        @Override
        public WithDrawListInfo parseNetTaskResponse(String content) throws JianjianJSONException
        {
            WithDrawListInfo listInfo = null;
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(content);
            String status = object.getString("errCode");
            // Same success rule as the red-pack parser: a missing, empty or "0" errCode passes,
            // and any other code is thrown with its errMsg.
            if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0"))
            {
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(status);
                
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw exception;
            }
            String dataStr = object.getString("data");
            listInfo = JSON.parseObject(dataStr, WithDrawListInfo.class);
            
            return listInfo;
            
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Removes the observer before teardown, so later type 10 notifications no longer reach
        // this fragment.
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        super.onDestroy();
    }
    
}
