/*
 * Single host screen that shows one of many fragments, picked by the integer "pagetype" intent
 * extra. Other screens open a page by starting this activity with a page constant and, for most
 * pages, a bundle under the "Bundle" extra that becomes the fragment's arguments. onCreate adds
 * the chosen fragment into fragment_container. Instance state is not saved, and Back is offered to
 * the hosted fragments before the default handling runs.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.Publish.ColumnSelectTagFragment;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.profile.ProfileAttentionListFragment;
import com.meldaren.recommandationapp.mvp.profile.ProfileBindPhoneFragment;
import com.meldaren.recommandationapp.mvp.profile.ProfileColumnDetailFragment;
import com.meldaren.recommandationapp.mvp.profile.ProfileFanListFragment;
import com.meldaren.recommandationapp.ui.fragment.BaseFragment;
import com.meldaren.recommandationapp.ui.fragment.ChannelListFragment;
import com.meldaren.recommandationapp.ui.fragment.EntityDetailRecListFragment;
import com.meldaren.recommandationapp.ui.fragment.GenderSelectFragment;
import com.meldaren.recommandationapp.ui.fragment.InviteIViewPageFragment;
import com.meldaren.recommandationapp.ui.fragment.MituCopperListFragment;
import com.meldaren.recommandationapp.ui.fragment.MituCopperMainFragment;
import com.meldaren.recommandationapp.ui.fragment.PinkeDetailFragment;
import com.meldaren.recommandationapp.ui.fragment.RedPackListFragment;
import com.meldaren.recommandationapp.ui.fragment.RedPackageDetailFragment;
import com.meldaren.recommandationapp.ui.fragment.RedpackMissionFragment;
import com.meldaren.recommandationapp.ui.fragment.RedpackMissionIntroFragment;
import com.meldaren.recommandationapp.ui.fragment.SelectInterestFragment;
import com.meldaren.recommandationapp.ui.fragment.UserPublishFragment;
import com.meldaren.recommandationapp.ui.popdialog.CopperRedPackChooseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommenActivity extends BaseActivity {
    //======== 页面资源定义 附枚举  ！！！！！统一在这个枚举加类型=========
    public static final String PAGE_TYPE = "pagetype";
    /**
     * Page values are all distinct, which the two branch chains in onCreate rely on so that at
     * most one fragment is added.
     */
    public static final int MY_PUBLISH_PAGE = 2;
    public static final int USER_PUBLISH_PAGE = 4;
    public static final int REDPACKAGE_DETAIL = 5;
    public static final int REDPACKAGE_LIST = 6;
    public static final int PINKE_DETAIL = 7;
    public static final int REDPACK_MISSION_LIST = 8;
    public static final int REDPACK_MISSION_INTR = 9;
    public static final int WORDMOUTH_CHOICE = 10;
    public static final int INVATE_VIEWPAGE = 12;
    public static final int MAIN_MITU_COPPER = 13;
    public static final int MITU_COPPER_INFOLIST = 14;
    public static final int MITU_SEND_REDPACK = 15;
    public static final int MITU_INTEREST_SELECT = 16;
    public static final int WHOLE_CHANEL_FRAGMENT = 17;
    public static final int GENDER_SELECT_FRAGMENT = 18;
    public static final int PUBLISH_COLUMN_SELECT = 19;
    public static final int PROFILE_FANS_LSIT = 20;
    public static final int PROFILE_ATTENTION_LIST = 21;
    public static final int PROFILE_COLUMN_DETAIL = 22;
    public static final int PROFILE_SETTING_PHONE = 23;

    /**
     * Stays 0 when there is no intent or no extra; no branch matches 0, so the container is left
     * empty.
     */
    public int pageType = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // The layout is set before any transaction so fragment_container exists when the added
        // fragment is attached.
        setContentView(R.layout.acvitity_commen_layout);

        if (getIntent() != null) {
            pageType = getIntent().getIntExtra(PAGE_TYPE, 0);
        }

        // Every branch follows the same steps: create the fragment, optionally attach the "Bundle"
        // extra as its arguments, add it into fragment_container, then call
        // commitAllowingStateLoss.
        if (pageType == MY_PUBLISH_PAGE) {// 我的投稿
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            UserPublishFragment fragment = new UserPublishFragment();
            // getBundleExtra returns null when the caller sent no bundle, and the fragment then
            // simply has no arguments.
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            // commitAllowingStateLoss skips the state-already-saved check that a plain commit
            // performs.
            ft.commitAllowingStateLoss();
        }else if(pageType == USER_PUBLISH_PAGE){//展示其他用户的投稿
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            EntityDetailRecListFragment fragment = new EntityDetailRecListFragment();
            // Another user's posts reach the fragment only through this bundle, as with the other
            // argument-taking pages.
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == REDPACKAGE_DETAIL){//红包详细信息"拆红包列表"
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            RedPackageDetailFragment fragment = new RedPackageDetailFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType ==REDPACKAGE_LIST){//领到的红包，发出的红包，列表
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            RedPackListFragment fragment = new RedPackListFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == PINKE_DETAIL){ //碰壳详情
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            PinkeDetailFragment fragment = new PinkeDetailFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == REDPACK_MISSION_LIST){ //红包任务列表
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            RedpackMissionFragment fragment = new RedpackMissionFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == REDPACK_MISSION_INTR){ //红包任务半透明详情页
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            RedpackMissionIntroFragment fragment = new RedpackMissionIntroFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == WORDMOUTH_CHOICE){
            // Only this page changes the window background, painting the decor view white over the
            // light color set in BaseActivity.onCreate.
            getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            HomeChoiceFragment fragment = new HomeChoiceFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }
        // A second, separate if-chain starts here. It runs after the first one, but because page
        // values differ, a match in one chain rules out a match in the other.
        if(pageType == INVATE_VIEWPAGE){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Created without arguments; any "Bundle" extra sent for this page is ignored.
            InviteIViewPageFragment fragment = new InviteIViewPageFragment();

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();

        }else if (pageType == MAIN_MITU_COPPER){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Also created without arguments.
            MituCopperMainFragment fragment = new MituCopperMainFragment();

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();

        } else if (pageType == MITU_COPPER_INFOLIST){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            MituCopperListFragment fragment = new MituCopperListFragment();
            // Takes its arguments from the "Bundle" extra like the pages in the first chain.
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();

        }else if (pageType == MITU_SEND_REDPACK){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // A fragment from the popdialog package, shown here as a full page with arguments from
            // the "Bundle" extra.
            CopperRedPackChooseFragment fragment = new CopperRedPackChooseFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        } else if (pageType == MITU_INTEREST_SELECT){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            SelectInterestFragment fragment = new SelectInterestFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == WHOLE_CHANEL_FRAGMENT){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ChannelListFragment fragment = new ChannelListFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if (pageType == GENDER_SELECT_FRAGMENT){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Created without arguments, like the column-select page below.
            GenderSelectFragment fragment = new GenderSelectFragment();

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == PUBLISH_COLUMN_SELECT){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // No arguments here either; any bundle sent for this page is ignored.
            ColumnSelectTagFragment fragment = new ColumnSelectTagFragment();

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == PROFILE_FANS_LSIT){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Fans list and the attention list below both receive the "Bundle" extra as arguments.
            ProfileFanListFragment fragment = new ProfileFanListFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == PROFILE_ATTENTION_LIST){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ProfileAttentionListFragment fragment = new ProfileAttentionListFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == PROFILE_COLUMN_DETAIL){//个人专栏详情
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ProfileColumnDetailFragment fragment = new ProfileColumnDetailFragment();
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }else if(pageType == PROFILE_SETTING_PHONE){//绑定手机
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ProfileBindPhoneFragment fragment = new ProfileBindPhoneFragment();
            // Last branch; any page value not listed in either chain leaves the screen empty.
            fragment.setArguments(getIntent().getBundleExtra("Bundle"));

            ft.add(R.id.fragment_container, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Both overloads are empty and skip super, so neither fragment state nor view state is written
     * to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    /**
     * With nothing saved, a recreated screen has no restored fragment, and onCreate adds a fresh
     * one from the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Offers Back to each hosted fragment in list order. The first whose onFragmentBackPressed
     * returns true consumes it, and the rest are not asked. Only when none consumes it does the
     * default Back handling run.
     */
    @Override
    public void onBackPressed() {
        boolean isConsume = false;
        List<Fragment> fragments =
                getSupportFragmentManager().getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            try {
                // A fragment that is not a BaseFragment, or a null entry, throws here. The
                // exception is swallowed and the loop moves on, counting that fragment as not
                // consuming Back.
                isConsume = ((BaseFragment) fragments.get(i)).onFragmentBackPressed();
                if (isConsume) {
                    break;
                }
            } catch (Exception e) {
            }
        }
        if (!isConsume) {
            super.onBackPressed();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super lets FragmentActivity route a result to the hosted fragment that started
        // the request.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
