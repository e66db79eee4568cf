/*
 * Shows every tag category passed in the arguments as a titled block of tag chips, and wraps the
 * chips into rows that fit the screen width. onViewCreated works out the usable width, asks
 * createClassifyView for one block per category, and puts a thin divider between blocks.
 * createClassifyView fills rows greedily: addItemToViewGroup accepts a chip into the current row
 * only if its measured width plus margins still fits. Otherwise the full row is committed and the
 * chip starts a new one. Widths are estimated from text and padding rather than from layout, so
 * rows are fixed before anything is drawn. Tapping a chip opens CommenActivity for that category.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.model.ChannelClassifydata;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class ChannelListFragment extends BaseFragment 
{
	private BaseActivity	mContext;
	/**
	 * Categories read from the "intent_data" argument. They stay null when the fragment has no
	 * arguments, and onViewCreated needs them to be set.
	 */
	private ArrayList<ChannelClassifydata> mMoreCataList;
	private LinearLayout mWholeChannelLayout;
	/**
	 * Margin in pixels on every side of each chip, and on the left and right of each divider.
	 */
	private int itemMargin = Utils.dip2px(7.0F);
	/**
	 * Display width minus the container's left and right padding. Each row of chips must fit
	 * within this limit.
	 */
	private int mAviableWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = (BaseActivity) getActivity();
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			mMoreCataList = (ArrayList<ChannelClassifydata>) bundle.getSerializable("intent_data");
		}
		// Paints the host activity's whole window white, not just this fragment's view.
		mContext.getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(R.color.BG_WHITE));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{		
		View view = View.inflate(mContext, R.layout.whole_channel_fragment_layout, null);
		return view;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		mWholeChannelLayout = (LinearLayout) view.findViewById(R.id.whole_channel_layout);
        WindowManager wm = mContext.getWindowManager();   
		// Display.getWidth is deprecated, hence the suppression. It gives the full display width
		// in pixels.
		int width = wm.getDefaultDisplay().getWidth();
		mAviableWidth = width - mWholeChannelLayout.getPaddingLeft() -mWholeChannelLayout.getPaddingRight();
		Log.d("testisAdd", " mAviableWidth:"+mAviableWidth);
		// One params object is shared by every divider: full width, one pixel tall, and inset on
		// both sides by the chip margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.setMargins(itemMargin, 0, itemMargin, 0);  
		final int size = mMoreCataList.size();
		for(int i = 0; i < size; i++)
		{
			View classifyView = createClassifyView(mMoreCataList.get(i));
			// Categories with no tags produce no view and are skipped.
			if(classifyView == null)
			{
				continue;
			}
			mWholeChannelLayout.addView(classifyView);
			// No divider is added after the last category.
			if(i != (size -1))
			{
				View lineView = new View(mContext);
				lineView.setBackgroundColor(mContext.getResources().getColor(R.color.vote_add_background));
				lineView.setLayoutParams(params);
				mWholeChannelLayout.addView(lineView);
			}
		}
	}
	
	@Override
	protected String getHeaderTitle() 
	{
		return "全部分类";
	}
	
	private View createClassifyView(ChannelClassifydata classifydata)
	{
		View classifyView = null;
		// A category needs a non-empty tag list to get a block; otherwise null is returned.
		if(classifydata == null || classifydata.tagList == null || classifydata.tagList.size() == 0)
		{
			return classifyView;
		}
		
		classifyView = View.inflate(mContext, R.layout.tag_classify_layout, null);
		TextView tv = (TextView) classifyView.findViewById(R.id.classify_title);
		tv.setText("- " + classifydata.firstTagName + " -");
		LinearLayout classifyItemContainer = (LinearLayout) classifyView.findViewById(R.id.classify_layout);
		
		LinearLayout tempLin = null;
		
		// Sum of the measured widths, margins included, of the chips already in tempLin. A value
		// of 0 marks an empty row.
		int curTempLinWidth = 0;
		final int size = classifydata.tagList.size();
		for(int i = 0; i < size; i++)
		{
			if(tempLin == null)
			{
				tempLin = createOneLineView();				
			}
			
			TextView tempTv = createChannelTextView(classifydata.tagList.get(i));
			boolean isAdd = addItemToViewGroup(tempLin,curTempLinWidth,tempTv);
			Log.d("testisAdd", " isAdd:"+isAdd+ "   "+classifydata.tagList.get(i).name+"   ");
			Log.d("testisAdd", " curTempLinWidth:"+curTempLinWidth+ "   "+getTextViewWidthWithMargin(tempTv));
			
			// The chip did not fit, so the current row is committed and a new one started with the
			// chip in it. An empty row always accepts the chip, so the running width restarts at
			// that chip's width.
			if(!isAdd)
			{
				classifyItemContainer.addView(tempLin);
				tempLin = createOneLineView();				
				curTempLinWidth = 0;
				addItemToViewGroup(tempLin,curTempLinWidth,tempTv);
				curTempLinWidth = getTextViewWidthWithMargin(tempTv);				
			}else
			{
				curTempLinWidth += getTextViewWidthWithMargin(tempTv);			
			}
			
			// The last row is committed here, whether it was opened by the last chip or by an
			// earlier one.
			if(i == (size -1))
			{
				classifyItemContainer.addView(tempLin);
			}
		}
		
		return  classifyView;
	}
	
	/**
	 * Rows wrap their content, so each row is only as wide as its chips.
	 */
	private LinearLayout createOneLineView()
	{
		LinearLayout lin = new LinearLayout(mContext);
		lin.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		lin.setLayoutParams(params);
		return lin;
	}
	
	/**
	 * Returns whether tv was added to lin, given the linWidth already used. Example with
	 * mAviableWidth 700 and 300-pixel chips: an empty row takes the first chip, and the second
	 * makes 600 <= 700, so it is added. The third would make 900, so it is refused and the caller
	 * starts a new row.
	 */
	private boolean addItemToViewGroup(LinearLayout lin, int linWidth,TextView tv)
	{
		boolean isAdd  =false;
		if(linWidth == 0)
		{
			// an item wider than the line still goes into an empty line
			if((getTextViewWidthWithMargin(tv)+linWidth >= mAviableWidth))
			{
				lin.addView(tv);
				isAdd  = true;
				return isAdd;
			}
		}
		
		// Otherwise the chip is added only when it fits in the width that remains. A chip that
		// exactly fills the row still fits.
		if((getTextViewWidthWithMargin(tv)+linWidth <= mAviableWidth))
		{
			lin.addView(tv);
			isAdd  = true;
		}		
		
		return isAdd;
	}
	
	/**
	 * Builds the chip for one category: centered 13sp text, 10dp side padding, 34dp tall, with
	 * margins on all sides. The margins set here are the ones getTextViewWidthWithMargin counts.
	 */
	private TextView createChannelTextView(final SearchCategory category)
	{
		TextView tv = new TextView(mContext);
		tv.setText(category.name);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(Utils.dip2px(10.0F), 0, Utils.dip2px(10.0F), 0);
		tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.channel_tag_background));
		tv.setTextSize(13);
		tv.setTextColor(mContext.getResources().getColorStateList(R.color.color333333));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(34));
		layoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
		tv.setLayoutParams(layoutParams);
		tv.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				// Passes page type 10 and the tapped category, the category wrapped in a Bundle
				// stored as the "Bundle" extra.
				Intent intent = new Intent(mContext, CommenActivity.class);
				intent.putExtra("pagetype", 10);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Fragment_CataGroy", category);
				intent.putExtra("Bundle", bundle);		
				mContext.startActivity(intent);
			}
		});
		return tv;
	}
	
	/**
	 * Estimated pixel width: the width Utils.getTextWidth gives for the current text and text
	 * size, plus the total left and right padding.
	 */
	private static  int getTextViewWidth(TextView textView )
	{
        int textWidth = Utils.getTextWidth(textView.getText().toString(), textView.getTextSize());
        return textView.getTotalPaddingLeft() + textWidth + textView.getTotalPaddingRight();
    }
	
	/**
	 * Adds the left and right margins when layout params are set. The cast expects margin params,
	 * which createChannelTextView provides.
	 */
	private static int getTextViewWidthWithMargin(TextView textView)
	{
		ViewGroup.MarginLayoutParams params =  (ViewGroup.MarginLayoutParams)textView.getLayoutParams();
		if(null != params) 
		{
               return getTextViewWidth(textView) + params.leftMargin + params.rightMargin;
        } else 
        {
               return  getTextViewWidth(textView);
        }
	}
}
