/*
 * Hosts either a web fragment that loads an address or an entrance fragment, swapping them in one
 * container view. onCreate picks the starting screen: a "url" extra opens the web fragment in
 * web-search mode, and a "channel" extra opens it with isWebSearch false. With neither extra, the
 * entrance fragment is shown. Fragments call setHeaderView to switch the search bar between its
 * entrance and web layouts. changeFragment and onBackPressed manage the back stack and finish the
 * activity when one entry remains.
 */
package com.meldaren.recommandationapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.data.SpiderCatagoryInfo;
import com.meldaren.recommandationapp.inteface.WebSeachTopBarClickListener;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.fragment.SearchEntityFromWebFragment;
import com.meldaren.recommandationapp.ui.fragment.SpiderInfoFragment;

import java.util.ArrayList;

public class SearchEntityFromWebActivity extends BaseActivity {
	
	public static final int WEB_FRAGMENT=1;
	
	public static final int ENTRA_FRAGMENT=2;
	
	private BaseFragment curFragment;
	
	private SearchEntityFromWebFragment mWebFragment;
	
	public boolean isWebSearch;
	
	private SpiderInfoFragment mEntranceFragment;
	
	private View mClose;
	private View mGotoButton;
	private View mClearTextView;
	private View mGoBack;
	private View mFindButton;
	private View mContentView;
	
	private TextView mEditText;
	
	private ArrayList<SpiderCatagoryInfo> mCataInfoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_entity_fromweb);
		initHeader();
		initView();
		// The category list is read before any fragment change because changeFragment copies it
		// into the web fragment's arguments.
		mCataInfoList=(ArrayList<SpiderCatagoryInfo>) getIntent().getSerializableExtra("data");
		String uri=getIntent().getStringExtra("url");
		if (TextUtils.isEmpty(uri)) {
			uri=getIntent().getStringExtra("channel");
			isWebSearch=false;
		}else {
			isWebSearch=true;
		}
		if(!TextUtils.isEmpty(uri)){
			changeFragment(WEB_FRAGMENT, uri);
		}else{
			changeFragment(ENTRA_FRAGMENT, null);
		}
	}
	
	private void initView() {
		 mContentView=findViewById(R.id.content_view);
		 mWebFragment=new SearchEntityFromWebFragment();
		 mEntranceFragment=new SpiderInfoFragment();
	}
	
	private void initHeader() {
	     mEditText = (TextView) findViewById(R.id.search_word_input);
	     mGotoButton = findViewById(R.id.btn_search);
	     mGoBack=findViewById(R.id.btn_back);
	     mClose=findViewById(R.id.btn_close);
	     mFindButton=findViewById(R.id.btn_found);
	     mClearTextView = findViewById(R.id.clear_word);
	}
	
	/**
	 * The listener receives the back and find views to attach its own handlers; a null listener
	 * clears both. The find button's final visibility comes from isWebSearch at the end,
	 * overriding the branch above.
	 */
	public void setHeaderView(boolean isSpiderFragment,WebSeachTopBarClickListener listener){
		if (isSpiderFragment) {
			mGoBack.setVisibility(View.GONE);
			mGotoButton.setVisibility(View.VISIBLE);
			mFindButton.setVisibility(View.GONE);
			mEditText.setText("");
		}else {
			mGoBack.setVisibility(View.VISIBLE);
			mGotoButton.setVisibility(View.GONE);
			mFindButton.setVisibility(View.VISIBLE);
		}
		if(listener!=null){
			listener.backAction(mGoBack);
			listener.foundAction(mFindButton);
		}else {
			mGoBack.setOnClickListener(null);
			mFindButton.setOnClickListener(null);
		}
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGotoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed text is used as the address. If the web fragment is current, it only
				// gets the new URI; otherwise the fragment is pushed as a new back stack entry.
				changeFragment(WEB_FRAGMENT,mEditText.getText().toString());
			}
		});
		if (isWebSearch) {
			mFindButton.setVisibility(View.VISIBLE);
		}else {
			mFindButton.setVisibility(View.GONE);
		}
	}
	
    @Override
    public void onBackPressed() {
    	// The web fragment gets the first chance to handle back, and the activity touches the back
    	// stack only when it returns false.
    	if (curFragment==mWebFragment&&mWebFragment.onFragmentBackPressed()) {
		}else {
			FragmentManager fm = getSupportFragmentManager();
	        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
				}
			});
			// With one back stack entry left, the activity finishes; with more, it pops one entry,
			// and the default back handling then runs as well.
			if (fm.getBackStackEntryCount() == 1){
				finish();
			}else {
				fm.popBackStackImmediate();
			}
			super.onBackPressed();
		}
      
    }
    
    public void setWebViewUri(String uriStr){
    	mEditText.setText(uriStr);
    }
    
    public void changeFragment(int fragmentType,String uriStr){
    	// curFragment is assigned only below, so once the web fragment has been shown, every later
    	// WEB_FRAGMENT request just passes it the new URI instead of adding a back stack entry.
    	if (fragmentType==WEB_FRAGMENT&&curFragment==mWebFragment) {
			mWebFragment.setUri(uriStr);
		}else {
			FragmentManager fm = getSupportFragmentManager();
			if (fragmentType==WEB_FRAGMENT) {
				Bundle bundle=new Bundle();
				bundle.putString("url",uriStr);
				if(mCataInfoList!=null){
					// The arguments carry the URI under "url" and, when present, the category list
					// under "intent_data".
					bundle.putSerializable("intent_data", mCataInfoList);
				}
				FragmentTransaction ft = fm.beginTransaction();
				mWebFragment.setArguments(bundle);
				ft.replace(R.id.content_view, mWebFragment);
				// Only web fragment transactions are added to the back stack; the entrance
				// fragment replace below is not.
				ft.addToBackStack(null);
				ft.commit();
				curFragment=mWebFragment;
			}else {
				// ENTRA_FRAGMENT shows the entrance fragment when the back stack is empty. It
				// finishes at one entry and otherwise pops one entry.
				if (fm.getBackStackEntryCount()== 0){
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_view, mEntranceFragment);
					ft.commit();
				}else if (fm.getBackStackEntryCount()== 1){
					finish();
				}else {
					fm.popBackStackImmediate();
				}
			}
		}
    }

}
