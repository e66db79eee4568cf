/*
 * Lets the user pick a gender, saves it to the server, then records it locally and closes the host
 * activity. Taps on the two items call updateGender with 1 for male or 0 for female. updateGender
 * sends a SaveGenderMessage through FusionBus. Only when the request finishes does it write the
 * choice to AppPrefs and UserAccountInfo and finish the activity, so a failure leaves the screen
 * open and stores nothing.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.BaseActivity;

import org.json.JSONException;

public class GenderSelectFragment extends BaseFragment implements View.OnClickListener
{
	
	/**
	 * Preference keys for a flag that a gender was chosen and for the chosen value. Both are
	 * written together after a successful save.
	 */
	public static final String GENDER_HAVE_BEEN_SELECTED = "HAVE_SELECTED_GENDER";
	public static final String GENDER_SELECTED_VALUE = "SELECTED_GENDER_VALUE";
	private View mFamaleItem;
	private View mMaleItem;
	private BaseActivity	mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		return View.inflate(mContext, R.layout.gender_select_fragment_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		mFamaleItem = view.findViewById(R.id.famale_item);
		mMaleItem = view.findViewById(R.id.male_item);
		mFamaleItem.setOnClickListener(this);
		mMaleItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.male_item:
		{
			updateGender(mContext, 1);
		}
			break;
		case R.id.famale_item:
		{
			updateGender(mContext, 0);
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static, and takes any Activity. After a successful save, a null activity means nothing is
	 * finished.
	 */
	public static void updateGender(final Activity mContext ,final int sex) 
	{
		SaveGenderMessage msg = new SaveGenderMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam(SaveGenderMessage.QUERY_SEX, sex);
		msg.setFusionCallBack(new FusionCallBack() 
		{
			
			@Override
			public void onFinish(FusionMessage msg) 
			{				
				super.onFinish(msg);
				// The two preferences are written by two separate commits, flag first, then value.
				AppPrefs.getGlobalInstance().edit().putBoolean(GENDER_HAVE_BEEN_SELECTED, true).commit();
                AppPrefs.getGlobalInstance().edit().putInt(GENDER_SELECTED_VALUE, sex).commit();
                UserAccountInfo.getInstance().setGender(sex);
                if(null != mContext) 
                {
                	mContext.finish();
                }
			}
			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * Request to "account/sex" that carries the session token; the caller adds the sex parameter.
	 */
	static class SaveGenderMessage extends JsonNetTaskMessage
	{
		final static String QUERY_SEX = "sex";
		public SaveGenderMessage(NetTaskMessage.HTTP_TYPE httpType) 
		{
			super(httpType);
			setRequestAction("account/sex");
			setParam("token", UserAccountInfo.getInstance().getSession());
		}

		@Override
		protected Object parseNetTaskResponse(org.json.JSONObject jsonObject)
				throws JSONException {
			return null;
		}
		
		/**
		 * Success returns null. An errCode that is present and not "0" becomes a
		 * JianjianJSONException carrying that code and errMsg. Example: "0" or an absent errCode
		 * passes, while "12" throws with error 12. A non-numeric errCode makes Integer.parseInt
		 * throw NumberFormatException instead.
		 */
		@Override
		public Object parseNetTaskResponse(String content)
				throws JianjianJSONException 
		{
			JSONObject object = JSONObject.parseObject(content);
			String status = object.getString("errCode");
			if (!TextUtils.isEmpty(status)&& !TextUtils.equals(status, "0")) 
			{
				JianjianJSONException exception = new JianjianJSONException();
				exception.error = Integer.parseInt(status);
				String errMsg = object.getString("errMsg");
				exception.message = errMsg;
				throw exception;
			}

			return null;
		}
	}
	
}
