package com.meldaren.recommandationapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.FriendListData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.service.friends.GetFriendMessage;
import com.meldaren.recommandationapp.service.redpackage.GetShareURIMessage;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.view.HomePageTab;
import com.meldaren.recommandationapp.update.UpdateManager;

import java.util.ArrayList;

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
    /** Polls the unread counts while this screen is in front. */
    private UnreadCountRefreshTask mUnreadTask;
    /** The 我的 tab's title bar with messages and settings. */
    private View mProfileHeader;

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

        mProfileHeader = findViewById(R.id.rl_profile_header);
        findViewById(R.id.ivRightMenuBtn3).setOnClickListener(this);
        findViewById(R.id.ivRightMenuBtn_new).setOnClickListener(this);
        UpdateManager.getInstance(this).checkUpdate();

        mFragments = new BaseFragment[] {
                new HomeChoiceFragment(), new HomeNewFindFragment(), new HomeNewProfileFragment()
        };
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                mFragments[i] = restored;
            } else {
                ft.add(R.id.main_content, mFragments[i], "tab" + i);
            }
            if (i != TAB_HOME) {
                ft.hide(mFragments[i]);
            }
        }
        ft.commit();
        getSupportFragmentManager().executePendingTransactions();
        selectTab(TAB_HOME);
        openOnboarding();
        loadAccountData();
        registerReceiver(mLoginReceiver, new IntentFilter("com.bralenex.login.success"));
    }

    /** A log-in on a screen above this one loads the account's data again. */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAccountData();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mLoginReceiver);
        super.onDestroy();
    }

    /**
     * The signed-in user's friends (friend/list) are kept in UserAccountInfo, where the @ picker
     * (AtFriendListActivity) takes them from, and so is the invite link (user/inviteurl) that the
     * red-packet screens share.
     */
    private void loadAccountData() {
        if (!UserAccountInfo.isLogin()) {
            return;
        }
        FusionBus.getInstance(this).sendMessage(new GetShareURIMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET));
        GetFriendMessage message = new GetFriendMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("token", UserAccountInfo.getInstance().getSession());
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                FriendListData data = (FriendListData) msg.getResponseData();
                // An empty list comes back as null.
                UserAccountInfo.getInstance().initFriendList(
                        data == null ? new ArrayList<User>() : data.getUserList());
            }
        });
        FusionBus.getInstance(this).sendMessage(message);
    }

    /**
     * This screen is single-task, so SelectInterestFragment's start with IS_NEW_USER 1 (interests
     * saved) arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mIsNewUser = intent.getIntExtra(LoginActivity.ISNEWUSER, 0);
        openOnboarding();
    }

    /**
     * A user who has just registered (2) picks interests first (CommenActivity page 16); once
     * they are saved (1) comes the gender (page 18), which returns here.
     */
    private void openOnboarding() {
        if (mIsNewUser == 2 || mIsNewUser == 1) {
            Intent intent = new Intent(this, CommenActivity.class);
            intent.putExtra(CommenActivity.PAGE_TYPE, mIsNewUser == 2
                    ? CommenActivity.MITU_INTEREST_SELECT : CommenActivity.GENDER_SELECT_FRAGMENT);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                selectTab(i);
            }
        }
        if (v.getId() == R.id.ivRightMenuBtn3) {
            Intent intent = new Intent(this, MessageHistoryActivity.class);
            intent.putExtra("FROM", "我的");
            startActivity(intent);
        } else if (v.getId() == R.id.ivRightMenuBtn_new) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProfileHeader();
        mUnreadTask = new UnreadCountRefreshTask(this);
        mUnreadTask.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnreadTask.stop();
    }

    /** The 我的 tab shows its title bar to a signed-in user. */
    private void showProfileHeader() {
        mProfileHeader.setVisibility(mCurrentTab == TAB_PROFILE && UserAccountInfo.isLogin() ? View.VISIBLE : View.GONE);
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
        showProfileHeader();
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
