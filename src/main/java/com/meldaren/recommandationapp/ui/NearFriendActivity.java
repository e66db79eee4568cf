/*
 * Shows users near the device. onCreate opens a progress dialog and starts a location request, and
 * each location callback sends the latitude, longitude and session token as a GET through
 * FusionBus. The response list is held in locationUserList and applied two seconds later through a
 * Handler. That step either fills the list view or shows the empty view with a toast, then
 * dismisses the progress dialog. mDestroyed, set in onDestroy, stops the delayed step from
 * touching views of a closed screen. Page views, loads and item clicks are recorded with
 * MiStatInterface.
 */
package com.meldaren.recommandationapp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.LocationUserData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.location.LocationUpdateCallback;
import com.meldaren.recommandationapp.location.RecommandLocationManager;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.location.NearLocationFriendMessage;
import com.meldaren.recommandationapp.ui.adapter.LocationFriendListAdapter;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;
import java.util.List;

public class NearFriendActivity extends BaseActivity {
	private ListView nearFriendListView;
	private List<LocationUserData> locationUserList;
	private LocationFriendListAdapter listAdapter;
	private ProgressDialog pDialog;
	private View mNoFriendView;
	/**
	 * Set in onDestroy and read by the delayed runnable so that results arriving after the screen
	 * closes are dropped.
	 */
	private boolean mDestroyed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_friend);
		getWindow().getDecorView().setBackgroundResource(R.color.BG_WHITE);
		setUpHeader();
		nearFriendListView = (ListView) findViewById(R.id.new_friend_listview);
		mNoFriendView = findViewById(R.id.tv_no_friends);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.searching_near_friend));
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
		getNearFriend();
		HashMap<String, String> statisticsMap = new HashMap<String, String>();
		// The optional "FROM" extra is kept in the inherited statisticsConstantsFromPage field
		// and, when not empty, sent with the load event.
		if (getIntent() != null) {
			statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
			if (!TextUtils.isEmpty(statisticsConstantsFromPage)) {
				statisticsMap.put("FROM", statisticsConstantsFromPage);
			}
		}

		MiStatInterface.recordPageStart(this, "新朋友");
		MiStatInterface.recordCountEvent("新朋友",
				"加载", statisticsMap);
		nearFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    // The adapter's item id for the tapped row selects which profile opens, with
			    // "附近的人" passed as the source.
			    Utils.startUserProfileActivity(NearFriendActivity.this, listAdapter.getItemId(position), "附近的人");
				MiStatInterface.recordCountEvent("新朋友", "点击好友item");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
		MiStatInterface.recordPageEnd();
	}

	@Override
	protected String getHeaderTitle() {
		return getResources().getString(R.string.near_friend);
	}

	private void getNearFriend() {
		RecommandLocationManager locationManager = new RecommandLocationManager(this);
		// Each location delivered to this callback sends its own request, and each successful
		// response rebuilds the list.
		locationManager.setCallback(new LocationUpdateCallback() {
			@Override
			public void updataCallback(BDLocation location) {
				NearLocationFriendMessage nearfriends = new NearLocationFriendMessage(
						NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
				nearfriends.setParam("lat", location.getLatitude());
				nearfriends.setParam("lon", location.getLongitude());
				nearfriends.setParam("token", AppPrefs.getInstance(
						NearFriendActivity.this).getSessionId());
				nearfriends.setFusionCallBack(new JianjianFusionCallBack(
						NearFriendActivity.this, true) {
					@Override
					public void onFinish(FusionMessage msg) {
						super.onFinish(msg);
						// The response data is cast to a list of LocationUserData; a null or empty
						// list leads to the empty view below.
						locationUserList = (List<LocationUserData>) msg.getResponseData();
						Handler handler = new Handler();
						// The result is applied after a fixed 2000 ms delay, so the progress
						// dialog stays up at least that long after the response arrives.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mDestroyed) {
									return;
								}
								if (locationUserList != null && locationUserList.size() != 0) {
									filldata();
									mNoFriendView.setVisibility(View.GONE);
								}else{
									mNoFriendView.setVisibility(View.VISIBLE);
									Toast.makeText(NearFriendActivity.this, getResources().getString(R.string.near_no_friends), Toast.LENGTH_SHORT).show();
								}
								if (pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}, 2000);
					}
				});
				FusionBus.getInstance(NearFriendActivity.this).sendMessage(
						nearfriends);
			}
		});
		locationManager.startLocation();
	}

	private void filldata() {
		// A new adapter is built over the current list on every call instead of updating the
		// previous one.
		listAdapter = new LocationFriendListAdapter(this, locationUserList,nearFriendListView);
		nearFriendListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}
}
