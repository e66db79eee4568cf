/*
 * Shows a dialog where a logged-in user picks an amount from server-provided reward levels and
 * sends it for one recommendation. onCreate reads the recommendation from the arguments.
 * onViewCreated either fills the views from a level list already held or starts a query; the
 * query's callback passes the list through mHandler, which then calls fillData. The three reward
 * slots show levels 0–2, or levels 3–5 while the mode toggle is selected, and mSelectPos indexes
 * the slot rather than the level. Confirming sends the chosen level's amount through sendReward,
 * whose success callback notifies observers under code 14.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.RewardLevelData;
import com.meldaren.recommandationapp.service.redpackage.CopperRewardItemMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class RewardChooseFragment extends DialogFragment implements View.OnClickListener
{

	/**
	 * Message.what value that carries the fetched level list from the network callback to
	 * mHandler.
	 */
	private static final int GET_DATA_SUCCESS = 10001;
	private SimpleDraweeView mUserIconIv;
	private TextView mUserNameTv;
	private TextView mMyCopperNum;
	private View mRewardButton;
	/**
	 * The same three slots serve both pages: slot i shows level i, or level i+3 while the toggle
	 * is selected.
	 */
	private TextView mRewardView[] = new TextView[3];
	private TextView mRewardModeView;
	private BaseActivity mContext;
	private ArrayList<RewardLevelData> rewardLevelDatas;
	/**
	 * Balance that each level amount is compared against; it starts at 10 and is replaced by the
	 * value the level query returns.
	 */
	private int mTotalCopper = 10;
	/**
	 * Selected slot (0–2), or -1 for none; onClick adds 3 while the toggle is selected, so slot 1
	 * on the second page means level 4.
	 */
	private int mSelectPos = -1;
	private String mRandomStr[] = {"觉得不错？打个赏吧", "研究表明，有品位的人爱打赏", "打赏是传统美德"};
	private Recommendation mFeedItem;
	private int mPosition = -1;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
		// Assumes the host is a BaseActivity; any other host throws ClassCastException here.
		mContext = (BaseActivity) getActivity();
		Bundle bundle = getArguments();
		// sendReward later reads the entity id and content id from this object.
		mFeedItem = (Recommendation) bundle.getSerializable("recommendation");
		mPosition = bundle.getInt("position", -1);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Window win = getDialog().getWindow();
		// Styles the dialog window itself: a rounded white background, a width of 327dp converted
		// to pixels, and a height that wraps the content.
		win.getDecorView().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = Utils.dip2px(327);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		return View.inflate(mContext, R.layout.reward_choose_fragment_layout, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mUserIconIv = (SimpleDraweeView) view.findViewById(R.id.user_icon);
		mUserNameTv = (TextView) view.findViewById(R.id.user_name);
		mMyCopperNum = (TextView) view.findViewById(R.id.my_total_copper);
		mRewardButton = view.findViewById(R.id.share_button);
		mRewardView[0] = (TextView) view.findViewById(R.id.reward_item0);
		mRewardView[1] = (TextView) view.findViewById(R.id.reward_item1);
		mRewardView[2] = (TextView) view.findViewById(R.id.reward_item2);
		mRewardModeView = (TextView) view.findViewById(R.id.change_reward);
		if (mFeedItem == null)
		{
			dismissAllowingStateLoss();
		}
		// The list is only set by mHandler, so a new instance always queries, while a retained
		// instance whose view is recreated reuses its list.
		if (rewardLevelDatas == null || rewardLevelDatas.size() == 0)
		{
			//启动联网请求获取打赏信息列表
			startRewardListQuery();
		}
		else
		{
			fillData();
		}
		mRewardModeView.setOnClickListener(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Checked on every start, so a user who logs out while the dialog is kept is sent to login
		// and the dialog closes.
		if (!UserAccountInfo.isLogin())
		{
			Utils.startLoginActivity(mContext);
			dismissAllowingStateLoss();
		}
	}

	private void fillData()
	{
		// Sorts by RewardLevelData's natural order, so indices 0–2 and 3–5 form the two pages.
		Collections.sort(rewardLevelDatas);
		//填充数据
		mUserNameTv.setText(mRandomStr[(int) (System.currentTimeMillis()%3)]);
		fillRewardItem(false);
		mMyCopperNum.setText("我的咪兔币：" + mTotalCopper);
		// The confirm button gets its listener only here, so it does nothing until the level list
		// has arrived.
		mRewardButton.setOnClickListener(this);
	}

	/**
	 * Renders one page of levels into the slots. A level above the balance disables and greys its
	 * slot. A missing level, from a list of fewer than six, throws IndexOutOfBoundsException,
	 * which is caught to hide the slot. With a balance of 10 and amounts 1, 5, 20: slots 0 and 1
	 * are enabled and slot 2 is disabled.
	 */
	private void fillRewardItem(boolean isRice){
		if (!isRice) {
			for (int i = 0; i<3; ++i){
				try {
					mRewardView[i].setText("" + rewardLevelDatas.get(i).integralAmount);
					mRewardView[i].setVisibility(View.VISIBLE);
					if (rewardLevelDatas.get(i).integralAmount > mTotalCopper) {
						mRewardView[i].setEnabled(false);
						mRewardView[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.mitu_copper_unclick), null);
						mRewardView[i].setTextColor(mContext.getResources().getColorStateList(R.color.colorc7c7c7));
					} else {
						mRewardView[i].setEnabled(true);
						mRewardView[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.mitu_copper), null);
						mRewardView[i].setTextColor(mContext.getResources().getColorStateList(R.color.colorf57c5f));
					}
				} catch (Exception e) {
					mRewardView[i].setVisibility(View.GONE);
				}
				mRewardView[i].setOnClickListener(this);
			}
		} else {
			for (int i = 0; i < 3; ++i) {
				try {
					mRewardView[i].setText("" + rewardLevelDatas.get(i+3).integralAmount);
					if (rewardLevelDatas.get(i+3).integralAmount > mTotalCopper) {
						mRewardView[i].setEnabled(false);
						// Drops a selection that rests on a slot that just became unaffordable, so
						// confirm cannot send that level.
						if (mSelectPos == i)
							mSelectPos = -1;
						mRewardView[i].setSelected(false);
						mRewardView[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.mitu_copper_unclick), null);
						mRewardView[i].setTextColor(mContext.getResources().getColorStateList(R.color.colorc7c7c7));
					} else {
						mRewardView[i].setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.mitu_copper), null);
						mRewardView[i].setTextColor(mContext.getResources().getColorStateList(R.color.colorf57c5f));
					}
				} catch (Exception e) {
					mRewardView[i].setVisibility(View.GONE);
					// Same clearing when this page has no level for the slot.
					if (mSelectPos == i)
						mSelectPos = -1;
					mRewardView[i].setSelected(false);
				}
				mRewardView[i].setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.share_button:
			if (mSelectPos != -1) {
				int itemPos = mSelectPos;
				// A selected toggle means the second page is on screen, so the slot maps three
				// levels further on.
				if (mRewardModeView.isSelected()){
					itemPos += 3;
				}
				sendReward(mFeedItem,rewardLevelDatas.get(itemPos).integralAmount);
				// Dismisses right after queuing the request; the result arrives later through the
				// callback in sendReward.
				dismissAllowingStateLoss();
			} else {
				Toast.makeText(mContext, "请选择打赏金额", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.reward_item0:
			// Tapping a disabled slot keeps the previous selection; the loop then repaints all
			// slots so only mSelectPos looks selected.
			if (mRewardView[0].isEnabled())
				mSelectPos = 0;
			int size = mRewardView.length;
			for (int i = 0; i<size; ++i){
				mRewardView[i].setSelected(i == mSelectPos);
			}
			break;
		case R.id.reward_item1:
			if (mRewardView[1].isEnabled())
				mSelectPos = 1;
			size = mRewardView.length;
			for (int i = 0; i<size; ++i){
				mRewardView[i].setSelected(i == mSelectPos);
			}
			break;
		case R.id.reward_item2:
			if (mRewardView[2].isEnabled())
				mSelectPos = 2;
			size = mRewardView.length;
			for (int i = 0; i<size; ++i){
				mRewardView[i].setSelected(i == mSelectPos);
			}
			break;
		case R.id.change_reward:
			// Flips the page. fillRewardItem clears the selection if the same slot is unaffordable
			// or empty on the new page, and the label then names the other page.
			mRewardModeView.setSelected(!mRewardModeView.isSelected());
			fillRewardItem(mRewardModeView.isSelected());
			if (mRewardModeView.isSelected())
				mRewardModeView.setText("平民通道");
			else
				mRewardModeView.setText("土豪通道");
			break;
		}
	}
	
	/**
	 * Sends a GET to integral/reward with entity id, content id, amount and session token through
	 * FusionBus. Failures are ignored.
	 */
	public void sendReward(Recommendation mRecomId, int rewardCopperNum){

		SendRewardMessage msg = new SendRewardMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("entityId", mRecomId.getEntityId()+"");
		msg.setParam("recommendId", mRecomId.getContentId()+"");
		msg.setParam("integralAmount", rewardCopperNum+"");
		msg.setParam("token", UserAccountInfo.getInstance().getSession());
		msg.setFusionCallBack(new FusionCallBack(){
			@Override
			public void onFinish(FusionMessage msg){
				super.onFinish(msg);
				Toast.makeText(mContext, "感谢土豪！打赏让世界更美好", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("content", mRecomId.getContentId());
				intent.putExtra("integral/reward",true);
				// Observers of code 14 receive the content id and a true flag under the key
				// integral/reward.
				JianjianObserableCenter.getInstance().setChanged(14);
				JianjianObserableCenter.getInstance().notifyObservers(14, intent);
			}
			@Override
			public void onFailed(FusionMessage msg){
				super.onFailed(msg);

			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * Runs fillData on the Looper of the thread that built the fragment, not on the network
	 * callback's thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case GET_DATA_SUCCESS:
				rewardLevelDatas = (ArrayList<RewardLevelData>) msg.obj;
				fillData();
				break;
			}
		}
	};
	/*查询打赏列表数据*/
	private void startRewardListQuery(){
		CopperRewardItemMessage msg = new CopperRewardItemMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		msg.setParam("token", UserAccountInfo.getInstance().getSession());
		msg.setFusionCallBack(new FusionCallBack(){
			@Override
			public void onFinish(FusionMessage msg){
				super.onFinish(msg);
				ArrayList<RewardLevelData> temp = (ArrayList<RewardLevelData>)msg.getResponseData();
				// The balance is stored before the message is posted, so fillData already compares
				// the amounts against the new value.
				mTotalCopper = ((CopperRewardItemMessage)msg).getmTotalCopper();
				Message handleMsg = Message.obtain();
				handleMsg.what = GET_DATA_SUCCESS;
				handleMsg.obj = temp;
				mHandler.sendMessage(handleMsg);
			}
			@Override
			public void onFailed(FusionMessage msg){
				super.onFailed(msg);

			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}
	
	/**
	 * Request for integral/reward whose parser returns no data and only checks errCode.
	 */
	class SendRewardMessage extends JsonNetTaskMessage
	{

		public SendRewardMessage(NetTaskMessage.HTTP_TYPE httpType)
		{
			super(httpType);
			setRequestAction("integral/reward");
			setParam("token", UserAccountInfo.getInstance().getSession());
		}

		@Override
		public Object parseNetTaskResponse(String content) throws JianjianJSONException
		{
			JSONObject object = JSONObject.parseObject(content);
			String status = object.getString("errCode");
			// A missing or "0" errCode counts as success. Any other value becomes a
			// JianjianJSONException carrying that code and errMsg, e.g. "3" gives error 3. A
			// non-numeric code throws NumberFormatException from parseInt instead.
			if (!TextUtils.isEmpty(status) && !TextUtils.equals(status, "0"))
			{
				JianjianJSONException exception = new JianjianJSONException();
				exception.error = Integer.parseInt(status);
				String errMsg = object.getString("errMsg");
				exception.message = errMsg;
				throw exception;
			}
			return null;
		}

		@Override
		protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException
		{
			return null;
		}
	}
}
