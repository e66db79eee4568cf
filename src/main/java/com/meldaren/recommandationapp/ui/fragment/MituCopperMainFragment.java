/*
 * Shows the user's coin wallet: a balance, counts of sent and received red packets, a record count
 * and a cash amount, with each row opening a detail page. A loading indicator goes up in
 * onCreateView while startQuery fetches the wallet over FusionBus. The reply goes through mHandler
 * into mCopperData, and fillData writes it into the views bound in onViewCreated. A second
 * request, startCopperExchangeQuery, fills mExchangeList, which only the red-pack button passes
 * on. An observer registered for notification type 14 reruns both requests and is removed in
 * onDestroy.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.CopperExchangeTypeData;
import com.meldaren.recommandationapp.model.MituCopperData;
import com.meldaren.recommandationapp.service.redpackage.CopperExchangeMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshScrollView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;

/**
 * 咪兔币钱包
 *
 */
public class MituCopperMainFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Host activity, cast in onCreate; used as the Context for inflation, intents, resources and
	 * FusionBus.
	 */
	BaseActivity mContext;
	
	/**
	 * 咪兔币的钱数
	 */
	private TextView mMituCopperSum;
	private TextView mPublishRedPack;
	private LinearLayout mContentView;
	
	private View mPublishedRPLayout; // 发出的红包layout
	private View mReciveRPLayout; // 领取的red layput
	private View mCopperRecordLayout; // 咪兔币收支记录layout
	private View mCashRecordLayout; // 红包的现金记录
	private View mWithDrawIntro; // 提现的说明
	
	/**
	 * Latest wallet snapshot from the integral/info request; fillData and onClick read it.
	 */
	private MituCopperData mCopperData;
	private PullToRefreshScrollView mPullScrollView;
	/**
	 * Message code mHandler uses to hand a finished wallet request to the UI.
	 */
	private static final int GET_DATA_SUCCESS = 10001;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that was registered.
	 */
	private JianjianObserver observer;
	/**
	 * Exchange types from CopperExchangeMessage; null until that request first succeeds, and left
	 * as is when it fails.
	 */
	private ArrayList<CopperExchangeTypeData> mExchangeList;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the fragment; startQuery posts here so that fillData touches views on that thread
	 * rather than on whichever thread runs the callback.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// mCopperData is replaced only by a finished query. Until the first one arrives it
				// stays null, and the red-pack button and the cash row do nothing.
				mCopperData = (MituCopperData) msg.obj;
				fillData();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The host must be a BaseActivity, or this cast throws ClassCastException. Setting the
		// decor view background colours the whole window, not only this fragment.
		mContext = (BaseActivity) getActivity();
		mContext.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(R.color.colorebebeb));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page content lives in a separate layout, mContentView, placed inside the scroll
		// view, so onViewCreated looks its rows up in mContentView and not in view.
		View view = View.inflate(mContext, R.layout.mitu_copper_main_layout, null);
		mPullScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_scrollview);
		mContentView = (LinearLayout) View.inflate(mContext, R.layout.mitu_main_implement_layput, null);
		mPullScrollView.getRefreshableView().addView(mContentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pull-down is turned off, so dragging never refreshes the page; later updates come only
		// from the type-14 notification.
		mPullScrollView.setIsCanPullDown(false);
		
		// The indicator is dismissed either by fillData with dismissLoading(300) or by the wallet
		// request's onFailed; the exchange request never touches it.
		JianjianLoading.showLoading(mContext);
		startQuery();
		setupHeader(view);
		// 添加通知的操作，类型14时重新查询
		observer = new JianjianObserver() {
			
			@Override
			public void update(Observable observable, Object data) {
				// Only type 14 reruns the two requests; they are independent, so either the
				// exchange list or the wallet may update first.
				if (((JianjianObservable)observable).getObservableType() == 14) {
					startCopperExchangeQuery();
					startQuery();
				}
			}
		};
		
		JianjianObserableCenter.getInstance().addObserver(observer, 14);
		
		return view;
	}
	
	@Override
	protected void setupHeader(View view) {
		// The base class sets up the header first; its right-hand button is then reused as a link
		// to the coin rules page.
		super.setupHeader(view);
		
		TextView tv = (TextView) view.findViewById(R.id.tv_publish_button);
		tv.setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
		tv.setTextColor(getResources().getColorStateList(R.color.header_background));
		tv.setText("咪兔币规则");
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page address goes under "channel" and the title under "channel_name".
				Intent intent = new Intent(mContext, X5WebviewActivity.class);
				intent.putExtra("channel", "http://www.app.example/terms/wallet.html");
				intent.putExtra("channel_name", "咪兔币规则");
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mMituCopperSum = (TextView) mContentView.findViewById(R.id.mitumoney_number_tv);
		mPublishRedPack = (TextView) mContentView.findViewById(R.id.mitu_redpack_button);
		mPublishedRPLayout = mContentView.findViewById(R.id.published_redpack_layout);
		mReciveRPLayout = mContentView.findViewById(R.id.reciver_redpack_layout);
		mCopperRecordLayout = mContentView.findViewById(R.id.mitucopper_record_layout);
		mCashRecordLayout = mContentView.findViewById(R.id.redpack_cash_layout);
		mWithDrawIntro = mContentView.findViewById(R.id.withdraw_intro);
		
		// 设置监听事件
		mPublishRedPack.setOnClickListener(this);
		mPublishedRPLayout.setOnClickListener(this);
		mReciveRPLayout.setOnClickListener(this);
		mCopperRecordLayout.setOnClickListener(this);
		mCashRecordLayout.setOnClickListener(this);
		mWithDrawIntro.setOnClickListener(this);
		// 设置各条目的尺寸和标题
		ViewGroup.LayoutParams params = mPublishedRPLayout.getLayoutParams();
		params.height =  Utils.dip2px(58);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mPublishedRPLayout.setPadding(Utils.dip2px(17), 0, Utils.dip2px(15), 0);
		mPublishedRPLayout.setLayoutParams(params);
		((TextView)mPublishedRPLayout.findViewById(R.id.text_title)).setText("发出的红包");
		((TextView)mReciveRPLayout.findViewById(R.id.text_title)).setText("领取的红包");
		((TextView)mCopperRecordLayout.findViewById(R.id.text_title)).setText("咪兔币收支记录");
		((TextView)mCashRecordLayout.findViewById(R.id.text_title)).setText("零钱");
		
		// The other rows repeat the same sizing as the first: height from Utils.dip2px(58), full
		// width, 17/15 left/right padding. Setting the LayoutParams back makes each row lay out
		// again; the withdraw intro keeps its layout values.
		ViewGroup.LayoutParams params2 = mReciveRPLayout.getLayoutParams();
		params2.height =  Utils.dip2px(58);
		params2.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mReciveRPLayout.setPadding(Utils.dip2px(17), 0, Utils.dip2px(15), 0);
		mReciveRPLayout.setLayoutParams(params2);
		
		ViewGroup.LayoutParams params3 = mCopperRecordLayout.getLayoutParams();
		params3.height =  Utils.dip2px(58);
		params3.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mCopperRecordLayout.setPadding(Utils.dip2px(17), 0, Utils.dip2px(15), 0);
		mCopperRecordLayout.setLayoutParams(params3);
		
		ViewGroup.LayoutParams params4 = mCashRecordLayout.getLayoutParams();
		params4.height =  Utils.dip2px(58);
		params4.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mCashRecordLayout.setPadding(Utils.dip2px(17), 0, Utils.dip2px(15), 0);
		mCashRecordLayout.setLayoutParams(params4);
		
		// 咪兔币的兑换类型查询数据
		startCopperExchangeQuery();
	}
	
	/**
	 * 填充数据
	 */
	private void fillData() {
		// Precondition: mCopperData and its intergralTotal are non-null, since every fill helper
		// dereferences them.
		fillSendData();
		fillReciveData();
		fillRecordData();
		fillCashData();
		// integralAmount is shown as is, with the coin icon drawn to its left.
		mMituCopperSum.setText(mCopperData.integralAmount + "");
		// 添加compounds drawable
		Drawable mCopperDrable = mContext.getResources().getDrawable(R.drawable.mitu_copper);
		// setCompoundDrawables uses the bounds as given, so they must be set first; without them
		// the icon would have zero size.
		mCopperDrable.setBounds(0, 0, Utils.dip2px(23), Utils.dip2px(23));
		mMituCopperSum.setCompoundDrawables(mCopperDrable, null, null, null);
		
		JianjianLoading.dismissLoading(300);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected String getHeaderTitle() {
		return "咪兔钱包";
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// One Intent to CommenActivity and one Bundle are built per click; each case sets
		// "pagetype" and packs its arguments into the Bundle under the extra "Bundle".
		Intent intent = new Intent(mContext, CommenActivity.class);
		Bundle bundle = new Bundle();
		
		switch (v.getId()) {
		case R.id.mitu_redpack_button:
			// Page type 15 is the red-pack page. It receives the exchange list and the current
			// integralAmount under "coin", so it opens only once the wallet query has answered.
			if (mCopperData == null) {
				break;
			}
			intent.putExtra("pagetype", 15);
			bundle.putSerializable("intent_data", mExchangeList);
			bundle.putInt("coin", mCopperData.integralAmount);
			intent.putExtra("Bundle", bundle);
			mContext.startActivity(intent);
			break;
			
		case R.id.withdraw_intro:
			v.setVisibility(View.VISIBLE);
			
			Intent intent2 = new Intent(mContext, X5WebviewActivity.class);
			intent2.putExtra("channel", "http://www.app.example/terms/withdraw.html");
			startActivity(intent2);
			
			break;
			
		case R.id.published_redpack_layout:
			// Page type 14 with PAGE_TYPE 1 to 4 picks the list, matching the row titles: 1 sent
			// red packets, 2 received, 3 coin records, 4 cash.
			intent.putExtra("pagetype", 14);
			bundle.putInt(MituCopperListFragment.PAGE_TYPE, 1);
			intent.putExtra("Bundle", bundle);
			startActivity(intent);
			break;
			
		case R.id.reciver_redpack_layout:
			intent.putExtra("pagetype", 14);
			bundle.putInt(MituCopperListFragment.PAGE_TYPE, 2);
			// The received list also gets the wallet snapshot, which is still null if the wallet
			// request has not answered.
			bundle.putSerializable("intent_data", mCopperData);
			intent.putExtra("Bundle", bundle);
			startActivity(intent);
			break;
			
		case R.id.mitucopper_record_layout:
			intent.putExtra("pagetype", 14);
			bundle.putInt(MituCopperListFragment.PAGE_TYPE, 3);
			intent.putExtra("Bundle", bundle);
			startActivity(intent);
			break;
			
		case R.id.redpack_cash_layout:
			// The cash page shows the wallet's money, so it too waits for the wallet query.
			if (mCopperData == null) {
				break;
			}
			intent.putExtra("pagetype", 14);
			bundle.putInt(MituCopperListFragment.PAGE_TYPE, 4);
			bundle.putSerializable("intent_data", mCopperData);
			intent.putExtra("Bundle", bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 填充已经发出的红包数据
	 */
	private void fillSendData() {
		TextView mNumTv = (TextView) mPublishedRPLayout.findViewById(R.id.textsub_title);
		// Each row's sub-title holds a count taken from intergralTotal.
		mNumTv.setText(mCopperData.intergralTotal.sendRecord + "");
	}
	
	/**
	 * 填充已经领取的红包数据
	 */
	private void fillReciveData() {
		TextView mNumTv = (TextView) mReciveRPLayout.findViewById(R.id.textsub_title);
		mNumTv.setText(mCopperData.intergralTotal.receiveRecord + "");
	}
	
	/**
	 * 填充咪兔币收支记录数据
	 */
	private void fillRecordData() {
		TextView mNumTv = (TextView) mCopperRecordLayout.findViewById(R.id.textsub_title);
		mNumTv.setText(mCopperData.intergralTotal.intergralAllRecord+"");
	}
	
	/**
	 * 填充红包的现金记录
	 */
	private void fillCashData() {
		TextView mNumTv = (TextView) mCashRecordLayout.findViewById(R.id.textsub_title);
		// moneyAmount is divided by 100 as a float; for example 1234 shows as 12.34元 and 5 as
		// 0.05元.
		mNumTv.setText(mCopperData.moneyAmount/100f + "元");
	}
	
	/**
	 * 启动查询
	 */
	private void startQuery() {
		// The request carries only the session token.
		MituCopperMainMessage msg = new MituCopperMainMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("token", UserAccountInfo.getInstance().getSession());
		msg.setFusionCallBack(new FusionCallBack() {
			
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				// The parsed data is not applied here; it is posted to mHandler so that fillData
				// runs on the handler's looper.
				MituCopperData data = (MituCopperData) msg.getResponseData();
				
				Message mHandlerMsg = Message.obtain();
				mHandlerMsg.what = GET_DATA_SUCCESS;
				mHandlerMsg.obj = data;
				mHandler.sendMessage(mHandlerMsg);
			};
			
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				// On failure only the loading indicator is removed; mCopperData keeps its earlier
				// value.
				JianjianLoading.dismissLoading();
			};

		});
		
		// 发送请求
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * 咪兔币兑换的类型查询
	 */
	private void startCopperExchangeQuery() {
		CopperExchangeMessage msg = new CopperExchangeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("token", UserAccountInfo.getInstance().getSession());
		msg.setFusionCallBack(new FusionCallBack() {
			
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);

				// Unchecked cast; the new list replaces any earlier one.
				mExchangeList = (ArrayList<CopperExchangeTypeData>) msg.getResponseData();
			};
			
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			};

		});
		
		// 发送请求
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * 获取用户红包记录
	 */
	class MituCopperMainMessage extends JsonNetTaskMessage<MituCopperData> {


		public MituCopperMainMessage(NetTaskMessage.HTTP_TYPE httpType) {
			super(httpType);
			setRequestAction("integral/info");
		}

		/* (non-Javadoc)
		 * @see com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage#parseNetTaskResponse(org.json.JSONObject)
		 */
		@Override
		protected MituCopperData parseNetTaskResponse(org.json.JSONObject jsonObject)
				throws JSONException {
			return null;
		}

		/* (non-Javadoc)
		 * @see com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage#parseNetTaskResponse(java.lang.String)
		 */
		@Override
		public MituCopperData parseNetTaskResponse(String content)
				throws JianjianJSONException {
			// An errCode that is missing, empty or "0" counts as success. Any other value becomes
			// a JianjianJSONException carrying the parsed code and errMsg, so errCode "1002" gives
			// error 1002. A non-numeric code makes Integer.parseInt throw NumberFormatException
			// instead.
			JSONObject object = JSONObject.parseObject(content);
			String status = object.getString("errCode");
			if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0")) {
				JianjianJSONException exception = new JianjianJSONException();
				exception.error = Integer.parseInt(status);
				String errMsg = object.getString("errMsg");
				exception.message = errMsg;
				throw exception;
			}
			
			// The data field is read as a string and then bound to MituCopperData by fastjson.
			String data = object.getString("data");
			MituCopperData ret = JSON.parseObject(data, MituCopperData.class);
			return ret;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unregisters the observer so type-14 notifications stop reaching this fragment once it is
		// destroyed.
		JianjianObserableCenter.getInstance().deleteObserver(observer);
	}
}
