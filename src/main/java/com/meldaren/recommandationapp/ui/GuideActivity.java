/*
 * Shows a three-page swipeable intro with a dot indicator, and offers login, registration, WeChat
 * login or, on the last page, a button into the main screen. onCreate inflates the pages in
 * fillData and binds them through ImagePagerAdapter. It then shows or hides the login entries
 * depending on whether a session id is stored. Leaving for the main screen always goes through
 * gotoMitu, either from the last-page button or from the login-success broadcast, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.meldaren.recommandationapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;

/**
 * 启动引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener
{
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * One dot per guide page, at the same index as in guideViewList; onPageSelected relies on the
	 * two lists having equal length.
	 */
	private ArrayList<ImageView> dotViewlist;
	private ArrayList<View> guideViewList;

	private View mWxLoginView;
	private TextView mBtnLogin;
	private TextView mBtnRegister;

	private ProgressDialog mUploadDialog;
	private View mBottomLayout;
	protected WxFriendShare wxFriendShare;
	
	private View gotoMitu;

	/**
	 * Stored alongside the shown flag in onCreate, as the guide version that was displayed.
	 */
	public static int GUIDE_ACTIVITY_VERSION = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		setContentView(R.layout.layout_guide);
		wxFriendShare = new WxFriendShare(this, null, getIntent());
		// Registered once here and removed in onDestroy, so it also hears a login finished on the
		// login screen above this one.
		IntentFilter filter=new IntentFilter("com.bralenex.login.success");
		registerReceiver(newMessageReceiver,filter);
		
		mBottomLayout = findViewById(R.id.ll_bottom);
		mBtnRegister = (TextView)findViewById(R.id.btn_register);
		mBtnRegister.setOnClickListener(this);
		mBtnLogin = (TextView)findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(this);
		
		mWxLoginView = findViewById(R.id.rl_wx_login);
		mWxLoginView.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.guide_view_page);
		dotLayout = (LinearLayout) findViewById(R.id.viewpage_dot);
		
		gotoMitu = findViewById(R.id.btn_goto_mitu);
		gotoMitu.setOnClickListener(this);

		MiStatInterface.recordPageStart(this, "引导图");

		// A non-empty session id counts as logged in. The login row, the WeChat entry and the
		// go-to button then start hidden, though the button still appears on the last page.
		String token = AppPrefs.getInstance(this).getSessionId();
		if(!TextUtils.isEmpty(token))
		{
			//已登录，隐藏登录入口
			gotoMitu.setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_login).setVisibility(View.GONE);
			mWxLoginView.setVisibility(View.GONE);
		}else
		{
			//未登录，显示登录入口
			findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
			mWxLoginView.setVisibility(View.VISIBLE);
		}
	

		fillData();
		ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();

		// Written every time the guide opens; commit writes synchronously, so the flags are saved
		// before onCreate goes on.
		AppPrefs.getGlobalInstance().edit().putBoolean("GuideActivityHaveShow", true).commit();
		AppPrefs.getGlobalInstance().edit().putInt("GuideActivityHaveShowVersion", GUIDE_ACTIVITY_VERSION).commit();
	}

	private void fillData() 
	{
		guideViewList = new ArrayList<View>();
		dotViewlist = new ArrayList<ImageView>();
		
		View guidePage1;
		View guidePage2;
		View guidePage3;

		guidePage1 = View.inflate(this, R.layout.layout_guide_page1, null);
		guidePage2 = View.inflate(this, R.layout.layout_guide_page2, null);
		guidePage3 = View.inflate(this, R.layout.layout_guide_page3, null);

		guideViewList.add(guidePage1);
		guideViewList.add(guidePage2);
		guideViewList.add(guidePage3);

		for (int i = 0; i < guideViewList.size(); i++) 
		{
			ImageView image = new ImageView(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// 9 dp of horizontal margin on each side, so neighbouring dots sit 18 dp apart.
			layoutParams.setMargins(Utils.dip2px(9.0F), 0, Utils.dip2px(9.0F), 0);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			image.setLayoutParams(layoutParams);
			image.setImageResource(R.drawable.dot_ffdedf);
			dotViewlist.add(image);
			dotLayout.addView(image);
		}
		
		// ViewPager does not report its first page through onPageSelected, so dot 0 gets its
		// numbered image by hand.
		dotViewlist.get(0).setImageResource(mDotNumberDrawable[0]);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			@Override
			public void onPageScrollStateChanged(int state) 
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
			}

			@Override
			public void onPageSelected(int position) 
			{
				// For example, selecting page 1 gives dot 1 the guide_dot2 image and gives dots 0
				// and 2 the plain dot. mDotNumberDrawable needs an entry for every page index.
				for (int i = 0; i < dotViewlist.size(); i++) 
				{
					if (i == position) 
					{
						dotViewlist.get(i).setImageResource(mDotNumberDrawable[i]);
					} 
					else 
					{
						dotViewlist.get(i).setImageResource(R.drawable.dot_ffdedf);
					}
				}	

				// On the last page (index 2 of 3) the dots are hidden and the go-to button is
				// shown. Swiping back reverses both, whatever the login state.
				if (position == dotViewlist.size() - 1) 
				{
					dotLayout.setVisibility(View.GONE);
				} 
				else 
				{
					dotLayout.setVisibility(View.VISIBLE);
				}
				
				
				UserAccountInfo.getInstance().getSession();
				if (position == dotViewlist.size() - 1) 
				{
					//到底了
					gotoMitu.setVisibility(View.VISIBLE);
				}else
				{
					gotoMitu.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
			case R.id.btn_login:
				MiStatInterface.recordCountEvent("引导图","点击登录");
				login();
				break;
				
			case R.id.rl_wx_login:
				//微信登陆
				JianjianLoading.showLoading(this, "正在登录，请稍候^_^");
				JianjianLoading.setIsCanBack(false);
				wxLogin();
				MiStatInterface.recordCountEvent("引导图","点击微信登录");
				break;
				
			case R.id.btn_register:
				register();
				MiStatInterface.recordCountEvent("引导图","点击注册");
				break;
				
			case R.id.btn_goto_mitu:
				gotoMitu();
				MiStatInterface.recordCountEvent("引导图","点击退出登录(确认)");
				break;
			default:break;		
		}
	}
	
	private void wxLogin()
	{
		wxFriendShare.wechatRegister();
	}
	
	/**
	 * Tags the intent with FROM set to the guide page name, then finishes the guide so that Back
	 * from the main screen does not return here.
	 */
	private void gotoMitu()
	{
		Intent intent = new Intent();
		intent.putExtra("FROM", "引导图");
		intent.setClass(this,MainFragmentsActivity.class );
		startActivity(intent);
		finish();
	}

	/**
	 * Any "com.bralenex.login.success" broadcast closes the loading and goes on to the main screen
	 * as gotoMitu() does. Dismiss failures are ignored so the guide always moves on.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
				JianjianLoading.dismissLoading();
			}catch (Exception e)
			{
			}
			
			gotoMitu();
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes a loading left open by the WeChat login step when the guide returns to the front.
		// Errors from dismissing are ignored.
		try
		{
			JianjianLoading.dismissLoading();
		}catch (Exception e)
		{
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Opens LoginActivity with isLogin false and source 1; login() opens the same screen with
	 * isLogin true. Neither finishes the guide, so it is the broadcast receiver that moves on
	 * after success.
	 */
	private void register() 
	{
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("isLogin", false);
		intent.putExtra("source", 1);
		startActivity(intent);
	}

	private void login()
	{
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("isLogin", true);
		intent.putExtra("FROM", "引导图");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(newMessageReceiver);
		
		MiStatInterface.recordPageEnd();
		super.onDestroy();
	}

	/**
	 * Serves the views prebuilt in fillData. instantiateItem attaches the stored view and returns
	 * it as the page key, so isViewFromObject is an identity check. destroyItem only detaches the
	 * view, which stays in the list for reuse.
	 */
	class ImagePagerAdapter extends PagerAdapter 
	{
		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			container.addView(guideViewList.get(position));
			return guideViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			container.removeView(guideViewList.get(position));
		}

		@Override
		public int getCount() 
		{
			return guideViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}
	}
	
	
	
	/**
	 * Numbered images for the selected dot, indexed by page. The last entry is the plain dot,
	 * since the dots are hidden on the last page anyway.
	 */
	private int[] mDotNumberDrawable = new int[] { R.drawable.guide_dot1, R.drawable.guide_dot2, R.drawable.dot_ffdedf };
}
