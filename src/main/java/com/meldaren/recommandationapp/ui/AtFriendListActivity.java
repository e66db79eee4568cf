/*
 * Lets the user pick one friend from an alphabetised list with a letter side bar, then hands the
 * choice on. The list comes from the "user" extra or, when that is absent, from the account's
 * cached friends. sort() tags each user with an index letter and orders the list before the
 * adapter is built. A tap either relaunches the starting intent with the pick (share source) or
 * returns it as a result, and the screen finishes in both cases.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.ui.adapter.AtFriendsListAdapter;
import com.meldaren.recommandationapp.ui.view.SideBar;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.friend.CharacterParser;
import com.meldaren.recommandationapp.util.friend.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;

public class AtFriendListActivity extends BaseActivity {
    public final static String TYPE = "type";
    /**
     * Passed to setResult together with the chosen user, so the caller's onActivityResult must
     * match on this value rather than on RESULT_OK.
     */
    public static final int RESULT_CODE = 116;
    /**
     * Value of the "source" extra that makes a tap relaunch the start intent instead of returning
     * a result.
     */
    public static final int SOURCE_MITU_SHARE_FRIEND = 1;

    private Intent mIntent;

    private ArrayList<User> mListFriends;

    private ListView mLvFriends;

    private TextView mTvNoFriends;
    private AtFriendsListAdapter mAdapter;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView characterDialog;

    /**
     * Read from the "source" extra; it stays 0 when absent, which sends a tap down the setResult
     * path.
     */
    private int src = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_at_friend);

        setUpHeader();

        // initUI runs before the data checks below because they touch mTvNoFriends and mLvFriends.
        initUI();

        mIntent = getIntent();

        Bundle bundle = getIntent().getExtras();

        characterParser = CharacterParser.getInstance();

        if(null != bundle) {
            mListFriends = (ArrayList<User>) bundle.getSerializable("user");
            src = bundle.getInt("source", 0);
        }


        if(mListFriends == null){
            mListFriends = UserAccountInfo.getInstance().getFriendFromlist();
        }

        sort();
        // An empty list shows the empty-state text and hides the list; fillData is skipped, so
        // mAdapter stays null.
        if (null != mListFriends && mListFriends.size() > 0) {
            fillData();
        } else {
            mTvNoFriends.setVisibility(View.VISIBLE);
            mLvFriends.setVisibility(View.GONE);
        }

        // mIvHeaderRight is set by setUpHeader and is null when this layout has no right icon.
        if(null != mIvHeaderRight) {
            mIvHeaderRight.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each user's index letter from the first letter of the phonetic form of the name shown
     * for them, then orders the list with PinyinComparator. For example, a converted name starting
     * with "w" gives "W". One whose first character is a digit such as "7" falls outside A–Z after
     * uppercasing and is grouped under "#".
     */
    private void sort() {
        if (null == pinyinComparator) {
            pinyinComparator = new PinyinComparator();
        }
        for (User user : mListFriends) {
            String name = Utils.getUserRemark(this, user);
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                user.setSortLetters(sortString.toUpperCase());
            } else {
                user.setSortLetters("#");
            }
        }
        Collections.sort(mListFriends, pinyinComparator);
    }

    @Override
    protected String getHeaderTitle() {
        return "选择好友";
    }

    private void fillData() {
        if (null == mAdapter) {
            mAdapter = new AtFriendsListAdapter(this, mListFriends,mLvFriends);
            mLvFriends.setAdapter(mAdapter);
        }
        // Also runs right after the first build, where it is harmless; on later calls it refreshes
        // rows if the list changed.
        mAdapter.notifyDataSetChanged();
    }

    private void initUI() {
        mTvNoFriends = (TextView) findViewById(R.id.tv_no_friends);
        mLvFriends = (ListView) findViewById(R.id.lv_friends);

        mLvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                User selected = mAdapter.getItem(position);

                if (src == SOURCE_MITU_SHARE_FRIEND) {
                    mIntent.putExtra("source",SOURCE_MITU_SHARE_FRIEND);
                    mIntent.putExtra("user", selected);
                    // Re-sends the intent this screen was started with, now carrying the source
                    // and the chosen user, rather than a new intent.
                    startActivity(mIntent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("user", selected);
                    setResult(RESULT_CODE, intent);
                }

                // Both paths close the picker after one tap, so exactly one friend is chosen per
                // visit.
                finish();

            }
        });

        characterDialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setTextView(characterDialog);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                try {
                    // The adapter gives the first row filed under the touched letter, or -1 when
                    // none is, in which case the list stays put. When the list was empty, mAdapter
                    // is null and the resulting exception is swallowed below.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mLvFriends.setSelection(position);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

}
