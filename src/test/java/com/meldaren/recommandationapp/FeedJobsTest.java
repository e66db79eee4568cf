package com.meldaren.recommandationapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.bralenex.wxapi.WXEntryActivity;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.data.SearchCategory;
import com.meldaren.recommandationapp.model.FeedDetailInfo;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.choice.HomeChoiceFragment;
import com.meldaren.recommandationapp.mvp.choice.model.ChoiceItem;
import com.meldaren.recommandationapp.ui.AtFriendListActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.LoginActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed, channels, operation slots, post and video detail, comments that mention
 * friends, praises, favourites, deleting and sharing a post, following; through the app's screens
 * against the stand-in backend.
 */
public class FeedJobsTest extends BackendTestCase {

    // ------------------------------------------------------------------ home feed

    @Test
    public void homeFeedShowsNewestPostsAndChannelsLoadsTheNextPageAndRefreshes() throws Exception {
        long writer = user("林小夏");
        channels();
        for (int i = 1; i <= 35; i++) {
            post(writer, "第" + i + "条", 998083, 1000L * i);
        }
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 30);
        assertEquals("第35条", items(ptr).get(0).getDescription());
        assertEquals("第6条", items(ptr).get(29).getDescription());

        GridView grid = channelGrid(main);
        assertEquals("电影", ((SearchCategory) grid.getAdapter().getItem(0)).name);

        pullUp(ptr);
        waitForItems(ptr, 35);
        assertEquals("第1条", items(ptr).get(34).getDescription());

