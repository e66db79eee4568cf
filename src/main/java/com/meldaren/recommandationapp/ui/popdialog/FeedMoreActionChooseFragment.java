/*
 * Shows a no-title, centred dialog of actions on a feed item: three share rows, copy, delete and
 * report. It decides which rows are visible when its view is built. The caller configures it
 * through setRecommendation, setClickListener and the setShow flags, all read only in
 * onCreateView, so they must be set before the dialog is shown. One caller-supplied listener
 * handles every row except report. The caller tells rows apart by comparing the clicked view with
 * the get...ActionView getters, which return null until the view exists.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;

public class FeedMoreActionChooseFragment extends DialogFragment {
    private View shareTOSence;
    private View shareToTimeline;
    private View shareToWeibo;
    private View copyFeed;
    private View deleteFeed;
    private View reportFeed;

    /**
     * Shared by five rows; if it is still null when the view is built, those rows do nothing when
     * tapped.
     */
    private View.OnClickListener clickListener;
    private boolean isVote;
    /**
     * Author of the item, compared with the signed-in account id to pick owner-only rows; it stays
     * 0 if setRecommendation is never called.
     */
    private long userId;

    /**
     * All four flags default to true, so a row is hidden only when a caller turns its flag off.
     */
    private boolean showCopy = true;
    private boolean showReport = true;
    private boolean showWeibo = true;
    private boolean showDelete = true;

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.share_towx_choose_layout_list, container, false);
        shareTOSence =  v.findViewById(R.id.share_to_sence);
        shareToTimeline =  v.findViewById(R.id.share_to_timeline);
        shareToWeibo =  v.findViewById(R.id.share_to_weibo);
        copyFeed =  v.findViewById(R.id.copy_feed);
        deleteFeed =  v.findViewById(R.id.delete_feed);
        reportFeed =  v.findViewById(R.id.report_feed);

        shareTOSence.setOnClickListener(clickListener);
        shareToTimeline.setOnClickListener(clickListener);
        shareToWeibo.setOnClickListener(clickListener);
        copyFeed.setOnClickListener(clickListener);
        deleteFeed.setOnClickListener(clickListener);
        // Report is handled here rather than by the caller: it shows a short toast and closes the
        // dialog with state loss allowed.
        reportFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
                FeedMoreActionChooseFragment.this.dismissAllowingStateLoss();
            }
        });

        // Vote items hide all three share rows, and delete appears only when the viewer is the
        // author and showDelete is on.
        if (isVote) {
            getShareTOSenceActionView().setVisibility(View.GONE);
            getShareToWeiboActionView().setVisibility(View.GONE);
            getShareToTimelineActionView().setVisibility(View.GONE);
            if (userId == UserAccountInfo.getInstance().getId() && showDelete) {
                getDeleteFeedActionView().setVisibility(View.VISIBLE);
                reportFeed.setVisibility(View.GONE);
            } else {
                getDeleteFeedActionView().setVisibility(View.GONE);
            }
        } else {
            // For other items the three share rows are shown to everyone; only delete depends on
            // ownership and showDelete.
            if (userId == UserAccountInfo.getInstance().getId()) {
                getDeleteFeedActionView().setVisibility(showDelete ? View.VISIBLE : View.GONE);
                getShareTOSenceActionView().setVisibility(View.VISIBLE);
                getShareToWeiboActionView().setVisibility(View.VISIBLE);
                getShareToTimelineActionView().setVisibility(View.VISIBLE);
            } else {
                getDeleteFeedActionView().setVisibility(View.GONE);
                getShareTOSenceActionView().setVisibility(View.VISIBLE);
                getShareToWeiboActionView().setVisibility(View.VISIBLE);
                getShareToTimelineActionView().setVisibility(View.VISIBLE);
            }
        }

        // These checks run after the branch above and override it. Example: isVote false,
        // signed-in id equal to userId, showDelete and showReport true, showWeibo false. The
        // branch shows delete and all share rows, report is then hidden because the viewer is the
        // author, and the Weibo row is hidden below. With isVote true and showWeibo left true, the
        // Weibo row hidden above is shown again.
        if (showReport && userId != UserAccountInfo.getInstance().getId()) {
            reportFeed.setVisibility(View.VISIBLE);
        } else {
            reportFeed.setVisibility(View.GONE);
        }
        if (showCopy) {
            getCopyFeedActionView().setVisibility(View.VISIBLE);
        } else {
            getCopyFeedActionView().setVisibility(View.GONE);
        }
        if (showWeibo) {
            getShareToWeiboActionView().setVisibility(View.VISIBLE);
        } else {
            getShareToWeiboActionView().setVisibility(View.GONE);
        }
        getDialog().getWindow().setGravity(Gravity.CENTER);
        return v;
    }

    public void setRecommendation(long userId) {
        this.userId = userId;
    }

    /**
     * Use this overload for vote items; the one-argument form leaves isVote as it was (false
     * unless set earlier).
     */
    public void setRecommendation(long userId, boolean isVote) {
        this.userId = userId;
        this.isVote = isVote;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setShowCopy(boolean isShow) {
        this.showCopy = isShow;
    }

    public void setShowReport(boolean isShow) {
        this.showReport = isShow;
    }

    public void setShowWeibo(boolean isShow) {
        this.showWeibo = isShow;
    }

    public View getShareTOSenceActionView() {
        return shareTOSence;
    }

    public View getShareToTimelineActionView() {
        return shareToTimeline;
    }

    public View getShareToWeiboActionView() {
        return shareToWeibo;
    }

    public View getCopyFeedActionView() {
        return copyFeed;
    }

    public View getDeleteFeedActionView() {
        return deleteFeed;
    }
}
