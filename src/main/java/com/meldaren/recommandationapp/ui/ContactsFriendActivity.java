/*
 * Shows the user's contact friends by hosting one contacts fragment and passing it every intent
 * extra. The CONTACT_MODE extra chooses the header title: the Weibo title for the Weibo mode and
 * the address-book title for anything else. onCreate records a statistics page start and a load
 * event, and onDestroy closes that page record. A fragment-change request from the hosted fragment
 * just closes the screen.
 */
package com.meldaren.recommandationapp.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.bralenex.R;
import com.meldaren.recommandationapp.ui.fragment.ContactsFriendFragment;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

public class ContactsFriendActivity extends BaseActivity implements OnFragmentChangeListener {

	/**
	 * Intent extra key for the mode. It defaults to TELEPHONE_CONTACT when absent, and only
	 * WEIBO_CONTACT changes the title.
	 */
	public static final String CONTACT_MODE = "CONTACT_MODE";
	public static final int TELEPHONE_CONTACT = 1;
	public static final int WEIBO_CONTACT = 2;

    private FragmentManager mFragmentManager;
    private ContactsFriendFragment mContactsFragment;

    /**
     * getHeaderTitle compares this against WEIBO_CONTACT, so an unknown value such as 5 gets the
     * address-book title.
     */
    private int contactMode = TELEPHONE_CONTACT;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_fragment_holder);
        contactMode = getIntent().getIntExtra(CONTACT_MODE, TELEPHONE_CONTACT);
        setUpHeader();
        // Event attributes for the load count. The map holds a FROM entry only when that extra is
        // non-empty, and is sent empty otherwise.
        HashMap hash = new HashMap<String, String>();
        if(getIntent() != null){
            statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
            if(!TextUtils.isEmpty(statisticsConstantsFromPage)){
                hash.put("FROM",statisticsConstantsFromPage);
            }
        }
        // Paired with recordPageEnd in onDestroy.
        MiStatInterface.recordPageStart(this, "手机联系人");
        MiStatInterface.recordCountEvent("手机联系人", "加载", hash);
        mFragmentManager = getSupportFragmentManager();
        // A recreated screen keeps the fragment that the system restored.
        if (arg0 == null) {
            mContactsFragment = new ContactsFriendFragment();
            // The fragment gets all the activity's extras, including CONTACT_MODE and FROM.
            mContactsFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, mContactsFragment);
            transaction.commit();
        }
    }

    @Override
    protected void setUpHeader(){
        super.setUpHeader();
        // The header views are inherited fields that may be null, so each one is guarded before
        // use.
        if(mIvHeaderLeft != null){
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        if(mIvHeaderRight != null){
            mIvHeaderRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getHeaderTitle() {
        return contactMode == WEIBO_CONTACT ? "微博好友" : "通讯录好友";
    }

    /**
     * Any switch request ends the activity. from and path are ignored.
     */
    @Override
    public void swichFragment(int from, String path) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiStatInterface.recordPageEnd();
    }
}
