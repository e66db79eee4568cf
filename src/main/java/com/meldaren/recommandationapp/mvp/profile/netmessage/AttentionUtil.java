/*
 * Follows or unfollows a user or tag for the logged-in account: each method builds the matching
 * request, wraps the caller's callback and sends it on the FusionBus. Both methods choose the tag
 * action when tagId is neither 0 nor -1, send the account id and the target user id, and forward
 * failure and finish to the caller. On finish both raise change key 2 on JianjianObserableCenter;
 * only following also shows a toast.
 */
package com.meldaren.recommandationapp.mvp.profile.netmessage;

import android.widget.Toast;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;

public class AttentionUtil {
    /**
     * fusionCallBack must be non-null, because both wrapper methods call it directly.
     */
    public static void addAttention(final BaseActivity mContext, long userId, long tagId, final FusionCallBack fusionCallBack) {
        AddAttentionMessage message;
        // Example: tagId 7 sends addTagNotice with tagId=7, while tagId 0 or -1 sends addNotice
        // with no tagId.
        if (tagId != 0 && tagId != -1) {
            message = new AddAttentionMessage(true);
            message.setParam("tagId", tagId);
        } else {
            message = new AddAttentionMessage(false);
        }
        // userId is the follower, the logged-in account, and noticedUserId is the user being
        // followed.
        message.setParam("userId", UserAccountInfo.getInstance().getId());
        message.setParam("noticedUserId", userId);
        // Set before sendMessage so the wrapper is attached by the time the bus delivers the
        // result.
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFailed(FusionMessage fusionMessage) {
                super.onFailed(fusionMessage);
                fusionCallBack.onFailed(fusionMessage);
            }

            @Override
            public void onFinish(FusionMessage fusionMessage) {
                super.onFinish(fusionMessage);
                fusionCallBack.onFinish(fusionMessage);
                Toast.makeText(mContext, "关注成功", Toast.LENGTH_SHORT).show();
                // setChanged and notifyObservers take the same key 2; change both together.
                JianjianObserableCenter.getInstance().setChanged(2);
                JianjianObserableCenter.getInstance().notifyObservers(2, null);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }

    /**
     * Mirrors addAttention, using CancellAttentionMessage and showing no toast.
     */
    public static void cancellAttention(final BaseActivity mContext, long userId, long tagId, final FusionCallBack fusionCallBack) {
        CancellAttentionMessage message;
        if (tagId != 0 && tagId != -1) {
            message = new CancellAttentionMessage(true);
            message.setParam("tagId", tagId);
        } else {
            message = new CancellAttentionMessage(false);
        }
        message.setParam("userId", UserAccountInfo.getInstance().getId());
        message.setParam("noticedUserId", userId);
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFailed(FusionMessage fusionMessage) {
                super.onFailed(fusionMessage);
                fusionCallBack.onFailed(fusionMessage);
            }

            @Override
            public void onFinish(FusionMessage fusionMessage) {
                super.onFinish(fusionMessage);
                fusionCallBack.onFinish(fusionMessage);
                JianjianObserableCenter.getInstance().setChanged(2);
                JianjianObserableCenter.getInstance().notifyObservers(2, null);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }
}