        String[] actions = {"com.bralenex.force_refresh", "com.bralenex.login.success", "com.bralenex.logout"};
        for (int i = 0; i < actions.length; i++) {
            final String text = "新的第" + i + "条";
            post(writer, text, 998083, 100000L + i);
            app.sendBroadcast(new Intent(actions[i]));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !items(ptr).isEmpty() && text.equals(items(ptr).get(0).getDescription());
                }
            });
        }
    }

    @Test
    public void pullingTheHomeFeedDownAddsOnlyWhatItHasNotGivenYet() throws Exception {
        long writer = user("林小夏");
        post(writer, "第1条", 998083, 1000L);
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 1);

        post(writer, "第2条", 998083, 2000L);
        fragment(main, HomeChoiceFragment.class).doPullrefresh();
        waitForItems(ptr, 2);
        assertEquals("第2条", items(ptr).get(0).getDescription());
    }

    // ------------------------------------------------------------------ channels

    @Test
    public void aChannelCellOpensOnlyThatChannelsPosts() throws Exception {
        long writer = user("周以恒");
        channels();
        post(writer, "一本好书", 998081, 1000);
        post(writer, "一部好电影", 998083, 2000);
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        GridView grid = channelGrid(main);
        assertEquals("读书", ((SearchCategory) grid.getAdapter().getItem(1)).name);
        grid.getChildAt(1).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(10, intent.getIntExtra("pagetype", 0));
        CommenActivity channel = Robolectric.buildActivity(CommenActivity.class, intent).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) channel.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 1);
        idle(1000);
        assertEquals(1, items(ptr).size());
        assertEquals("一本好书", items(ptr).get(0).getDescription());
    }

    @Test
    public void theMoreCellListsAllChannelsAndOneOpensAsAChannel() throws Exception {
        channels();
        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        GridView grid = channelGrid(main);
        assertEquals("更多", ((SearchCategory) grid.getAdapter().getItem(4)).name);
        grid.getChildAt(4).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(17, intent.getIntExtra("pagetype", 0));
        CommenActivity all = Robolectric.buildActivity(CommenActivity.class, intent).setup().get();
        assertTrue(AppStart.visibleTexts(all.getWindow().getDecorView()).contains("- 数码 -"));
        findText(all.getWindow().getDecorView(), "游戏应用").performClick();

        Intent channel = shadowOf(app).getNextStartedActivity();
        assertEquals(10, channel.getIntExtra("pagetype", 0));
        SearchCategory category = (SearchCategory) channel.getBundleExtra("Bundle").getSerializable("Fragment_CataGroy");
        assertEquals("1182629", category.tagId);
    }

    // ------------------------------------------------------------------ operation slots

    @Test
    public void anOperationSlotOpensTheTargetItsTypeNames() throws Exception {
        long writer = user("林小夏");
        long post = post(writer, "运营位指向的内容", 998083, 1000);
        JSONObject slot = new JSONObject();
        slot.put("title", "今日推荐");
        slot.put("image", "");
        slot.put("btnOne", "去看看");
        slot.put("btnOneType", 16);
        slot.put("btnOneParam", String.valueOf(post));
        slot.put("tagId", 0);
        backend.store.table("operations").insert(slot);

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 2);
        ListView list = ptr.getRefreshableView();
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post, intent.getLongExtra("contentId", 0));
    }

    // ------------------------------------------------------------------ post detail

    @Test
    public void postDetailShowsTextPhotosPraisesAndCommentsAndCachesThem() throws Exception {
        long writer = user("林小夏");
        long reader = user("周以恒");
        long post = post(writer, "周末看的电影", 998083, 1000, "http://img.example/a.jpg", "http://img.example/b.jpg");
        praise(post, reader);
        comment(post, reader, "配乐很好听");
        comment(post, writer, "是的");

        FeedDetailActivity detail = openDetail(post);
        assertEquals("周末看的电影", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(2, ((GridView) detail.findViewById(R.id.photos)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_praise_detail).getVisibility());
        assertEquals(2, ((ListView) detail.findViewById(R.id.ll_comments)).getAdapter().getCount());
        FeedDetailInfo cached = (FeedDetailInfo) CacheManager.loadCache(detail, "cache_comments" + post, true);
        assertEquals(2, cached.recommend.getComments().size());
        assertEquals(1, cached.recommend.getPraiseCount());
    }

    // ------------------------------------------------------------------ video detail

    @Test
    public void aVideoPostOpensTheVideoDetailWhichPlaysTheVideo() throws Exception {
        long writer = user("陈默");
        String video = backend.saveUpload("v.mp4", new byte[] {0, 0, 0, 24});
        long post = post(writer, "红烧肉的做法", 1339302, 1000);
        backend.store.table("posts").get(post).put("mediaCode", 1);
        backend.store.table("posts").get(post).put("videoUrl", video);

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 1);
        ListView list = ptr.getRefreshableView();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedVideoDetailActivity.class.getName(), intent.getComponent().getClassName());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final FeedVideoDetailActivity detail = Robolectric.buildActivity(FeedVideoDetailActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("红烧肉的做法", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        detail.findViewById(R.id.fl_play).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_first_screen).getVisibility());
        Field player = FeedVideoDetailActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(detail)).getState());
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void aCommentWithAnAtFriendPickedFromTheFriendListShowsOnThePost() throws Exception {
        long writer = user("林小夏");
        long friend = user("周以恒");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        login("陈默");
        User known = new User();
        known.setId(friend);
        known.setName("周以恒");
        known.setHeadImage("");
        known.setHeadImageSmall("");
        UserAccountInfo.getInstance().initFriendList(new ArrayList<User>(Arrays.asList(known)));

        final FeedDetailActivity detail = openDetail(post);
        Dialog input = openCommentInput(detail);
        EditText edit = (EditText) input.findViewById(R.id.edit_content);
        edit.append("一起去吧 ");
        edit.append("@");
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(117, picker.requestCode);
        AtFriendListActivity friends = Robolectric.buildActivity(AtFriendListActivity.class, picker.intent).setup().get();
        ListView list = (ListView) friends.findViewById(R.id.lv_friends);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(friends.isFinishing());

        shadowOf(detail).receiveResult(picker.intent, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
        assertEquals("一起去吧 @周以恒 ", edit.getText().toString());
        input.findViewById(R.id.btn_send).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView comments = (ListView) detail.findViewById(R.id.ll_comments);
                return comments.getAdapter() != null && comments.getAdapter().getCount() == 1;
            }
        });
        String stored = backend.store.table("comments").all().get(0).getString("content");
        assertTrue(stored.contains(String.valueOf(friend)) && stored.contains("@周以恒"));
        View row = ((ListView) detail.findViewById(R.id.ll_comments)).getAdapter().getView(0, null, null);
        assertEquals("一起去吧 @周以恒", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        long writer = user("林小夏");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        login("陈默");
        FeedDetailActivity detail = openDetail(post);
        Dialog input = openCommentInput(detail);
        input.findViewById(R.id.btn_send).performClick();
        idle(1000);
        assertEquals(0, backend.store.table("comments").size());
        assertFalse("发布评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(input.isShowing());
    }

    // ------------------------------------------------------------------ copy and delete

    @Test
    public void myCommentCanBeCopiedAndDeletedOthersOnlyCopied() throws Exception {
        long writer = user("林小夏");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        long me = login("陈默");
        comment(post, writer, "欢迎来吃");
        comment(post, me, "地址在哪里");

        final FeedDetailActivity detail = openDetail(post);
        ListView comments = (ListView) detail.findViewById(R.id.ll_comments);
        View others = longPressComment(detail, comments, 0);
        assertEquals(View.GONE, others.findViewById(R.id.delete_content).getVisibility());
        others.findViewById(R.id.copy_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("欢迎来吃", clipboard.getText().toString());

        View mine = longPressComment(detail, comments, 1);
        mine.findViewById(R.id.delete_content).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) detail.findViewById(R.id.ll_comments);
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, backend.store.table("comments").size());
        assertEquals("欢迎来吃", backend.store.table("comments").all().get(0).getString("content"));
    }

    // ------------------------------------------------------------------ praise

    @Test
    public void praiseAndUnpraiseChangeTheCountAndThePraisers() throws Exception {
        long writer = user("林小夏");
        final long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        final long me = login("陈默");
        FeedDetailActivity detail = openDetail(post);

        detail.findViewById(R.id.praise_layout).performClick();
        waitForImage(detail, R.id.praise_layout, R.drawable.wordmouth_praised);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_praise_detail).getVisibility());
        assertEquals(1, backend.store.table("praises").where("postId", post).size());
        assertNotNull(backend.store.table("praises").first("postId", post, "userId", me));

        detail.findViewById(R.id.praise_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        waitForImage(detail, R.id.praise_layout, R.drawable.wordmouth_unpraise);
        assertEquals(0, backend.store.table("praises").size());
    }

    @Test
    public void praisingLoggedOutOpensLogin() throws Exception {
        long writer = user("林小夏");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        FeedDetailActivity detail = openDetail(post);
        detail.findViewById(R.id.praise_layout).performClick();
        idle(500);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, backend.store.table("praises").size());
    }

    // ------------------------------------------------------------------ wish list

    @Test
    public void theWishListIconAddsThePostToMyFavouritesAndRemovesIt() throws Exception {
        long writer = user("林小夏");
        final long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        final long me = login("陈默");
        FeedDetailActivity detail = openDetail(post);

        detail.findViewById(R.id.share_add_wishlist).performClick();
        waitForImage(detail, R.id.share_add_wishlist, R.drawable.feed_word_mouth_wishlist_red);
        assertNotNull(backend.store.table("favorites").first("postId", post, "userId", me));

        detail.findViewById(R.id.share_add_wishlist).performClick();
        waitForImage(detail, R.id.share_add_wishlist, R.drawable.feed_word_mouth_wishlist_gray);
        assertEquals(0, backend.store.table("favorites").size());
    }

    // ------------------------------------------------------------------ delete a post

    @Test
    public void iDeleteMyPostAndItLeavesTheFeed() throws Exception {
        long me = login("林小夏");
        long post = post(me, "要删掉的一条", 1339302, 1000);
        post(me, "留下的一条", 1339302, 2000);
        final FeedDetailActivity detail = openDetail(post);

        detail.findViewById(R.id.right_imageview_1).performClick();
        idle(100);
        View sheet = sheet(detail);
        sheet.findViewById(R.id.delete_feed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertNull(backend.store.table("posts").get(post));

        MainFragmentsActivity main = Robolectric.buildActivity(MainFragmentsActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.lv_item_news);
        waitForItems(ptr, 1);
        idle(1000);
        assertEquals(1, items(ptr).size());
        assertEquals("留下的一条", items(ptr).get(0).getDescription());
    }

    // ------------------------------------------------------------------ share

    @Test
    public void sharingSendsThePostToWeChatAndWeiboCopiesItsTextAndASuccessFinishesTheMission() throws Exception {
        long writer = user("林小夏");
        String image = backend.saveUpload("a.png", png());
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000, image);
        tag(1339302, "美食", "生活");
        final long me = login("陈默");
        FeedDetailActivity detail = openDetail(post);
        String link = backend.baseUrl() + "recommend/shareimg?recommendId=" + post;

        detail.findViewById(R.id.share_view).performClick();
        idle(100);
        sheet(detail).findViewById(R.id.share_to_sence).performClick();
        waitForLog("WXAPI", "description=新开的牛肉粉店 url=" + link);

        detail.findViewById(R.id.share_view).performClick();
        idle(100);
        sheet(detail).findViewById(R.id.share_to_timeline).performClick();
        waitForLog("WXAPI", "timeline title=林小夏·美食专栏的照片 - ");

        detail.findViewById(R.id.share_view).performClick();
        idle(100);
        sheet(detail).findViewById(R.id.share_to_weibo).performClick();
        waitForLog("WeiboShare", "page title=林小夏·美食专栏的照片 - ");

        detail.findViewById(R.id.right_imageview_1).performClick();
        idle(100);
        sheet(detail).findViewById(R.id.copy_feed).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("新开的牛肉粉店", clipboard.getText().toString());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class).putExtras(extras)).setup();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.table("finishedTasks").first("userId", me, "taskType", 3) != null;
            }
        });
    }

    @Test
    public void aPostSharedFromAListGoesToWeChatAsTheCardTheServerDraws() throws Exception {
        long writer = user("林小夏");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000, backend.saveUpload("a.png", png()));
        login("陈默");
        Bundle args = new Bundle();
        args.putLong("userId", writer);
        Intent intent = new Intent(app, CommenActivity.class).putExtra("pagetype", 2).putExtra("Bundle", args);
        final CommenActivity posts = Robolectric.buildActivity(CommenActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts.findViewById(R.id.share_feed) != null;
            }
        });
        posts.findViewById(R.id.share_feed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        posts.getSupportFragmentManager().findFragmentByTag("shareFragment").getView()
                .findViewById(R.id.share_to_sence).performClick();

        HttpURLConnection card = (HttpURLConnection) new URL(backend.baseUrl()
                + "recommend/shareimg?recommendId=" + post).openConnection();
        assertEquals("image/png", card.getContentType());
        BufferedImage image = ImageIO.read(card.getInputStream());
        assertEquals(600, image.getWidth());
        assertEquals(800, image.getHeight());
        waitForLog("WXAPI", "session title=null description=null image=" + card.getContentLength() + " bytes");
    }

    // ------------------------------------------------------------------ follow

    @Test
    public void followAndUnfollowTheWriterFromThePost() throws Exception {
        final long writer = user("林小夏");
        long post = post(writer, "新开的牛肉粉店", 1339302, 1000);
        final long me = login("陈默");
        final FeedDetailActivity detail = openDetail(post);
        final TextView follow = (TextView) detail.findViewById(R.id.tv_follow);
        assertEquals("+ 关注", follow.getText().toString());

        JSONObject back = new JSONObject();
        back.put("userId", writer);
        back.put("targetId", me);
        backend.store.table("follows").insert(back);
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "相互关注".equals(follow.getText().toString());
            }
        });
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(backend.store.table("follows").first("userId", me, "targetId", writer));

        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+ 关注".equals(follow.getText().toString());
            }
        });
        assertNull(backend.store.table("follows").first("userId", me, "targetId", writer));

        // A third tap follows again.
        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "相互关注".equals(follow.getText().toString());
            }
        });
        assertNotNull(backend.store.table("follows").first("userId", me, "targetId", writer));
    }

    // ------------------------------------------------------------------ helpers

    private long user(String name) {
        JSONObject user = new JSONObject();
        user.put("name", name);
        user.put("headImage", "");
        user.put("gender", 1);
        return backend.store.table("users").insert(user);
    }

    /** A new user, logged in on the app as a login would leave it. */
    private long login(String name) {
        long id = user(name);
        UserAccountInfo account = UserAccountInfo.getInstance();
        account.setId(id);
        account.setName(name);
        account.setHeadImageSmall("");
        account.setSession(backend.newToken(id));
        return id;
    }

    private long post(long userId, String text, long tagId, long time, String... images) {
        JSONObject post = new JSONObject();
        post.put("userId", userId);
        post.put("description", text);
        post.put("tagId", tagId);
        post.put("images", new JSONArray(new ArrayList<Object>(Arrays.asList((Object[]) images))));
        post.put("createTime", time);
        return backend.store.table("posts").insert(post);
    }

    private void tag(long id, String name, String parent) {
        JSONObject tag = new JSONObject();
        tag.put("id", id);
        tag.put("name", name);
        tag.put("parentName", parent);
        backend.store.table("tags").insert(tag);
    }

    private void channels() {
        tag(998083, "电影", "影视");
        tag(998081, "读书", "文化");
        tag(1339302, "美食", "生活");
        tag(1147863, "购物", "生活");
        tag(1182629, "游戏应用", "数码");
    }

    private void praise(long post, long userId) {
        JSONObject praise = new JSONObject();
        praise.put("postId", post);
        praise.put("userId", userId);
        backend.store.table("praises").insert(praise);
    }

    private void comment(long post, long userId, String content) {
        JSONObject comment = new JSONObject();
        comment.put("postId", post);
        comment.put("userId", userId);
        comment.put("content", content);
        comment.put("createTime", System.currentTimeMillis() + backend.store.table("comments").size());
        backend.store.table("comments").insert(comment);
    }

    private FeedDetailActivity openDetail(long post) throws Exception {
        Intent intent = new Intent(app, FeedDetailActivity.class).putExtra("contentId", post);
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.ll_rec_detail).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /** Taps the comment action and returns the input dialog it opens (100 ms later). */
    private Dialog openCommentInput(FeedDetailActivity detail) throws Exception {
        detail.findViewById(R.id.comment_layout).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.edit_content) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private View longPressComment(FeedDetailActivity detail, ListView comments, int position) {
        comments.getAdapter().getView(position, null, comments).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = detail.getSupportFragmentManager().findFragmentByTag("longPressFragment");
        return fragment.getView();
    }

    /** The share sheet the screen shows. */
    private View sheet(FeedDetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle();
        return detail.getSupportFragmentManager().findFragmentByTag("shareFragment").getView();
    }

    private static void waitForImage(final Activity activity, final int id, final int drawable) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId() == drawable;
            }
        });
    }

    private static void waitForLog(final String tag, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                    if (item.msg.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The channel grid of the home feed, once it shows the server's channels and the more cell. */
    private static GridView channelGrid(final Activity main) throws Exception {
        final GridView[] grid = new GridView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                grid[0] = find(main.getWindow().getDecorView(), GridView.class);
                return grid[0] != null && grid[0].getChildCount() == 5
                        && "电影".equals(((SearchCategory) grid[0].getAdapter().getItem(0)).name);
            }
        });
        return grid[0];
    }

    /** The feed items of a HomeChoiceFragment list, without its headers. */
    private static List<ChoiceItem> items(PullToRefreshListView ptr) {
        List<ChoiceItem> items = new ArrayList<ChoiceItem>();
        ListAdapter adapter = ptr.getRefreshableView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add((ChoiceItem) adapter.getItem(i));
        }
        return items;
    }

    private static void waitForItems(final PullToRefreshListView ptr, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(ptr).size() == count && !ptr.isPullRefreshing() && !ptr.isPullLoading();
            }
        });
    }

    /** Scrolls the list to its end and drags it up past the footer, as a finger does. */
    private static void pullUp(PullToRefreshListView ptr) throws Exception {
        ListView list = ptr.getRefreshableView();
        list.setSelection(list.getAdapter().getCount() - 1);
        idle(100);
        long time = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y - 800, 0));
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
