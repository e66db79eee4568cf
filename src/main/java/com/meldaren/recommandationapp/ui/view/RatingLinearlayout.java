/*
 * A five-star rating row inflated from rating_linearlayout. Tapping star n turns stars 1 to n
 * golden and the rest gray, and stores n as ratingScore. One shared listener handles all five
 * stars. setRating replays a tap on the matching star, then turns clickable off, which makes the
 * row read-only even for a score of 0 or one out of range.
 */
package com.meldaren.recommandationapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralenex.R;

public class RatingLinearlayout extends LinearLayout {

	private ImageView rating1View;

	private ImageView rating2View;

	private ImageView rating3View;

	private ImageView rating4View;

	private ImageView rating5View;

	/**
	 * Only a star tap or setRating with 1 to 5 changes this value. setRating(0) grays the stars
	 * but leaves the score as it was.
	 */
	private int ratingScore = 0;

	public boolean clickable = true;

	private Context mContext;

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(clickable){
				switch (v.getId()) {
				// Each case sets all five stars, so the result does not depend on the previous
				// state. For example, tapping star 3 after star 5 grays stars 4 and 5 and keeps 1
				// to 3 golden.
				case R.id.rating_1:
					ratingScore = 1;
					rating5View.setImageResource(R.drawable.icon_rating_gray);
					rating4View.setImageResource(R.drawable.icon_rating_gray);
					rating3View.setImageResource(R.drawable.icon_rating_gray);
					rating2View.setImageResource(R.drawable.icon_rating_gray);

					rating1View.setImageResource(R.drawable.icon_rating_golden);

					break;
				case R.id.rating_2:
					ratingScore = 2;
					rating5View.setImageResource(R.drawable.icon_rating_gray);
					rating4View.setImageResource(R.drawable.icon_rating_gray);
					rating3View.setImageResource(R.drawable.icon_rating_gray);

					rating2View.setImageResource(R.drawable.icon_rating_golden);
					rating1View.setImageResource(R.drawable.icon_rating_golden);
					break;
				case R.id.rating_3:
					ratingScore = 3;
					rating5View.setImageResource(R.drawable.icon_rating_gray);
					rating4View.setImageResource(R.drawable.icon_rating_gray);

					rating3View.setImageResource(R.drawable.icon_rating_golden);
					rating2View.setImageResource(R.drawable.icon_rating_golden);
					rating1View.setImageResource(R.drawable.icon_rating_golden);
					break;
				case R.id.rating_4:
					ratingScore = 4;
					rating5View.setImageResource(R.drawable.icon_rating_gray);

					rating4View.setImageResource(R.drawable.icon_rating_golden);
					rating3View.setImageResource(R.drawable.icon_rating_golden);
					rating2View.setImageResource(R.drawable.icon_rating_golden);
					rating1View.setImageResource(R.drawable.icon_rating_golden);
					break;
				case R.id.rating_5:
					ratingScore = 5;
					rating5View.setImageResource(R.drawable.icon_rating_golden);
					rating4View.setImageResource(R.drawable.icon_rating_golden);
					rating3View.setImageResource(R.drawable.icon_rating_golden);
					rating2View.setImageResource(R.drawable.icon_rating_golden);
					rating1View.setImageResource(R.drawable.icon_rating_golden);
					break;

				default:
					break;
				}
			}
		}
	};

	public RatingLinearlayout(Context context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rating_linearlayout, this);

		initView();
	}

	public RatingLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rating_linearlayout, this);

		initView();
	}

	public RatingLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rating_linearlayout, this);

		initView();
		// Only this constructor puts a click listener on the row itself. That makes the row
		// clickable, so it consumes taps that land between stars.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Must run after inflation. The five star ids must exist in the layout, or the listener calls
	 * throw.
	 */
	private void initView() {

		rating1View = (ImageView) findViewById(R.id.rating_1);
		rating2View = (ImageView) findViewById(R.id.rating_2);
		rating3View = (ImageView) findViewById(R.id.rating_3);
		rating4View = (ImageView) findViewById(R.id.rating_4);
		rating5View = (ImageView) findViewById(R.id.rating_5);

		rating1View.setOnClickListener(listener);
		rating2View.setOnClickListener(listener);
		rating3View.setOnClickListener(listener);
		rating4View.setOnClickListener(listener);
		rating5View.setOnClickListener(listener);
	}

	/**
	 * The listener checks clickable, and this method sets it false at the end. A second call with
	 * 1 to 5 therefore changes nothing unless clickable is set back to true first. A score of 0
	 * bypasses the listener and always grays every star.
	 */
	public void setRating(int score) {
		
		switch (score) {
		case 0:
			rating5View.setImageResource(R.drawable.icon_rating_gray);
			rating4View.setImageResource(R.drawable.icon_rating_gray);
			rating3View.setImageResource(R.drawable.icon_rating_gray);
			rating2View.setImageResource(R.drawable.icon_rating_gray);

			rating1View.setImageResource(R.drawable.icon_rating_gray);
			break;
		case 1:
			// Routing through the tap handler keeps the icon updates and ratingScore in one place.
			listener.onClick(rating1View);
			break;
		case 2:
			listener.onClick(rating2View);
			break;
		case 3:
			listener.onClick(rating3View);
			break;
		case 4:
			listener.onClick(rating4View);
			break;
		case 5:
			listener.onClick(rating5View);
			break;

		default:
			break;
		}
		clickable = false;
	}

	/**
	 * Returns the last score set by a tap or by setRating with 1 to 5, or 0 if neither has
	 * happened.
	 */
	public int getRatingScore() {
		return ratingScore;
	}
}
