/*
 * Hosts the add-friend screen as one fragment inside a generic holder layout, and closes itself
 * when that fragment asks to switch. On creation it logs a page view to the MiStat SDK, plus a
 * count event tagged with the source when one is given. It then zeroes the stored unread
 * recommended-friend count and adds the fragment; onDestroy ends the page record that onCreate
 * started.
 */
package com.meldaren.recommandationapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.bralenex.R;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.fragment.AddFriendMainFragment;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.HashMap;

public class AddFriendMainActivity extends BaseActivity implements OnFragmentChangeListener {
    private AddFriendMainFragment mAddFriendFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.layout_fragment_holder);
        setUpHeader();
        MiStatInterface.recordPageStart(this, "新朋友");
        Intent intent = getIntent();
        if (null != intent) {
            // The FROM extra names the launching screen; only a non-empty value produces the count
            // event, so launches without it are recorded by the page record alone.
            String from = getIntent().getStringExtra("FROM");
            if (!TextUtils.isEmpty(from)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("FROM", from);
                MiStatInterface.recordCountEvent("新朋友", "加载", map);
            }
        }
        // The unread recommended-friend count is set to zero on every creation, recreation
        // included, before any fragment work.
        AppPrefs.getInstance().setUnreadRecomFriendCount(0);
        mFragmentManager = getSupportFragmentManager();
        // A recreated screen keeps the fragment that the system restored.
        if (arg0 == null) {
            mAddFriendFragment = new AddFriendMainFragment();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            transaction.replace(R.id.content, mAddFriendFragment);

            transaction.commit();
        }
    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
    }

    @Override
    protected String getHeaderTitle() {
        return "添加好友";
    }

    @Override
    public void swichFragment(int index, String aRec) {
        // Any switch request closes the screen, whatever index or string it carries.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the page record opened by recordPageStart in onCreate.
        MiStatInterface.recordPageEnd();
    }

}
