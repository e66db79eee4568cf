/*
 * Shows the red-packet mission list in a pull-to-refresh list and sends each mission's action
 * button to the matching screen, share dialog or update request. getRedPackData sends a list
 * request over FusionBus. On success the result goes through mHandler, which refills the shared
 * missionItemArrayList and calls fillData, whose adapter reads that same list object. Pulling down
 * and notifications from an observable of type 5 both repeat the request. The observer for those
 * notifications is registered while binding pending or type-2 mission rows and removed in
 * onDestroy.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackMissionItem;
import com.meldaren.recommandationapp.model.RedpackMissionData;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.redpackage.RedPackMissionListMessage;
import com.meldaren.recommandationapp.service.redpackage.RedpackMissionUpdateMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.UserProfileDetailActivity;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshSwipeListView;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

public class RedpackMissionFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private View fragmentView;
    private PullToRefreshSwipeListView mDynamicListView;
    private RedpackMissionAdapter missionAdapter;
    /**
     * Single list instance shared with the adapter; it is refilled in place and never reassigned,
     * so the adapter always sees the current data.
     */
    private ArrayList<RedPackMissionItem> missionItemArrayList = new ArrayList<>();
    /**
     * The what code for mHandler messages that carry a successful response; any other code is
     * ignored.
     */
    private static final int GET_MESSAGE_SUCCESS = 10001;
    /**
     * Assigned in onCreateView after the first request is sent. The response reaches the rows only
     * through a posted handler message, so the observer is set by the time getView registers it.
     */
    private JianjianObserver observer;
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that constructs the
     * fragment, normally the main thread; list and view updates from the network callback run
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_MESSAGE_SUCCESS:
                    // Clearing and adding into the existing list, instead of replacing it, keeps
                    // the adapter's reference valid; an empty response leaves zero rows.
                    missionItemArrayList.clear();
                    missionItemArrayList.addAll(((RedpackMissionData) msg.obj).getWholeList());
                    fillData();
                    // Both refresh indicators are ended even though pull-up loading is disabled,
                    // so whichever gesture started the request is finished.
                    mDynamicListView.onPullUpRefreshComplete();
                    mDynamicListView.onPullDownRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.redpack_mission_layput, null);
        setupHeader(fragmentView);
        initListView();
        getRedPackData();
        // Reloads the list when an observable of type 5 notifies; other types are ignored. It only
        // takes effect once getView registers it.
        observer = new JianjianObserver() {
            @Override
            public void update(Observable observable, Object data) {
                if (((JianjianObservable) observable).getObservableType() == 5) {
                    getRedPackData();
                }
            }
        };
        return fragmentView;
    }

    /**
     * Only pull-down refresh is enabled; pull-up loading is turned off here, which is why
     * onPullUpToRefresh does nothing. The list draws no divider between rows.
     */
    private void initListView(){
        mDynamicListView = (PullToRefreshSwipeListView) fragmentView.findViewById(R.id.list_message);
        mDynamicListView.setOnRefreshListener(this);
        mDynamicListView.setPullLoadEnabled(false);
        mDynamicListView.getRefreshableView().setDivider(null);
        mDynamicListView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    protected String getHeaderTitle() {
        return "做任务，领红包";
    }

    /**
     * Creates and attaches the adapter on the first successful load only; later loads reuse it and
     * just notify it, since it already holds missionItemArrayList.
     */
    public void fillData() {
        if (missionAdapter == null) {
            missionAdapter = new RedpackMissionAdapter(getActivity(), missionItemArrayList);
            mDynamicListView.getRefreshableView().setAdapter(missionAdapter);
        }
        missionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads the full list; the indicator is ended by mHandler on success or by onFailed.
        getRedPackData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    /**
     * Adapter over the fragment's mission list with two row layouts: rows with itemType 1 are
     * missions with a status button, and rows of every other itemType show only a title.
     */
    public class RedpackMissionAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<RedPackMissionItem> list;

        public RedpackMissionAdapter(Context mContext, ArrayList<RedPackMissionItem> list) {
            this.mContext = mContext;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list and an empty list both give 0 rows.
            return list == null || list.size() == 0 ? 0 : list.size();
        }

        @Override
        public RedPackMissionItem getItem(int position) {
            // Returns null only when the list is null or empty; ListView asks only for positions
            // below getCount.
            return list == null || list.size() == 0 ? null : list.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // ListView uses this to hand getView a recycled view of the same itemType, so a type-1
            // row is never bound onto a title-only layout; the value must be 0, 1 or 2 to fit
            // getViewTypeCount.
            return list.get(position).itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Three recycling pools, matching the itemType range 0 to 2.
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final RedPackMissionItem item = getItem(position);
            // A new view is inflated only when none is recycled; because recycling follows
            // getItemViewType, the layout chosen here always matches the item's itemType.
            if (convertView == null) {
                if (item.itemType == 1) {
                    convertView = View.inflate(mContext, R.layout.redpack_mission_normal_item, null);
                } else {
                    convertView = View.inflate(mContext, R.layout.redpack_mission_type_item, null);
                }

            }

            // Texts, status button and click listener are set on every call, not only on
            // inflation, because a recycled view still carries the previous item's values.
            if (item.itemType == 1) {
                TextView missionName = (TextView) convertView.findViewById(R.id.mission_name);
                TextView missionDisc = (TextView) convertView.findViewById(R.id.mission_discription);
                TextView missionStatus = (TextView) convertView.findViewById(R.id.mission_item_status);
                missionName.setText(item.title);
                missionDisc.setText(item.description);
                setonMissonItem(missionStatus, position);
                if(item.type == 2 || item.status == 0){//每日做任务或待完成的任务，注册观察者以便刷新任务列表
                    // Registration happens on each bind of a matching row, so type-5 reloads start
                    // only after such a row has been shown; it is removed only in onDestroy.
                    JianjianObserableCenter.getInstance().addObserver(observer, 5);
                }

                // Tapping the row body opens the detail page: CommenActivity with pagetype 9 and
                // the item serialized as "intent_data" inside the "Bundle" extra, the same extras
                // the 101/105 button path sends.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CommenActivity.class);
                        intent.putExtra("pagetype", 9);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("intent_data", item);
                        intent.putExtra("Bundle", bundle);
                        getActivity().startActivity(intent);
                        HashMap<String, Object> eventObject = new HashMap<>();
                        eventObject.put("click_area", "点击任务item");//点击区域
                        eventObject.put("task_name", item.title);//任务名称
                        // For analytics, types 1, 2 and 3 are reported as daily tasks and every
                        // other type as an achievement.
                        if(item.type == 2 || item.type == 1 || item.type == 3){
                            eventObject.put("task_type", "每日任务");//任务类型
                        }else{
                            eventObject.put("task_type", "咪兔成就");//任务类型
                        }
                        ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                    }
                });


            } else {
                // Rows that are not missions show only the title and get no click listener.
                TextView missionName = (TextView) convertView.findViewById(R.id.mission_name);
                missionName.setText(item.title);
            }
            return convertView;
        }


        /**
         * Styles the status TextView from item.status and, for pending missions, wires its click
         * to the action for item.type; the id check makes it do nothing for any other view. Status
         * 0 is pending, 1 is done and 2 is not yet open.
         */
        private void setonMissonItem(View view, int position) {
            final RedPackMissionItem item = getItem(position);
            if (view.getId() == R.id.mission_item_status) {
                // Pending state first clears any icon left by a recycled done row, then picks the
                // sign-in or do-task look.
                if (item.status == 0) {
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    if (item.type == 1) {//签到
                        ((TextView) view).setText("  签到  ");
                        view.setBackgroundResource(R.drawable.bg_e85946_4dpcorner);
                        ((TextView) view).setTextAppearance(getActivity(), R.style.mission_item_tips_checkin);
                    } else {
                        ((TextView) view).setText("做任务");
                        view.setBackgroundResource(R.drawable.bg_5ea326_4dpcorners_0dpstroke);
                        ((TextView) view).setTextAppearance(getActivity(), R.style.mission_item_tips_notdo);
                    }
                    view.setOnClickListener(new View.OnClickListener() {//待完成状态按任务类型处理点击

                        @Override
                        public void onClick(View v) {
                            if (item.type == 1) {//签到type为1
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击签到按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                eventObject.put("task_type", "每日任务");//任务类型
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                                // Sends the sign-in update for type 1 with no extra data. The
                                // success toast uses the application context, so it does not need
                                // the fragment to still be attached; a failure shows nothing.
                                RedpackMissionUpdateMessage.updataRedpackMisssion(item.type, null, new FusionCallBack() {
                                    @Override
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                        Toast.makeText(JianjianApplication.getInstance(), "签到成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailed(FusionMessage msg) {
                                        super.onFailed(msg);
                                    }
                                });
                            } else if (item.type == 2) {//发布任务
                                // A publishing mission opens the publish screen, after logging the
                                // analytics event.
                                Intent intent = new Intent(mContext, NewPublishActivity.class);
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击做任务按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                eventObject.put("task_type", "每日任务");//任务类型
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                                mContext.startActivity(intent);

                            } else if (item.type == 3 || item.type == 104) {//分享任务
                                // Share dialog with the copy and report actions hidden.
                                FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
                                chooseFragment.setShowCopy(false);
                                chooseFragment.setShowReport(false);
                                chooseFragment.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Title and description are read from preferences at tap
                                        // time, falling back to empty strings. The target is
                                        // chosen by comparing the tapped view with the dialog's
                                        // three share views; any other view only closes the
                                        // dialog.
                                        String title = AppPrefs.getInstance(getActivity()).get("redpack_share_title", "");
                                        String discription = AppPrefs.getInstance(getActivity()).get("redpack_share_discription", "");
                                        if (v == chooseFragment.getShareTOSenceActionView()) {
                                            WxFriendShare.getWXFriendShare().share2Session(title, UserAccountInfo.getInstance().shareUri, null, discription, 0);
                                        } else if (v == chooseFragment.getShareToTimelineActionView()) {
                                            WxFriendShare.getWXFriendShare().share2Timeline(title, UserAccountInfo.getInstance().shareUri, null, 0);
                                        } else if (v == chooseFragment.getShareToWeiboActionView()) {
                                            WeiboShare.shareWebPage(getActivity(), title, discription, UserAccountInfo.getInstance().shareUri);
                                        }
                                        chooseFragment.dismissAllowingStateLoss();
                                    }
                                });
                                // The dialog is added through a transaction committed with state
                                // loss allowed, so the tap does not throw if the activity state
                                // was already saved; type 103 below uses show() instead.
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.add(chooseFragment, "chooseFragment");
                                ft.commitAllowingStateLoss();
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击做任务按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                // Type 3 is reported as a daily task and type 104 as an
                                // achievement.
                                if (item.type == 3) {
                                    eventObject.put("task_type", "每日任务");//任务类型
                                } else {
                                    eventObject.put("task_type", "咪兔成就");//任务类型
                                }
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称

                            } else if (item.type == 106) {//个人资料设置页面
                                Intent intent = new Intent(getActivity(), UserProfileDetailActivity.class);
                                startActivity(intent);
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击做任务按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                eventObject.put("task_type", "咪兔成就");//任务类型
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                            } else if (item.type == 102) {//添加兔友
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), AddFriendMainActivity.class);
                                // With CLEAR_TOP, if AddFriendMainActivity is already in the task,
                                // the activities above it are closed and it comes to the front.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击做任务按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                eventObject.put("task_type", "咪兔成就");//任务类型
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                                startActivity(intent);
                            } else if (item.type == 103) {//分享app
                                // Same share dialog and share handling as types 3 and 104, but
                                // shown with show() and an empty tag.
                                FeedMoreActionChooseFragment chooseFragment = new FeedMoreActionChooseFragment();
                                chooseFragment.setShowCopy(false);
                                chooseFragment.setShowReport(false);
                                chooseFragment.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String title = AppPrefs.getInstance(getActivity()).get("redpack_share_title", "");
                                        String discription = AppPrefs.getInstance(getActivity()).get("redpack_share_discription", "");
                                        if (v == chooseFragment.getShareTOSenceActionView()) {
                                            WxFriendShare.getWXFriendShare().share2Session(title, UserAccountInfo.getInstance().shareUri, null, discription, 0);
                                        } else if (v == chooseFragment.getShareToTimelineActionView()) {
                                            WxFriendShare.getWXFriendShare().share2Timeline(title, UserAccountInfo.getInstance().shareUri, null, 0);
                                        } else if (v == chooseFragment.getShareToWeiboActionView()) {
                                            WeiboShare.shareWebPage(getActivity(), title, discription, UserAccountInfo.getInstance().shareUri);
                                        }
                                        chooseFragment.dismissAllowingStateLoss();
                                    }
                                });
                                chooseFragment.show(getActivity().getSupportFragmentManager(), "");
                                HashMap<String, Object> eventObject = new HashMap<>();
                                eventObject.put("click_area", "点击做任务按钮");//点击区域
                                eventObject.put("task_name", item.title);//任务名称
                                eventObject.put("task_type", "咪兔成就");//任务类型
                                ZhugeSDK.getInstance().track(getActivity(), "红包任务", eventObject);//事件名称
                            } else if (item.type == 101 || item.type == 105) {//跳转任务详情页
                                Intent intent = new Intent(getActivity(), CommenActivity.class);
                                intent.putExtra("pagetype", 9);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("intent_data", item);
                                intent.putExtra("Bundle", bundle);
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                } else if (item.status == 1) {
                    // Done state: text and background are cleared, the done icon is drawn on the
                    // left, and the click listener is removed.
                    view.setBackgroundDrawable(null);
                    ((TextView) view).setText("");
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_task_done), null, null, null);
                    view.setOnClickListener(null);
                } else if (item.status == 2) {
                    // Not-open state: gray background and text, no icon, and the view is marked
                    // not clickable.
                    view.setBackgroundResource(R.drawable.bg_message_gray);
                    ((TextView) view).setText("未开启");
                    ((TextView) view).setTextColor(mContext.getResources().getColorStateList(R.color.colora0a0a0));
                    ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    view.setClickable(false);
                }
            }
        }
    }

    /**
     * Requests the mission list. Success posts the data to mHandler; failure posts nothing, so the
     * current list stays shown, and only ends the refresh indicator.
     */
    private void getRedPackData() {
        // GET request for the mission list; the callback is attached before the bus sends the
        // message.
        RedPackMissionListMessage msg = new RedPackMissionListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // Message.obtain takes a pooled message. The response object is passed as obj and
                // cast to RedpackMissionData in mHandler, so the response must be of that type.
                Message handlerMsg = Message.obtain();
                handlerMsg.what = GET_MESSAGE_SUCCESS;
                handlerMsg.obj = msg.getResponseData();
                mHandler.sendMessage(handlerMsg);
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                mDynamicListView.onPullUpRefreshComplete();
                mDynamicListView.onPullDownRefreshComplete();
            }
        });
        // 发送消息
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        // Unregisters the observer so later type-5 notifications no longer start reloads for this
        // destroyed fragment.
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        super.onDestroy();
    }
}
