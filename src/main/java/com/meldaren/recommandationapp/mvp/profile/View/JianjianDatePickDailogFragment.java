/*
 * Small dialog fragment with a date picker and a confirm button. The picker starts at the first of
 * February 1990, and each change is copied into mYear, mMonth and mDay. On confirm, those values
 * go to the callback set through setmCallBack, with the month converted to 1-based, and the dialog
 * closes. The picker's day column is hidden when its internal view tree matches the expected
 * nesting.
 */
package com.meldaren.recommandationapp.mvp.profile.View;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.util.Utils;

public class JianjianDatePickDailogFragment extends DialogFragment {
	
	private DatePicker mDataPick;
	
	private TextView mButton;
	
	private Context mContext;
	
	/**
	 * These defaults match the picker's initial date, so confirming without touching the picker
	 * still reports that date.
	 */
	private int mYear = 1990;
	
	/**
	 * Zero-based like DatePicker months, so 1 is February and the callback receives 2.
	 */
	private int mMonth = 1;
	
	private int mDay = 1;
	
	private DataPickInterface mCallBack;
	/**
	 * The style is set in the constructor so it is in place before the dialog is built.
	 */
	public JianjianDatePickDailogFragment(){
		super();
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext comes from onCreate, which runs before onCreateView, so it is already set here.
		// The window is fixed at 275 by 245 dip.
		Window win = getDialog().getWindow();
		win.getDecorView().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = Utils.dip2px(275);
		lp.height = Utils.dip2px(245);
		win.setAttributes(lp);
		View view = View.inflate(mContext, R.layout.datapick_layout, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDataPick = (DatePicker) view.findViewById(R.id.datePicker);
		// Month 1 is zero-based here, so the picker opens on 1 February 1990.
		mDataPick.init(1990,1,1 , new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			}
		});
		
		mButton = (TextView) view.findViewById(R.id.on_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds 1 to convert to a 1-based month, so an untouched picker reports (1990, 2,
				// 1). A callback must be set before the button is tapped.
				mCallBack.onDateSelected(mYear,(mMonth+1),mDay);
				JianjianDatePickDailogFragment.this.dismissAllowingStateLoss();
			}
		});
		
		// Walks two ViewGroup levels down and hides the third child. Any cast or null error from a
		// different internal layout is swallowed, leaving the day column visible.
		try{
			//找到天数控件 隐藏
			ViewGroup g1 = (ViewGroup) mDataPick.getChildAt(0);
			ViewGroup g2 = (ViewGroup) g1.getChildAt(0);
			
			g2.getChildAt(2).setVisibility(View.GONE);
		}catch(Exception e){
		}
		
	}

	public void setmCallBack(DataPickInterface mCallBack) {
		this.mCallBack = mCallBack;
	}

	public interface DataPickInterface{
		public void onDateSelected(int y ,int m, int d);
	}
	
}
