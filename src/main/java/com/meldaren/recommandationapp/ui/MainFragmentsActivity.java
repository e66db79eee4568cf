package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.view.HomePageTab;

/**
 * The main screen: bottom tabs that switch between the home feed (首页), discover (发现) and my
 * profile (我的). Each tab's fragment is created once and shown or hidden on selection.
 */
public class MainFragmentsActivity extends BaseActivity implements View.OnClickListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_FIND = 1;
    public static final int TAB_PROFILE = 2;

    private HomePageTab[] mTabs;
    private BaseFragment[] mFragments;
    private int mCurrentTab = -1;
    /** 1 or 2 when the user has just registered (IS_NEW_USER extra), else 0. */
    private int mIsNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fragments);

        Intent intent = getIntent();
        statisticsConstantsFromPage = intent.getStringExtra("FROM");
        mIsNewUser = intent.getIntExtra(LoginActivity.ISNEWUSER, 0);

        mTabs = new HomePageTab[] {
                (HomePageTab) findViewById(R.id.tab_home),
                (HomePageTab) findViewById(R.id.tab_find),
                (HomePageTab) findViewById(R.id.tab_profile)
        };
        mTabs[TAB_HOME].initTab(R.string.tab_home, R.drawable.tab_home_normal, R.drawable.tab_home_selected);
        mTabs[TAB_FIND].initTab(R.string.tab_find, R.drawable.tab_find_normal, R.drawable.tab_find_selected);
        mTabs[TAB_PROFILE].initTab(R.string.tab_profile, R.drawable.tab_profile_normal, R.drawable.tab_profile_selected);
        mTabs[TAB_FIND].addObserver(JianjianObserableCenter.USER_DYNAMICUPDATE_STATUS);
        mTabs[TAB_PROFILE].addObserver(JianjianObserableCenter.USER_MESSAGE_DATA);
        for (HomePageTab tab : mTabs) {
            tab.setOnClickListener(this);
        }

        mFragments = new BaseFragment[] {
                new HomeChoiceFragment(), new HomeNewFindFragment(), new HomeNewProfileFragment()
        };
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            ft.add(R.id.main_content, mFragments[i]);
            if (i != TAB_HOME) {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        selectTab(TAB_HOME);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
    }

    /**
     * Shows the tab's fragment and tells the fragments which one the user sees. Choosing the
     * current 首页 tab again lets its fragment react (scroll back and refresh).
     */
    public void selectTab(int index) {
        if (index == mCurrentTab) {
            mFragments[index].onThisFragmentSelected();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSeleted(i == index);
            if (i == index) {
                ft.show(mFragments[i]);
            } else {
                ft.hide(mFragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
        mCurrentTab = index;
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index) {
                mFragments[i].setUserVisibleHint(false);
            }
        }
        mFragments[index].setUserVisibleHint(true);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }
}
