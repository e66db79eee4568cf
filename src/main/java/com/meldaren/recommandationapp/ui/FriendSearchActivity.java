/*
 * Looks up a user by a typed query and opens that user's profile. Each text change updates a
 * suggestion row through SearchTextWatcher, which hides the row while the field is empty. Tapping
 * the row calls startQuery, which posts the session token and the query through FusionBus as a
 * SearchFriendMessage. A response with a user opens that user's profile; a response without one,
 * or a failed request, shows the same one-button "user not found" dialog.
 */
package com.meldaren.recommandationapp.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.FriendSearchData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.SearchFriendMessage;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

public class FriendSearchActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private TextView mTvSearch;
	private View mSearchView;
	
	private EditText mEtSearch;

	private SearchTextWatcher mSuggestTextWatcher;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search);
		setUpHeader();
		initUI();
	}

	private void initUI() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		
		mEtSearch = (EditText) findViewById(R.id.et_search);
		// Focus goes to the search box so typing can start at once.
		mEtSearch.requestFocus();
		mSuggestTextWatcher = new SearchTextWatcher();
		mEtSearch.addTextChangedListener(mSuggestTextWatcher);

		mSearchView = findViewById(R.id.ll_search);
		mTvSearch = (TextView) findViewById(R.id.tv_search);

		// Only a non-empty query is sent; startQuery reads the field again, so it sends the text
		// present at tap time.
		mSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(mEtSearch.getText().toString())) {
					startQuery();
				}
			}
		});
	}

	private void startQuery() {
		SearchFriendMessage message = new SearchFriendMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);	
		// The AppPrefs session id goes as "token" and the untrimmed field text as "q".
		message.setParam("token", AppPrefs.getInstance(this).getSessionId());	
		message.setParam("q", mEtSearch.getText().toString());	
		message.setFusionCallBack(new JianjianFusionCallBack(this) {

			@Override
			public void onFailed(FusionMessage fusionMessage) {
				super.onFailed(fusionMessage);
				TripBaseFragment.DialogClickListener listener = new TripBaseFragment.DialogClickListener() {

					@Override
					public void onDialogClickListener() {
						// Dismisses only a dialog that exists and is showing, so the listener does
						// nothing once it is gone.
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				};
				showOneButtonDialog("搜索用户", "用户不存在", "确定", 
	  			        true, 
	  			        listener);
			}

			@Override
			public void onFinish(FusionMessage fusionMessage) {
				super.onFinish(fusionMessage);
				//找到用户则打开其个人主页
				FriendSearchData result = (FriendSearchData) fusionMessage.getResponseData();
				User user = result.getUser();
				result.getType();
				if(user != null) {
					// Only the user's id is passed on, with an empty string as the third argument.
					Utils.startUserProfileActivity(FriendSearchActivity.this, user.getId(), "");
				} else {
					TripBaseFragment.DialogClickListener listener = new TripBaseFragment.DialogClickListener() {

						@Override
						public void onDialogClickListener() {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					};
					showOneButtonDialog("搜索用户", "用户不存在", "确定", 
		  			        true, 
		  			        listener);
				}
			}
		});

		// start
		FusionBus.getInstance(this).sendMessage(message);
	}
	
	private class SearchTextWatcher implements TextWatcher {

		/**
		 * The before and after callbacks do nothing; only onTextChanged updates the UI.
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			return;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Empty text hides the suggestion row; otherwise the row shows the search_suggest
			// string formatted with the current text, e.g. typing "ann" inserts "ann" into that
			// string.
			if (TextUtils.isEmpty(s)) {
				mSearchView.setVisibility(View.GONE);
			} else {
				mTvSearch.setText(getString(R.string.search_suggest, s));
				mSearchView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			return;
		}
	}
}
