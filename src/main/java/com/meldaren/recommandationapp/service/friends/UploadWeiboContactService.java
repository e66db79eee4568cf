/*
 * Links the signed-in Weibo account to the app server and uploads the user's followed accounts, or
 * logs out of Weibo and unlinks the account, depending on the intent's "type" extra. Each intent
 * reads the stored access token and parses its uid. Type 1 fetches the Weibo profile, which
 * triggers a bind request. A successful bind pages through the friends API into concernList, then
 * posts the whole list as JSON. Any other type calls Weibo logout, and a confirmed logout clears
 * the token and sends an unbind request. The bind callback uses mFriendshipsAPI, which only the
 * type 1 path creates, so binding must start from that path.
 */
package com.meldaren.recommandationapp.service.friends;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.util.WeiboAccessTokenKeeper;
import com.meldaren.recommandationapp.util.config.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWeiboContactService extends IntentService {
	public static int i = 0;
	private UsersAPI mUsersAPI;
	private FriendshipsAPI mFriendshipsAPI;
	/**
	 * Accumulates followed users across successive friends pages until an empty page arrives. The
	 * bind success callback clears it before requesting the first page.
	 */
	private ArrayList<User> concernList = new ArrayList<User>();
	private Oauth2AccessToken mAccessToken;
	/**
	 * Android creates services through a public no-argument constructor. The string names the
	 * worker thread.
	 */
	public UploadWeiboContactService() {
		super("UploadContactService");
	}

	public UploadWeiboContactService(String name) {
		super(name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// 读取上次授权的access token
		mAccessToken = WeiboAccessTokenKeeper.readAccessToken(this);
		mUsersAPI = new UsersAPI(UploadWeiboContactService.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		long uid = 0;
		// A non-numeric uid, or any other exception here, ends handling before any request is
		// sent.
		try {
			uid=Long.parseLong(mAccessToken.getUid());
		} catch (Exception e) {
			return;
		}
		// A missing extra counts as 1. Every value other than 1 takes the logout path.
		int type = intent.getIntExtra("type", 1);
		if(type==1){
			// This is the only place mFriendshipsAPI is assigned, and the bind callback later
			// pages through friends with it.
			mFriendshipsAPI = new FriendshipsAPI(UploadWeiboContactService.this, "YOUR_WEIBO_APP_KEY", mAccessToken);
			mUsersAPI.show(uid, mListener);
		}else{
			LogoutAPI logoutAPI = new LogoutAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
			logoutAPI.logout(new LogOutRequestListener());
		}
	}

	/**
	 * Handles the users/show reply by parsing one User and binding with its id and name. Empty
	 * replies, unparsable replies and Weibo errors end the flow silently.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					bindWeibo(user.id, user.name);
				} 
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		} 
	};
	/**
	 * Parses the reply as a user array and as a single User. It binds only when the single-user
	 * parse returns non-null.
	 */
	private RequestListener mConcernListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				ArrayList<User> list = (ArrayList<User>) JSON.parseArray(response, User.class);
				User user = User.parse(response);
				if (user != null) {
					bindWeibo(user.id, user.name);
				} 
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		} 
	};
	/**
	 * Drives friend paging. Each reply's "users" array is appended to concernList, and the next
	 * request uses concernList.size() as the offset, with a page size of 100. For example, pages
	 * of 100, 100 and 37 users lead to requests at offsets 100, 200 and 237. The empty page from
	 * offset 237 then triggers the upload of all 237 users. next_cursor is only logged.
	 */
	private RequestListener mListener2 = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				ArrayList<User> list = (ArrayList<User>) JSON.parseArray(JSON.parseObject(response).getString("users"), User.class);
				concernList.addAll(list);
				int curser = JSON.parseObject(response).getIntValue("next_cursor");
				Logger.d("next_cursor", "concernList:"+concernList.toString());
				Logger.d("next_cursor", "next_cursor:"+curser);
				Logger.d("next_cursor", "list.size():"+list.size());
				Logger.d("next_cursor", "concernList.size():"+concernList.size());
				// A non-empty page requests the next one, and an empty page ends the paging and
				// uploads the list.
				if(list!=null&&list.size()!=0){
					mFriendshipsAPI.friends(Long.parseLong(mAccessToken.getUid()), 100, concernList.size(), true, mListener2);
				}else{
					UploadWeiboFriendListMessage uwm = new UploadWeiboFriendListMessage();
				    // The friends parameter is a JSON array string, or "" when no users were
				    // collected.
				    uwm.setParam("friends", getWeiboContactsJSONString(UploadWeiboContactService.this,concernList));
				    uwm.setParam("token", AppPrefs.getInstance(UploadWeiboContactService.this).getSessionId());
				    FusionBus.getInstance(UploadWeiboContactService.this).sendMessage(uwm);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// A Weibo error stops the paging without any upload. The error is only logged.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Logger.d("next_cursor", "ErrorInfo:"+info.toString());
		}
	};
	/**
	 * Sends the Weibo id and name to the server with the session token. On success it records the
	 * name, restarts friend paging at offset 0 and broadcasts change type 7. On failure it only
	 * shows a toast.
	 */
	private void bindWeibo(final String weiboId,final String weiboName){
		BindWeiboMessage bwm = new BindWeiboMessage();
		bwm.setParam("weiboId", weiboId);
		bwm.setParam("weiboName", weiboName);
	    bwm.setParam("token", AppPrefs.getInstance(this).getSessionId());
	    bwm.setFusionCallBack(new FusionCallBack(){

			@Override
			public void onFinish(FusionMessage message) {
				super.onFinish(message);
				Toast.makeText(UploadWeiboContactService.this, "微博绑定成功", Toast.LENGTH_SHORT).show();
				UserAccountInfo.getInstance().setWeiboName(weiboName);
				// Clearing the list here makes the offsets computed from concernList.size() start
				// at 0 again.
				concernList.clear();
				mFriendshipsAPI.friends(Long.parseLong(mAccessToken.getUid()), 100, 0, true, mListener2);
				Intent intent = new Intent();
				// The same code 7 goes into the intent extra and into both setChanged and
				// notifyObservers.
				intent.putExtra(JianjianObserver.DATA_CHANGE_TYPE, 7);
				JianjianObserableCenter.getInstance().setChanged(7);
				JianjianObserableCenter.getInstance().notifyObservers(7, intent);
			}

			@Override
			public void onFailed(FusionMessage message) {
				super.onFailed(message);
				Toast.makeText(UploadWeiboContactService.this, "微博绑定失败", Toast.LENGTH_SHORT).show();
			}
	    	
	    });
	    FusionBus.getInstance(this).sendMessage(bwm);
	}
	/**
	 * Runs only after a confirmed Weibo logout. On success it blanks the stored Weibo name and
	 * broadcasts change type 7. Failure produces no message.
	 */
	private void unBindWeibo() {
		UnBindWeiboMessage mb = new UnBindWeiboMessage();
		mb.setParam("token", AppPrefs.getInstance(this).getSessionId());
		mb.setFusionCallBack(new FusionCallBack() {
			@Override
			public void onFinish(FusionMessage message) {
				super.onFinish(message);
				UserAccountInfo.getInstance().setWeiboName("");
				Toast.makeText(UploadWeiboContactService.this, "微博解绑成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra(JianjianObserver.DATA_CHANGE_TYPE, 7);
				JianjianObserableCenter.getInstance().setChanged(7);
				JianjianObserableCenter.getInstance().notifyObservers(7, intent);
			}

			@Override
			public void onFailed(FusionMessage message) {
				super.onFailed(message);
			}
		});
		FusionBus.getInstance(this).sendMessage(mb);
	}
	
	/**
	 * Each of the three message types here posts to its own action and returns the raw JSON.
	 * Callers learn the outcome only through the FusionCallBack.
	 */
	class BindWeiboMessage extends JsonNetTaskMessage {
		public BindWeiboMessage() {
			super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
			setRequestAction("weibo/bind");
		}

		@Override
		protected JSONObject parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
			return jsonObject;
		}
	}
	class UnBindWeiboMessage extends JsonNetTaskMessage {

		public UnBindWeiboMessage() {
			super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
			setRequestAction("weibo/unbind");
		}

		@Override
		protected JSONObject parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
			return jsonObject;
		}
	}
	class UploadWeiboFriendListMessage extends JsonNetTaskMessage {

		public UploadWeiboFriendListMessage() {
			super(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
			setRequestAction("weibo/uploadfriends");
		}

		@Override
		protected JSONObject parseNetTaskResponse(JSONObject jsonObject) throws JSONException {
			return jsonObject;
		}
	}
	/**
	 * Unbinds only when the reply's "result" equals "true", ignoring case. Malformed JSON or a
	 * missing key is caught and printed, which leaves the token in place.
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						WeiboAccessTokenKeeper.clear(UploadWeiboContactService.this);
						// The field is cleared along with the stored copy, so later code in this
						// instance cannot reuse the old token.
						mAccessToken = null;
						unBindWeibo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	/**
	 * Turns each User into an object carrying weiboId and weiboName, in list order. An empty list
	 * returns "" instead of "[]".
	 */
	private String getWeiboContactsJSONString(Context context,
			ArrayList<User> concernUsers) {
		JSONArray jsonArr = new JSONArray();
		// If an exception interrupts the loop, it is logged, and the elements built so far are
		// still returned.
		try {
			for (int i = 0; i < concernUsers.size(); i++) {
				User curUser = concernUsers.get(i);
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("weiboId",curUser.id);
					jsonObj.put("weiboName", curUser.name);
					jsonObj.put("weiboName",curUser.name);
					jsonObj.put("weiboName", curUser.name );
					jsonObj.put("weiboName", curUser.name );
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jsonArr.put(jsonObj);
			}
		} catch (Exception e) {
			// some error maybe occurred
			Logger.e("com.bralenex", e.getMessage());
		}

		// empty list yields an empty string
		if (jsonArr.length() > 0) {
			return jsonArr.toString();
		}

		return "";
	}
	
}
