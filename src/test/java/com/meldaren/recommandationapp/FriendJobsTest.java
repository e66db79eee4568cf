package com.meldaren.recommandationapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.find.HomeNewFindFragment;
import com.meldaren.recommandationapp.mvp.find.adapter.FindListAdapter;
import com.meldaren.recommandationapp.service.friends.UploadContactService;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.AtFriendListActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.ContactsFriendActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FriendSearchActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.NearFriendActivity;
import com.meldaren.recommandationapp.ui.UserProfileActivity;
import com.meldaren.recommandationapp.ui.WeiboAuthorActivity;
import com.meldaren.recommandationapp.ui.view.HorizontalListView;
import com.meldaren.recommandationapp.ui.widget.JianjianGallery;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.zijunlin.Zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend jobs of the Discover tab and the add-friends screens, against the stand-in server.
 */
public class FriendJobsTest extends BackendTestCase {

    @Test
    public void discoverTabShowsBannersUsersAndPostsPagedByStamp() throws Exception {
        JSONObject banner = new JSONObject();
        banner.put("image", "");
        banner.put("btnOne", "加好友");
        banner.put("btnOneType", 5);
        banner.put("position", 1);
        backend.store.table("banners").insert(banner);
        long star = user("林小夏", "13800000001");
        long other = user("周以恒", "13800000002");
        follow(other, star);
        for (int i = 1; i <= 21; i++) {
            post(star, "动态" + i, i);
        }

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        main.findViewById(R.id.tab_find).performClick();
        final HomeNewFindFragment find = fragment(main, HomeNewFindFragment.class);
        final ListView list = ((PullToRefreshListView) find.getView().findViewById(R.id.list_message)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findAdapter(list) != null && findAdapter(list).getCount() == 10;
            }
        });
        // 20 posts a page in rows of two, newest first.
        assertEquals("动态21", findAdapter(list).getItem(0).get(0).getDescription());

        // The banner opens what its button names; the strip's users open their profile, its last
        // cell the add-friends screen; a post opens its detail.
        JianjianGallery gallery = (JianjianGallery) find.getView().findViewById(R.id.gallery);
        gallery.performItemClick(null, 0, 0);
        assertEquals(AddFriendMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        HorizontalListView users = (HorizontalListView) find.getView().findViewById(R.id.hs_recommend_user);
        assertEquals(2, users.getAdapter().getCount());
        users.performItemClick(null, 0, 0);
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(star, profile.getLongExtra("userId", 0));
        users.performItemClick(null, 1, 1);
        assertEquals(AddFriendMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        View row = findAdapter(list).getView(0, null, list);
        row.findViewById(R.id.left_item).performClick();
        Intent detail = nextStarted();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getLongExtra("contentId", 0));

        find.onPullUpToRefresh(null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findAdapter(list).getCount() == 11;
            }
        });
        assertEquals("动态1", findAdapter(list).getItem(10).get(0).getDescription());

        // Pulling down starts over, and the strip keeps its users once.
        find.onPullDownToRefresh(null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findAdapter(list).getCount() == 10;
            }
        });
        assertEquals(2, users.getAdapter().getCount());
    }

    @Test
    public void addFriendsListsRecommendedUsersUploadsContactsAndOpensEachWay() throws Exception {
        long me = logIn(user("我", "13900000000"));
        user("林小夏", "13800000001");
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        final Activity screen = Robolectric.buildActivity(AddFriendMainActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_message)).getRefreshableView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertTrue(texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("林小夏"));

        // Logged in, the screen starts the contact upload.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadContactService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildIntentService(UploadContactService.class, upload).create().handleIntent();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.table("contacts").size() == 2;
            }
        });
        assertEquals("13800000001", backend.store.table("contacts").first("name", "林小夏").getString("phone"));
        assertEquals(me, backend.store.table("contacts").first("name", "林小夏").getLongValue("userId"));

        int[] rows = {R.id.ll_edit_search, R.id.right_imageview_1, R.id.rl_wx, R.id.rl_phone_add, R.id.rl_nearby};
        Class<?>[] targets = {FriendSearchActivity.class, CaptureActivity.class, CommenActivity.class,
                ContactsFriendActivity.class, NearFriendActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            assertEquals(targets[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Without a bound Weibo account the Weibo row asks to bind one first.
        screen.findViewById(R.id.rl_weibo_add).performClick();
        assertEquals(WeiboAuthorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchFindsAUserByPhoneAndSaysWhenNoneMatches() throws Exception {
        logIn(user("我", "13900000000"));
        long found = user("林小夏", "13800000001");
        FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();

        ((EditText) search.findViewById(R.id.et_search)).setText("13800000001");
        search.findViewById(R.id.ll_search).performClick();
        Intent profile = waitForStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(found, profile.getLongExtra("userId", 0));

        ((EditText) search.findViewById(R.id.et_search)).setText("没有这个人");
        search.findViewById(R.id.ll_search).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户不存在"));
        assertNull(nextStarted());
    }

    @Test
    public void scanningAUserCardOpensTheProfileAndNothingScannedReturnsNothing() throws Exception {
        long card = user("林小夏", "13800000001");
        Activity screen = Robolectric.buildActivity(AddFriendMainActivity.class).setup().get();
        screen.findViewById(R.id.right_imageview_1).performClick();
        Intent scan = nextStarted();

        // The camera stand-in "decodes" the text it is given: the card user/qr draws.
        scan.putExtra(CaptureActivity.EXTRA_SCAN_TEXT, "{\"type\":1,\"data\":\"" + card + "\"}");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(card, profile.getLongExtra("userId", 0));
        assertTrue(profile.getBooleanExtra("barcode", false));

        scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(app, CaptureActivity.class)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(nextStarted());
    }

    @Test
    public void phoneContactsAreListedByPinyinAndCanBeFollowed() throws Exception {
        long me = logIn(user("我", "13900000000"));
        long zhang = user("zz", "13800000001");
        user("ll", "13800000002");
        user("aa", "13800000003");
        contact(me, "张三", "13800000001");
        contact(me, "李四", "13800000002");
        contact(me, "Alice", "13800000003");
        contact(me, "没注册", "13800000009");

        Activity screen = Robolectric.buildActivity(ContactsFriendActivity.class,
                new Intent(app, ContactsFriendActivity.class).putExtra(ContactsFriendActivity.CONTACT_MODE, 1)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_friends);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(3, list.getAdapter().getCount());
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            order.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Alice", "李四", "张三"), order);

        final View zhangRow = list.getAdapter().getView(2, null, list);
        assertEquals("Z", ((TextView) zhangRow.findViewById(R.id.catalog)).getText().toString());
        zhangRow.findViewById(R.id.tv_status).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.table("follows").size() == 1;
            }
        });
        assertEquals(zhang, backend.store.table("follows").all().get(0).getLongValue("targetId"));
    }

    @Test
    public void weiboFriendsAreThoseOfTheUploadedWeiboList() throws Exception {
        long me = logIn(user("我", "13900000000"));
        long friend = user("林小夏", "13800000001");
        backend.store.table("users").get(friend).put("weiboId", "5001");
        user("周以恒", "13800000002");
        JSONObject weiboFriend = new JSONObject();
        weiboFriend.put("userId", me);
        weiboFriend.put("weiboId", "5001");
        weiboFriend.put("weiboName", "夏天的风");
        backend.store.table("weiboFriends").insert(weiboFriend);

        Activity screen = Robolectric.buildActivity(ContactsFriendActivity.class,
                new Intent(app, ContactsFriendActivity.class).putExtra(ContactsFriendActivity.CONTACT_MODE, 2)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_friends);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        List<String> row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row.contains("夏天的风") && row.contains("林小夏") && row.contains("X"));
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void nearbyStoresMyPositionAndListsOthersByDistance() throws Exception {
        long me = logIn(user("我", "13900000000"));
        long far = user("远处的人", "13800000001");
        long near = user("近处的人", "13800000002");
        locate(far, 39.95, 116.40);
        locate(near, 39.9010, 116.40);
        setDevicePosition(39.90, 116.40);

        final NearFriendActivity screen = Robolectric.buildActivity(NearFriendActivity.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.new_friend_listview);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(near, list.getAdapter().getItemId(0));
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("距离你200米以内"));
        assertEquals(far, list.getAdapter().getItemId(1));
        JSONObject mine = backend.store.table("locations").first("userId", me);
        assertEquals(39.90, mine.getDoubleValue("lat"), 1e-9);
        assertEquals(116.40, mine.getDoubleValue("lon"), 1e-9);
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void nearbyWithNobodyAroundSaysSo() throws Exception {
        logIn(user("我", "13900000000"));
        setDevicePosition(39.90, 116.40);
        final NearFriendActivity screen = Robolectric.buildActivity(NearFriendActivity.class).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.tv_no_friends).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("附近暂时没有找到人", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invitationCardGoesToTheWeChatShareRequest() throws Exception {
        logIn(user("我", "13900000000"));
        String thumb = backend.saveUpload("thumb.png", png());
        for (int i = 1; i <= 2; i++) {
            JSONObject page = new JSONObject();
            page.put("operateType", 1);
            page.put("name", "邀请函" + i);
            page.put("bigImage", "");
            page.put("smallImage", thumb);
            page.put("description", "一起来玩");
            page.put("url", "http://invite.example/" + i);
            page.put("position", i);
            backend.store.table("operatePages").insert(page);
        }
        Activity screen = Robolectric.buildActivity(CommenActivity.class,
                new Intent(app, CommenActivity.class).putExtra("pagetype", 12)).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_view_page);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.viewpage_dot)).getChildCount());

        pager.setCurrentItem(1);
        screen.findViewById(R.id.btn_send_invite).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("WXAPI").isEmpty();
            }
        });
        String request = ShadowLog.getLogsForTag("WXAPI").get(0).msg;
        assertTrue(request, request.contains("session title=邀请函2 description=一起来玩 url=http://invite.example/2"));
    }

    @Test
    public void atPickerReturnsTheChosenFriendFromTheFriendList() throws Exception {
        long me = logIn(user("我", "13900000000"));
        long zhang = user("张三", "13800000001");
        long li = user("李四", "13800000002");
        follow(me, zhang);
        follow(me, li);
        Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAccountInfo.getInstance().getFriendFromlist().size() == 2;
            }
        });

        // As the post detail starts it: the friend list as the "user" extra.
        Intent pick = new Intent(app, AtFriendListActivity.class);
        pick.putExtra("user", UserAccountInfo.getInstance().getFriendFromlist());
        AtFriendListActivity picker = Robolectric.buildActivity(AtFriendListActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_friends);
        assertEquals(li, list.getAdapter().getItemId(0));
        list.performItemClick(null, 1, zhang);
        assertTrue(picker.isFinishing());
        assertEquals(AtFriendListActivity.RESULT_CODE, shadowOf(picker).getResultCode());
        assertEquals(zhang, ((User) shadowOf(picker).getResultIntent().getSerializableExtra("user")).getId());
    }

    @Test
    public void aLogInAboveTheMainScreenLoadsTheFriendsAndTheInviteLink() throws Exception {
        final long me = user("我", "13900000000");
        follow(me, user("张三", "13800000001"));
        Robolectric.buildActivity(MainFragmentsActivity.class).setup();
        logIn(me);
        app.sendBroadcast(new Intent("com.bralenex.login.success"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAccountInfo.getInstance().getFriendFromlist().size() == 1
                        && (backend.baseUrl() + "share/invite/" + me).equals(UserAccountInfo.getInstance().shareUri);
            }
        });
    }

    // ---- helpers

    private long user(String name, String phone) {
        JSONObject row = new JSONObject();
        row.put("name", name);
        row.put("phone", phone);
        row.put("headImage", "");
        row.put("createTime", System.currentTimeMillis());
        return backend.store.table("users").insert(row);
    }

    private long logIn(long userId) {
        UserAccountInfo.getInstance().setSession(backend.newToken(userId));
        UserAccountInfo.getInstance().setId(userId);
        return userId;
    }

    private void follow(long userId, long targetId) {
        JSONObject row = new JSONObject();
        row.put("userId", userId);
        row.put("targetId", targetId);
        row.put("createTime", System.currentTimeMillis());
        backend.store.table("follows").insert(row);
    }

    private void post(long userId, String description, long createTime) {
        JSONObject row = new JSONObject();
        row.put("userId", userId);
        row.put("description", description);
        JSONArray images = new JSONArray();
        images.add("http://img.example/" + createTime + ".jpg");
        row.put("images", images);
        row.put("createTime", createTime);
        backend.store.table("posts").insert(row);
    }

    private void contact(long userId, String name, String phone) {
        JSONObject row = new JSONObject();
        row.put("userId", userId);
        row.put("name", name);
        row.put("phone", phone);
        backend.store.table("contacts").insert(row);
    }

    private void locate(long userId, double lat, double lon) {
        JSONObject row = new JSONObject();
        row.put("userId", userId);
        row.put("lat", lat);
        row.put("lon", lon);
        backend.store.table("locations").insert(row);
    }

    /** The network position the device reports. */
    private void setDevicePosition(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextStarted();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static <T extends Fragment> T fragment(MainFragmentsActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    private static FindListAdapter findAdapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (FindListAdapter) adapter;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /** A small PNG picture. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The device's phone book: two entries, one of them a registered user's number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {"林小夏", "+86 138-0000-0001"});
            cursor.addRow(new Object[] {"王五", "13700000000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The device's geocoder: every position is in Beijing. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }
}
