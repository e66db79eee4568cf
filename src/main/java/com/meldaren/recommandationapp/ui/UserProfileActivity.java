/*
 * Shows a user's profile screen, choosing its fragment and header from the launching intent's
 * userId. onCreate reads the id and compares it with the id stored in AppPrefs to decide whether
 * this is the viewer's own profile. It then fills the header fields in initHeader, configures them
 * in setUpHeader, and places either the NPC profile fragment (id 1) or the general profile
 * fragment into R.id.content. Results of activities started from the header, such as settings,
 * reach the general profile fragment through onActivityResult.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.fragment.NPCProfileFragment;

public class UserProfileActivity extends BaseActivity {


    private FragmentManager mFragmentManager;
    private TextView mTvHeader;
    private TextView mTvHeaderNew;
    protected ImageView mIvMsg;
    protected ImageView mIvAdd;
    protected ImageView mIvAddFriend;
    protected ImageView mIvHeaderLeft;
    private ImageView mIvHeaderAddition;
    protected ImageView mIvHeaderRight;
    private View mHeaderFriendProfile;
    private View mHeaderMyProfile;
    /**
     * Set only on the general profile path. It stays null for the NPC profile, so onActivityResult
     * then forwards nothing.
     */
    HomeNewProfileFragment mProfileFragment;
    /**
     * True when the shown profile belongs to the signed-in user; it picks the branch taken in
     * setUpHeader.
     */
    private boolean mIsMyInfo;
    protected WxFriendShare wxFriendShare;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);


        mFragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        // Without a userId extra nothing below runs: the header fields stay null and no fragment
        // is added, so the content area stays empty.
        if (intent != null && intent.hasExtra("userId")) {
            userId = intent.getLongExtra("userId", -1);

            // A missing or non-positive id, including the default -1, counts as the viewer's own
            // profile, as does an id equal to the stored one. Example: userId 0 gives true; userId
            // 42 with stored id 7 gives false.
            mIsMyInfo = userId <= 0 || userId == AppPrefs.getInstance(this).getUserId();
            // initHeader must come first, because setUpHeader dereferences the view fields it
            // fills.
            initHeader();
            setUpHeader();

            // After recreation the fragment manager has already restored the previous fragment
            // into R.id.content, and reusing it avoids adding a second copy. On a fresh start
            // savedInstanceState is null, so nothing is looked up.
            Fragment restored = savedInstanceState != null ? mFragmentManager.findFragmentById(R.id.content) : null;
            if (userId == 1) {
                // A restored NPC fragment still points at the old activity's header, so it is
                // handed the new text view.
                if (restored instanceof NPCProfileFragment) {
                    ((NPCProfileFragment) restored).setHeaderTextView(mTvHeader);
                } else {
                    NPCProfileFragment npcProfileFragment = new NPCProfileFragment();
                    npcProfileFragment.setHeaderTextView(mTvHeader);
                    FragmentTransaction fgt = mFragmentManager.beginTransaction();
                    fgt.replace(R.id.content, npcProfileFragment);
                    fgt.commit();
                }
            } else {
                // Both flags default to false when absent and are passed to the fragment
                // unchanged.
                boolean barcode = intent.getBooleanExtra("barcode", false);
                boolean search = intent.getBooleanExtra("searchKeywords", false);
                // Stores the source page in an inherited field so it can be forwarded as the FROM
                // argument.
                statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
                if (restored instanceof HomeNewProfileFragment) {
                    mProfileFragment = (HomeNewProfileFragment) restored;
                } else {
                    mProfileFragment = new HomeNewProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", userId);
                    bundle.putBoolean("barcode", barcode);
                    bundle.putBoolean("searchKeywords", search);
                    // The fragment reads its inputs from these arguments.
                    bundle.putBoolean("from_entity", true);
                    bundle.putString("FROM",statisticsConstantsFromPage);
                    mProfileFragment.setArguments(bundle);
                    FragmentTransaction fgt = mFragmentManager.beginTransaction();
                    fgt.replace(R.id.content, mProfileFragment);
                    fgt.commit();
                }
            }
        }

    }

    /**
     * Looks up each header view by id. This must run before setUpHeader, which uses these fields.
     */
    private void initHeader() {
        mTvHeader = (TextView) findViewById(R.id.tv_header);
        mTvHeaderNew = (TextView) findViewById(R.id.tv_header_new);
        mIvMsg = (ImageView) findViewById(R.id.ivRightMenuBtn3);
        mIvAdd = (ImageView) findViewById(R.id.ivRightMenuBtn_new);
        mIvAddFriend = (ImageView) findViewById(R.id.ivRightMenuBtn2);
        mIvHeaderAddition = (ImageView) findViewById(R.id.right_imageview_2);
        mHeaderMyProfile = findViewById(R.id.rl_header);
        mHeaderFriendProfile = findViewById(R.id.rl_header_friend);
        mIvHeaderLeft = (ImageView) findViewById(R.id.ivLeftMenuBtn);
        mIvHeaderRight = (ImageView) findViewById(R.id.right_imageview_1);
    }

    @Override
    protected void setUpHeader() {
        // On someone else's profile only id 1 keeps the friend header visible. For any other id
        // both header layouts are hidden; for example, userId 42 leaves both GONE.
        if (!mIsMyInfo) {
            mHeaderFriendProfile.setVisibility(View.VISIBLE);
            mHeaderMyProfile.setVisibility(View.GONE);

            if (userId == 1) {
                mHeaderFriendProfile.setVisibility(View.VISIBLE);
                mHeaderMyProfile.setVisibility(View.GONE);
            } else {
                mHeaderFriendProfile.setVisibility(View.GONE);mHeaderMyProfile.setVisibility(View.GONE);
            }

            mIvHeaderLeft.setVisibility(View.VISIBLE);
            mIvHeaderLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });

            mIvHeaderRight.setVisibility(View.GONE);
            mIvHeaderAddition.setVisibility(View.GONE);
        } else {
            // On the own profile these views are looked up again, and each action icon is wired
            // but left hidden.
            mTvHeaderNew = (TextView) findViewById(R.id.tv_header_new);
            mIvMsg = (ImageView) findViewById(R.id.ivRightMenuBtn3);
            mIvMsg.setVisibility(View.GONE);
            mIvAdd = (ImageView) findViewById(R.id.ivRightMenuBtn_new);
            mIvAdd.setImageResource(R.drawable.ic_setting);
            mIvAdd.setVisibility(View.GONE);
            mIvAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(UserProfileActivity.this, SettingsActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Request code 2. The result arrives in this activity's onActivityResult,
                    // which hands it to the profile fragment.
                    UserProfileActivity.this.startActivityForResult(mIntent, 2);
                }
            });
            mIvAddFriend = (ImageView) findViewById(R.id.ivRightMenuBtn2);
            mIvAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("FROM", "好友profile");
                    mIntent.setClass(UserProfileActivity.this, AddFriendMainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    UserProfileActivity.this.startActivity(mIntent);
                }
            });

            mIvAddFriend.setVisibility(View.GONE);

            mHeaderFriendProfile.setVisibility(View.VISIBLE);
            mHeaderMyProfile.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An activity started with the activity's startActivityForResult reports back here and not
        // to the fragment, so the result is passed on by hand. This is skipped for the NPC
        // profile.
        if (mProfileFragment != null)
            mProfileFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
