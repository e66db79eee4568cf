/*
 * Shows a modal comment box for one recommendation, optionally as a reply to an existing comment,
 * and posts the typed text through the FusionBus. The constructor builds the dialog once through
 * initView, which wires the send button to publishComment and a dismiss listener that writes any
 * unsent text back to the recommendation's reserveComment, where initDialogView reads it as a
 * draft the next time a dialog opens for it. Friends picked after an '@' collect in atFriendList
 * and are merged into the text by Utils.createTextWithAt when send is tapped. The caller's
 * PublishCommentCallBack hears the start of each post, then its success or failure.
 */
package com.meldaren.recommandationapp.ui.widget.viewpager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.publish.PublishCommentsMessage;
import com.meldaren.recommandationapp.ui.widget.CommentDialogRelativeLayout;
import com.meldaren.recommandationapp.ui.widget.textwatcher.AtTextWatcher;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class CommentInputDialog {

	private CommentDialogRelativeLayout contentView;
	private Activity context;
	private LayoutInflater inflater;

	/**
	 * Must be non-null: its content type and id are read on send, and its reserveComment is read
	 * on open and written on dismiss.
	 */
	public Recommendation mReplyRec;
	/**
	 * Null for a top-level comment; when set, its user supplies both the reply hint and the
	 * replyedUserId parameter.
	 */
	public Comment mReplyComment;
	private Dialog dialog;

	private int width;
	private int height;
	private WindowManager wm;

	private EditText edit;
	private View btn_send; //发送评论按钮
	private View other;
	private ImageView mUserPicView;

	/**
	 * Holds picked friends with no repeated id; nothing here removes entries, so they stay for
	 * this dialog's lifetime.
	 */
	public ArrayList<User> atFriendList = new ArrayList<>();
	public PublishCommentCallBack callBack;

	public CommentInputDialog(Activity context, Recommendation rec, Comment replyComment, PublishCommentCallBack callBack) {
		this.context = context;
		this.mReplyRec = rec;
		this.mReplyComment = replyComment;
		this.callBack = callBack;
		inflater = LayoutInflater.from(context);
		initView();
	}

	/**
	 * The null check makes a second call a no-op; initDialogView must run before the listener
	 * setup, since it assigns edit and btn_send.
	 */
	public void initView() {
		if (dialog == null) {
			dialog = new Dialog(context, R.style.CommentDialog);
			dialog.setContentView(R.layout.popwindow_detail_comment);
			// Asks for the keyboard when the window shows and resizes the window so the input
			// stays above it.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

			contentView = (CommentDialogRelativeLayout) dialog.findViewById(R.id.commentDialogRelativeLayout);
			// Outside taps do not cancel the dialog; the layout's otherview dismisses it through
			// its own click listener instead.
			dialog.setCanceledOnTouchOutside(false);
			initDialogView(contentView);
			btn_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishComment(Utils.createTextWithAt(edit.getText().toString(), atFriendList));
				}
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The keyboard is hidden using the Activity's decor window token, because the
					// dialog's own window is going away.
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
					imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);

					//将未发布的评论缓存
					if (!TextUtils.isEmpty(edit.getText().toString())) {
						mReplyRec.reserveComment = edit.getText().toString();
					} else {
						mReplyRec.reserveComment = "";
					}
				}
			});
		}
	}

	/**
	 * 发布评论
	 */
	private void publishComment(String content) {
		// Content type 5 sends the id under pollId, every other type under recommendId.
		final PublishCommentsMessage message = new PublishCommentsMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		if (mReplyRec.contentType == 5) {
			message.setParam("pollId", String.valueOf(mReplyRec.getContentId()));
		} else {
			message.setParam("recommendId", String.valueOf(mReplyRec.getContentId()));
		}
		message.setParam("token", AppPrefs.getInstance(context).getSessionId());
		// A single space is always appended to the posted content.
		message.setParam("content", content + " ");
		if (mReplyComment != null) {
			message.setParam("replyedUserId", mReplyComment.getUser().getId());
		}

		//更新UI界面
		callBack.onStartPublishCallBack(mReplyRec, mReplyComment);

		// The response data is read as a Long, where -1 means the post was refused.
		message.setFusionCallBack(new JianjianFusionCallBack(context) {
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				// A null response body reports failure and keeps the typed text.
				if (msg.getResponseData() != null) {
					// The box is cleared and success is reported only after the id check.

					if ((Long) msg.getResponseData() != -1) {
						//回复成功
						edit.setText("");
						callBack.onPublishSuccessCallBack(mReplyRec, mReplyComment);
						Toast.makeText(context, "发布评论成功", Toast.LENGTH_LONG).show();
						Utils.hideKeyboard(btn_send, context);
						// Dismissing after the box was cleared makes onDismiss store an empty
						// draft, so a posted comment is not restored next time.
						dismiss();
					} else {
						Toast.makeText(context, "发布评论失败", Toast.LENGTH_LONG).show();
						callBack.onPublishFailureCallBack(mReplyRec, mReplyComment);
					}
				} else {
					callBack.onPublishFailureCallBack(mReplyRec, mReplyComment);
				}
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				// After reset, the same message goes back to the bus as a pending task, yet the
				// caller is told of failure right away.
				message.reset();
				FusionBus.getInstance(context).addPendingTask(message);
				callBack.onPublishFailureCallBack(mReplyRec, mReplyComment);
			}
		});
		FusionBus.getInstance(context).sendMessage(message);
	}

	private void initDialogView(View v) {
		edit = (EditText) v.findViewById(R.id.edit_content);
		if (mReplyComment != null) {
			edit.setHint("回复 " + mReplyComment.getUser().getName() + ":");
		}

		// Restores the cached draft with the cursor at its end; a draft "hello" puts the selection
		// at 5.
		if (!TextUtils.isEmpty(mReplyRec.reserveComment)) {
			edit.setText(mReplyRec.reserveComment);
			edit.setSelection(mReplyRec.reserveComment.length());
		}

		btn_send = v.findViewById(R.id.btn_send);
		other = v.findViewById(R.id.otherview);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A typed '@' is handed to the screen that opened the dialog, which opens the friend
		// picker; the friend picked comes back through addToAtFriendList.
		if (context instanceof AtTextWatcher.OnAtInputtedListener) {
			edit.addTextChangedListener(new AtTextWatcher((AtTextWatcher.OnAtInputtedListener) context));
		}
	}

	/**
	 * Appends the name and a space at the end of the text, not at the cursor.
	 */
	public void addUserToinputTextView(String nameStr) {
		String addition = nameStr + " ";
		edit.getText().append(addition);
	}

	/**
	 * A user whose id is already listed is ignored, so picking the same friend twice adds the name
	 * to the text only once.
	 */
	public void addToAtFriendList(User user) {
		if (atFriendList == null) {
			atFriendList = new ArrayList<>();
		}

		for (int i = 0; i < atFriendList.size(); i++) {
			if (atFriendList.get(i).getId() == user.getId()) {
				return;
			}
		}
		atFriendList.add(user);
		addUserToinputTextView(user.getName());
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Does nothing while already showing or once the Activity is finishing; a non-empty text
	 * replaces any restored draft and moves the cursor to its end.
	 */
	public void show(View location, String text) {
		if ((dialog != null && !dialog.isShowing()) && !context.isFinishing()) {
			dialog.show();
			edit.requestFocus();
			Utils.showKeyboard(edit, context);

			if (!TextUtils.isEmpty(text)) {
				edit.setText(text);
				CharSequence chartext = edit.getText();
				if (chartext instanceof Spannable) {
					Spannable spanText = (Spannable) chartext;
					Selection.setSelection(spanText, chartext.length());
				}
			}
		}
	}

	//发布评论
	public interface PublishCommentCallBack {
		/**
		 * Called before the request is sent, so the screen can update ahead of the server reply.
		 */
		public void onStartPublishCallBack(Recommendation rec, Comment comment);
		public void onPublishSuccessCallBack(Recommendation rec, Comment comment);
		public void onPublishFailureCallBack(Recommendation rec, Comment comment);
	}
}
