package com.meldaren.recommandationapp.util;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span over a user name in a comment. A tap opens that user's profile.
 */
public class CommentNameClickable extends ClickableSpan {
    private final Activity mActivity;
    private final long mUserId;

    public CommentNameClickable(Activity activity, long userId) {
        mActivity = activity;
        mUserId = userId;
    }

    @Override
    public void onClick(View widget) {
        Utils.startUserProfileActivity(mActivity, mUserId, "评论");
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the link colour but drops the underline.
        ds.setUnderlineText(false);
    }
}
