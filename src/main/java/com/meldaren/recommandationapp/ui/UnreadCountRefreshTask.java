package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.FriendMessageUnreadCount;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.PollToRefreshManager;
import com.meldaren.recommandationapp.service.profile.FriendMessageCountMessage;
import com.meldaren.recommandationapp.ui.popdialog.PopDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.RedPackageDialogFragment;

/**
 * Polls notify/unreadcount for a screen while it is in front: keeps the unread counts, tells the
 * tab red dots (observables 4 and 12) and opens the pop-up or the red packet dialog the server
 * announces. PollToRefreshManager holds tasks weakly, so the screen keeps the task in a field.
 */
public class UnreadCountRefreshTask extends PollToRefreshManager.RefreshTask {

    private static final int TIME_GAP = 30 * 1000;

    private static final String POP_DIALOG_TAG = "pop_dialog";
    private static final String REDPACK_DIALOG_TAG = "redpack_dialog";

    private BaseActivity mActivity;
    private boolean mStopped;

    public UnreadCountRefreshTask(BaseActivity activity) {
        super("unread_count", TIME_GAP);
        mActivity = activity;
    }

    /**
     * Asks at once, then every 30 s until stop.
     */
    public void start() {
        doRefresh();
        PollToRefreshManager.getInstance(mActivity).registerRefreshTask(this);
    }

    /**
     * Ends the polling; an answer still on its way is dropped.
     */
    public void stop() {
        mStopped = true;
        PollToRefreshManager.getInstance(mActivity).stopRefreshTask(this);
    }

    @Override
    protected void doRefresh() {
        FriendMessageCountMessage message = new FriendMessageCountMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setContext(mActivity);
        message.setParam("token", AppPrefs.getInstance(mActivity).getSessionId());
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                FriendMessageUnreadCount data = (FriendMessageUnreadCount) msg.getResponseData();
                if (!mStopped && data != null) {
                    showUnread(data);
                }
            }
        });
        FusionBus.getInstance(mActivity).sendMessage(message);
    }

    private void showUnread(FriendMessageUnreadCount data) {
        AppPrefs prefs = AppPrefs.getInstance(mActivity);
        prefs.setUnreadMsgCount(data.notifyCount);
        prefs.setUnreadFriendMsgCount(data.newFriendCount);
        prefs.setUnreadRecomFriendCount(data.newRecommendUserNum);

        Intent counts = new Intent();
        counts.putExtra("new_message", data.notifyCount);
        counts.putExtra("new_friend_count", data.newFriendCount);
        JianjianObserableCenter.getInstance().setChanged(JianjianObserableCenter.USER_MESSAGE_DATA);
        JianjianObserableCenter.getInstance().notifyObservers(JianjianObserableCenter.USER_MESSAGE_DATA, counts);

        Intent feed = new Intent();
        feed.putExtra("intent_data", data.hasNewFeed);
        JianjianObserableCenter.getInstance().setChanged(JianjianObserableCenter.USER_DYNAMICUPDATE_STATUS);
        JianjianObserableCenter.getInstance().notifyObservers(JianjianObserableCenter.USER_DYNAMICUPDATE_STATUS, feed);

        // One dialog at a time: the red packet waits while a pop-up is open.
        FragmentManager manager = mActivity.getSupportFragmentManager();
        if (manager.findFragmentByTag(POP_DIALOG_TAG) != null) {
            return;
        }
        if (data.integralNotify != null) {
            PopDialogFragment pop = new PopDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("intent_data", data.integralNotify);
            pop.setArguments(args);
            pop.show(manager, POP_DIALOG_TAG);
        } else if (data.redPackNotify != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("notify_redpack_info", data.redPackNotify);
            RedPackageDialogFragment dialog = RedPackageDialogFragment.getRedPackDialog();
            dialog.setData(bundle);
            dialog.show(manager, REDPACK_DIALOG_TAG);
        }
    }
}
