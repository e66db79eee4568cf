/*
 * A bottom-bar tab that inflates home_bottom_tab_item and shows a name, an icon swapped between
 * two drawables on selection, and a red-dot badge. Call initTab before setSeleted, because
 * selection chooses between the icon ids that initTab stores. addObserver registers one lazily
 * created observer with the shared observable center. That observer's callback passes matching
 * notifications to observerUpdate, which shows or hides the badge from the Intent extras.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;

import java.util.Observable;

public class HomePageTab extends RelativeLayout {

	private Context mContext;
	private int mDefaultResId;
	private int mSelectedResId;
	private ImageView mIvLine;
	private boolean mIsSelected = false;
	private TextView mTvName;
	private ImageView mIvRedDot;
	private JianjianObserver observer;
	private boolean shouldShow = true;

	public HomePageTab(Context context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_bottom_tab_item, this);
		initUI();
	}

	public HomePageTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_bottom_tab_item, this);
		initUI();
	}

	public HomePageTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_bottom_tab_item, this);
		initUI();
	}

	private void initUI() {
		mTvName = (TextView) findViewById(R.id.tv_home);
		mIvLine = (ImageView) findViewById(R.id.iv_interest);
		mIvRedDot = (ImageView) findViewById(R.id.iv_red_dot_interest);
	}

	public void initTab(int nameResId, int defaultResId,
			int selectResId) {
		this.mDefaultResId = defaultResId;
		this.mSelectedResId = selectResId;
		mIvLine.setImageResource(defaultResId);
		mTvName.setText(mContext.getString(nameResId));
	}

	/**
	 * Nothing happens when the state is unchanged. mIsSelected starts false, so setSeleted(false)
	 * on a new tab leaves the text color from the layout untouched.
	 */
	public void setSeleted(boolean isSelected) {
		if (mIsSelected != isSelected) {
			mIsSelected = isSelected;
			int textColor = isSelected ? R.color.header_background
					: R.color.color787878;
			mTvName.setTextColor(getResources().getColor(textColor));
			mIvLine.setImageResource(isSelected ? mSelectedResId : mDefaultResId);
		}
	}

	public void setRedDotVisible(boolean isVisible) {
		mIvRedDot.setVisibility(isVisible ? VISIBLE : GONE);
	}

	public void observerUpdate(int obType, Intent intent) {
		switch (obType) {

		// Type 4 shows the dot when new messages plus new friends is above 0. Missing extras count
		// as 0.
		case 4: {
			int messageCount = intent.getIntExtra("new_message", 0);
			int friendCount = intent.getIntExtra("new_friend_count", 0);
			if (messageCount + friendCount > 0) {
				setRedDotVisible(true);
			} else {
				setRedDotVisible(false);
			}
			break;
		}
		// Type 12 shows the dot only if the tab is not selected when the notification arrives.
		// Otherwise it hides the dot.
		case 12:{
			boolean isNew = intent.getBooleanExtra("intent_data", false);
			if(isNew && !mIsSelected){
				setRedDotVisible(true);
			}else{
				setRedDotVisible(false);
			}
		}

		default:
			break;
		}
	}

	/**
	 * 添加observer到对应的observableCenter中
	 * 
	 */
	public void addObserver(int observableType) {

		// The observer is created once and reused. Calling addObserver with several types
		// registers the same object with the center under each type.
		if (observer == null) {
			observer = new JianjianObserver(observableType) {

				@Override
				public void update(Observable ob, Object obj) {
					// observerUpdate runs only when the notifier's type is in observerTypeList.
					// The casts assume every notifier is a JianjianObservable and every payload is
					// an Intent.
					for (int i = 0; i < observer.observerTypeList.size(); i++) {
						if (observer.observerTypeList.get(i).intValue() == ((JianjianObservable) ob)
								.getObservableType()) {
							observerUpdate(
									((JianjianObservable) ob).getObservableType(),
									(Intent) obj);
						}
					}

				}
			};
		}
		JianjianObserableCenter.getInstance().addObserver(observer, observableType);
	}

	
}
