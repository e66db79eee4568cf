/*
 * Shows an untitled dialog with two actions for a long-pressed comment: copying its text to the
 * clipboard and deleting the comment. Callers pass the text, comment id and delete callback
 * through the setters before the view is created, because onCreateView reads the id to decide
 * whether the delete action appears. Deleting sends a request through FusionBus with the id and
 * the current session token, and the result goes to the supplied callback, not to this dialog.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.service.delete.DeleteCommentsMessage;

public class CommentLongPressDialogFragment extends DialogFragment {

    private TextView copyContentItem;
    private TextView deleteCommnetItem;
    private String content;
    private String commentid;
    private View.OnClickListener clickListener;

    private FusionCallBack deleteFusionCallBack;

    public CommentLongPressDialogFragment(){}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and theme 0 keeps the default theme for
        // that style.
        setStyle(STYLE_NO_TITLE,0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.copy_longpress_layout_list,container,false);
        copyContentItem = (TextView)v.findViewById(R.id.copy_content);
        copyContentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever content holds when the item is clicked. onDismiss clears it, so
                // a reused instance needs setCopyContent again.
                cmb.setText(content);
                dismissAllowingStateLoss();
            }
        });

        deleteCommnetItem = (TextView)v.findViewById(R.id.delete_content);

        // A null or empty id hides the delete action, so a dialog meant only for copying can skip
        // setCommentid.
        if(TextUtils.isEmpty(commentid)) {
            deleteCommnetItem.setVisibility(View.GONE);
        }

        deleteCommnetItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays open after the request is sent; closing it is left to the user
                // or the callback.
                deleteComment(commentid);
            }
        });

        return v;
    }

    public void setCopyContent(String content){
        this.content=content;
    }

    public void setCommentid(String commentid){
        this.commentid=commentid;
    }

    public void setDeleteFusionCallBack(FusionCallBack deleteFusionCallBack){
        this.deleteFusionCallBack = deleteFusionCallBack;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the copied text is cleared; the comment id and delete callback stay set.
        content = null;
        super.onDismiss(dialog);
    }

    private void deleteComment(String commentId)
    {
        // Sent as a GET with the id and session token; it reports to whichever callback was last
        // passed to setDeleteFusionCallBack.
        DeleteCommentsMessage msg = new DeleteCommentsMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("commentId", commentId);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(deleteFusionCallBack);
        FusionBus.getInstance(getActivity()).sendMessage(msg);
    }

}
