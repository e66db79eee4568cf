/*
 * Shows a dialog that previews data read from a web page (poster and name) and opens
 * NewPublishActivity with that data. onCreate takes the SearchFromWebData from the "data"
 * argument, onCreateView wires the views and listeners, and onResume fills the poster and the name
 * field. Tapping the blank area dismisses; the dialog area gets an empty listener, which makes it
 * clickable so taps on it are handled there.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.ui.view.RatingLinearlayout;

public class SearchFromWebDialogFragment extends DialogFragment
{
	private View fragmentView;
	private View blankArea;
	private View dialogArea;
	private RatingLinearlayout mRatingView;
	private SimpleDraweeView mPoster;
	private TextView mEntityFrom;
	private TextView mEntityName;
	private TextView mSubmitBtn;
	private EditText mEntityInput;

	private SearchFromWebData mSpiderData;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CommentDialog);
		// The cast assumes the argument is a SearchFromWebData; onResume and the submit handler
		// both dereference it.
		mSpiderData = (SearchFromWebData)getArguments().get("data");
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentView = View.inflate(getActivity(), R.layout.fragment_search_web_dialog, null);
		blankArea = fragmentView.findViewById(R.id.blank_area);
		dialogArea = fragmentView.findViewById(R.id.dialog_layout);
		mPoster = (SimpleDraweeView) fragmentView.findViewById(R.id.iv_poster);
		mEntityName = (TextView)fragmentView.findViewById(R.id.tv_name);
		mEntityFrom = (TextView)fragmentView.findViewById(R.id.tv_from);
		mSubmitBtn = (TextView)fragmentView.findViewById(R.id.submit_button);
		mSubmitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), NewPublishActivity.class);
				// An emptied field keeps the name read from the page.
				if (!TextUtils.isEmpty(mEntityInput.getText().toString().trim())) {
					mSpiderData.name = mEntityInput.getText().toString().trim();
				}
				// Passes the data object itself, so an edited name is also written back into
				// mSpiderData.
				intent.putExtra("RECOM_WEB_DATA", mSpiderData);
				getActivity().startActivity(intent);
				dismissAllowingStateLoss();
			}
		});
		// Assigned after the submit listener is built; that works because the listener only reads
		// the field when clicked.
		mEntityInput = (EditText)fragmentView.findViewById(R.id.tv_edit_name);
		mEntityInput.clearFocus();
		blankArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissAllowingStateLoss();
			}
		});
		dialogArea.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		// Resizes the window for the keyboard and keeps the keyboard hidden when the dialog opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return fragmentView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Loads only the first image, and only when it is non-empty; the image list itself must be
		// non-null.
		if(mSpiderData.image.size()!=0 && !TextUtils.isEmpty(mSpiderData.image.get(0))) {
			mPoster.setImageURI(Uri.parse(mSpiderData.image.get(0)));
		}
		// Runs on every resume, so an unsubmitted edit in the field is replaced by
		// mSpiderData.name.
		mEntityInput.setText(mSpiderData.name);
	}
}
