/*
 * Renders the comments of a recommendation. Each row has an avatar, a tappable commenter name with
 * an optional " 回复 " and replied-to name, the trimmed content and a timestamp. Row taps and
 * successful deletions are reported by position to an optional CommentActionCallback. A long press
 * opens CommentLongPressDialogFragment with the content to copy, and only on the current user's
 * own comments is it also given the comment id and a delete callback. The activity-based
 * constructor takes the list from the recommendation itself, and getView relies on mContext for
 * inflation, names and the fragment transaction.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.popdialog.CommentLongPressDialogFragment;
import com.meldaren.recommandationapp.util.CommentNameClickable;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.ArrayList;

public class EntityCommentAdapter extends BaseAdapter {

    private ArrayList<Comment> mListComment;
    private Activity mContext;
    private Recommendation mRec;
    /**
     * Optional; while null, row taps and deletions are not reported to anyone.
     */
    private CommentActionCallback callback;
    public void setonClickCallback(CommentActionCallback callback){
        this.callback = callback;
    }
    
    /**
     * Sets no activity, so mContext stays null with this constructor.
     */
    public EntityCommentAdapter(Recommendation rec, ArrayList<Comment> lstComment) {
        super();
        mRec = rec;
        mListComment = lstComment;
    }
    
    public EntityCommentAdapter(Activity activity, Recommendation rec) {
        super();
        mContext = activity;
        mRec = rec;
        // The comment list is whatever getComments returns; the adapter keeps that reference.
        mListComment = mRec.getComments();
    }

    @Override
    public int getCount() {
        return mListComment.size();
    }

    @Override
    public Comment getItem(int arg0) {
        return mListComment.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return mListComment.get(arg0).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.feed_detail_comment_item, null);
        }
        final SimpleDraweeView draweeView = ViewHolderUtils.get(convertView, R.id.img_badge);
        final TextView tvComment = ViewHolderUtils.get(convertView, R.id.tv_comment);
        final TextView tvUserName = ViewHolderUtils.get(convertView, R.id.user_name);
        final TextView tvTimeStamp = ViewHolderUtils.get(convertView, R.id.tv_timestamp);

        final Comment selected = getItem(position);
        if (selected != null) {
            User mUser = selected.getUser();
            String name = Utils.getUserRemark(mContext, mUser);
            String commentString = Utils.trimAtData(selected.getContent());
            convertView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(callback != null){
                        // Reports the position bound at getView time, captured as a final
                        // parameter.
                        callback.clickCallMethod(position);
                    }
                }

            });

            String content = commentString;

            SpannableString spName = new SpannableString(name);
            // The span covers the whole name, from 0 to its length, and carries the commenter's
            // user id.
            spName.setSpan(new CommentNameClickable(mContext, selected.getUserId()), 0,
                    name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvUserName.setText(spName);
            // With a replied-to user the line reads like "A 回复 B", and each name carries its own
            // span and user id.
            if (selected.getReplyedUser() != null) {
                tvUserName.append(" 回复 ");
                String replyName = Utils.getUserRemark(mContext, selected.getReplyedUser());
                SpannableString spReplyName = new SpannableString(replyName);
                spReplyName.setSpan(new CommentNameClickable(mContext, selected.getReplyedUser().getId()), 0,
                        replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvUserName.append(spReplyName);
            }
            // A LinkMovementMethod lets clickable spans in the text view react to taps.
            tvUserName.setMovementMethod(LinkMovementMethod.getInstance());

            // Cleared first so that a recycled row does not keep the previous comment before the
            // append.
            tvComment.setText("");
            tvComment.append(Utils.trimAtData(content));
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    final CommentLongPressDialogFragment longPressFrg = new CommentLongPressDialogFragment();
                    longPressFrg.setCopyContent(selected.getContent());
                    // Only when the commenter's id equals the logged-in account id is delete wired
                    // up; other comments get copy only.
                    if(selected.getUser().getId()==UserAccountInfo.getInstance().getId()){
                        longPressFrg.setCommentid(selected.getId()+"");
                        longPressFrg.setDeleteFusionCallBack(new FusionCallBack() {
                            @Override
                            public void onFinish(FusionMessage message) {
                                super.onFinish(message);
                                Toast.makeText(mContext,"删除成功",Toast.LENGTH_SHORT).show();
                                // Dismissed with state loss allowed because the network callback
                                // can arrive after the activity has saved its state.
                                longPressFrg.dismissAllowingStateLoss();
                                if(callback != null){
                                    // The deleted row's position goes to the callback; the adapter
                                    // itself does not remove the comment.
                                    callback.longClickCallMethod(position);
                                }
                            }

                            @Override
                            public void onFailed(FusionMessage message) {
                                super.onFailed(message);
                                Toast.makeText(mContext,"删除失败",Toast.LENGTH_SHORT).show();
                                longPressFrg.dismissAllowingStateLoss();
                            }
                        });
                    }
                    // Casts mContext to BaseActivity, so the hosting activity must be one for the
                    // dialog to show.
                    FragmentTransaction ft = ((BaseActivity)mContext).getSupportFragmentManager().beginTransaction();
                    if (!longPressFrg.isAdded()) {
                        ft.add(longPressFrg, "longPressFragment");
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state.
                        ft.commitAllowingStateLoss();
                    }

                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
            tvTimeStamp.setText(Utils.getStandard2Date(selected.getUpdateTime()));
            // Uses the small head image of the commenter for the avatar.
            draweeView.setImageURI(Uri.parse(selected.getUser().getHeadImageSmall()));
            draweeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                   //跳转到个人页面
                    Utils.startUserProfileActivity(mContext, selected.getUserId(), "feed详情-评论列表");
                }
            });
        }

        return convertView;
    }

    /**
     * Callbacks keyed by list position: a row tap, and a successful deletion from the long-press
     * dialog.
     */
    public interface CommentActionCallback{
        public void clickCallMethod(int position);
        public void longClickCallMethod(int position);
    }

}
