package com.meldaren.recommandationapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.album.PhotoAlbumItem;
import com.meldaren.recommandationapp.app.AppInfoManager;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.module.photochooser.crop.CropImageActivity;
import com.meldaren.recommandationapp.module.photochooser.zoom.GalleryReviewFragment;
import com.meldaren.recommandationapp.module.photochooser.zoom.LongPressDialogFragment;
import com.meldaren.recommandationapp.mvp.Publish.ColumnSelectTagFragment;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.mvp.Publish.PublishSelectColumnFragment;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.photolist.presenter.PhotoListPresenter;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.CreateColumnActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.LoginActivity;
import com.meldaren.recommandationapp.ui.SearchEntityFromWebActivity;
import com.meldaren.recommandationapp.ui.TagRecSearchActivity;
import com.meldaren.recommandationapp.ui.fragment.CommenEntitydetailFragment;
import com.meldaren.recommandationapp.ui.fragment.EntityDetailRecListFragment;
import com.meldaren.recommandationapp.ui.fragment.NewEntityDetailFragment;
import com.meldaren.recommandationapp.ui.fragment.SpiderInfoFragment;
import com.meldaren.recommandationapp.ui.popdialog.EntityMoreInfoPopFragment;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.popdialog.SearchFromWebDialogFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Things, search, photos, columns and publishing, through the screens and the stand-in
 * server.
 */
@SuppressWarnings("unchecked")
public class ThingJobsTest extends BackendTestCase {

    // ------------------------------------------------------------------ things

    @Test
    public void entityDetailShowsTheThingAndWhatFriendsSaidAndLeadsToRecommendIt() throws Exception {
        JSONObject me = login("我");
        JSONObject friend = user("朋友");
        follow(me, friend);
        long book = thing("三体", 10008, null);
        post(friend, book, "好看");

        final EntityDetailActivity activity = start(EntityDetailActivity.class,
                new Intent().putExtra("entity", book));
        waitForRow(activity, "好看");
        assertNotNull(fragment(activity, CommenEntitydetailFragment.class));
        assertTrue(texts(activity).contains("三体"));
        assertTrue(rows(activity).contains("朋友们的评价"));

        activity.findViewById(R.id.publish_disscuss).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoChooseActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(book, ((Entity) next.getSerializableExtra("RECOM_ENTITY")).getId());
        assertEquals(9, next.getIntExtra("extra.max_count", 0));
    }

    @Test
    public void aThingsPageListsWhatFriendsSaidAndWhatOthersSaidOnceEach() throws Exception {
        JSONObject me = login("我");
        JSONObject friend = user("朋友");
        follow(me, friend);
        long book = thing("三体", 10008, null);
        post(friend, book, "好看");
        post(user("路人"), book, "一般");

        EntityDetailActivity activity = start(EntityDetailActivity.class, new Intent().putExtra("entity", book));
        waitForRow(activity, "一般");
        List<String> rows = rows(activity);
        assertEquals(1, Collections.frequency(rows, "好看"));
        assertEquals(1, Collections.frequency(rows, "一般"));
        assertTrue(rows.indexOf("朋友们的评价") < rows.indexOf("好看"));
        assertTrue(rows.indexOf("好看") < rows.indexOf("一般"));
    }

    @Test
    public void aVoteAmongAThingsPostsShowsAsAVoteRow() throws Exception {
        login("我");
        long book = thing("三体", 10008, null);
        post(user("路人"), book, "一般");
        backend.store.table("posts").get(post(user("投票的人"), book, "选哪本")).put("contentType", 5);

        EntityDetailActivity activity = start(EntityDetailActivity.class, new Intent().putExtra("entity", book));
        waitForRow(activity, "一般");
        assertTrue(rows(activity).contains("投票"));
    }

    @Test
    public void aFilmGetsTheNewDetailPageWhoseLinkAndWishListButtonsWork() throws Exception {
        login("我");
        long film = thing("星际穿越", 10000, thirdParty(new String[] {"豆瓣", "http://m.douban.example/movie/1"}));

        final EntityDetailActivity activity = start(EntityDetailActivity.class, new Intent().putExtra("entity", film));
        waitForText(activity, "加入心愿单");
        assertNotNull(fragment(activity, NewEntityDetailFragment.class));
        assertTrue(texts(activity).contains("星际穿越"));

        activity.findViewById(R.id.entity_more_info).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(X5WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.douban.example/movie/1", web.getStringExtra("channel"));

        activity.findViewById(R.id.action_item_3).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.table("favorites").size() == 1;
            }
        });
        assertEquals(film, backend.store.table("favorites").all().get(0).getLongValue("entityId"));
    }

    @Test
    public void buyingInTheShopReachesTheTradeStandInWhichCannotReachTheShop() throws Exception {
        login("我");
        long bag = thing("帆布包", 10030, thirdParty(new String[] {"淘宝", "http://h5.m.taobao.example/detail.htm?id=42"},
                new String[] {"京东", "http://item.m.jd.example/product/7.html"}));

        final EntityDetailActivity activity = start(EntityDetailActivity.class, new Intent().putExtra("entity", bag));
        waitForText(activity, "购买");
        activity.findViewById(R.id.action_item_1).performClick();
        idle();
        assertEquals(1, tradeShown("item 42 "));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(texts(activity).contains("帆布包"));

        // Two links: the pop-up lists them; 淘宝 goes to the trade stand-in too.
        activity.findViewById(R.id.entity_more_info).performClick();
        idle();
        EntityMoreInfoPopFragment links = fragment(activity, EntityMoreInfoPopFragment.class);
        assertNotNull(links);
        GridLayout grid = (GridLayout) links.getView().findViewById(R.id.grid_layout);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.item_poster).performClick();
        idle();
        assertEquals(2, tradeShown("item 42 "));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(fragment(activity, EntityMoreInfoPopFragment.class));

        // Any other thing: the 淘宝 icon of its detail page.
        long book = thing("三体", 10008, thirdParty(new String[] {"淘宝", "http://h5.m.taobao.example/detail.htm?id=7"}));
        final EntityDetailActivity other = start(EntityDetailActivity.class, new Intent().putExtra("entity", book));
        // The detail fragment, and with it the icons, comes with the entity/detail reply.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup icons = (ViewGroup) other.findViewById(R.id.more_info_entra_layout);
                return icons != null && icons.getChildCount() == 1;
            }
        });
        ((ViewGroup) other.findViewById(R.id.more_info_entra_layout)).getChildAt(0).findViewById(R.id.item_poster).performClick();
        assertEquals(1, tradeShown("item 7 "));
    }

    @Test
    public void theAlbumOfAThingListsThePhotosOfItsPostsAndOpensThemFullScreen() throws Exception {
        login("我");
        JSONObject someone = user("某人");
        long film = thing("星际穿越", 10000, null);
        post(someone, film, "一");
        post(someone, film, "二");
        Entity entity = new Entity();
        entity.setId(film);
        entity.setName("星际穿越");

        final PhotoChooseActivity2 activity = start(PhotoChooseActivity2.class, new Intent()
                .putExtra("extra.mode", 4).putExtra("entity", entity));
        final GridView grid = (GridView) activity.findViewById(R.id.photos);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals("星际穿越", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.photo).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(1, review.getIntExtra("default_selection", -1));
        assertEquals(2, ((List<?>) review.getSerializableExtra("paths")).size());
    }

    @Test
    public void aUsersReviewsOfAThingAreListed() throws Exception {
        JSONObject friend = user("朋友");
        follow(login("我"), friend);
        long book = thing("三体", 10008, null);
        post(friend, book, "第一遍");
        post(friend, book, "第二遍");

        Bundle args = new Bundle();
        args.putLong("userId", friend.getLongValue("id"));
        args.putLong("tagId", book);
        final CommenActivity activity = start(CommenActivity.class, new Intent()
                .putExtra("pagetype", CommenActivity.USER_PUBLISH_PAGE).putExtra("Bundle", args));
        waitForRow(activity, "第二遍");
        assertNotNull(fragment(activity, EntityDetailRecListFragment.class));
        assertTrue(rows(activity).contains("第一遍"));
        assertTrue(texts(activity).contains("朋友的发布"));
    }

    // ------------------------------------------------------------------ publishing

    @Test
    public void aPostAboutAThingGoesOutWithItsPhotosAndShowsInTheFeedAndTheProfile() throws Exception {
        JSONObject me = login("我");
        long column = column(me, tag("读书"), "我的书单");
        long book = thing("三体", 10008, null);

        final NewPublishActivity activity = start(NewPublishActivity.class, new Intent()
                .putExtra("photos", photos(localPicture("a.png", 40, 30), localPicture("b.png", 30, 40)))
                .putExtra("RECOM_ENTITY", entityOf(book))
                .putExtra("intent_data", columnItem(column)));
        assertTrue(texts(activity).contains("三体"));
        ((EditText) activity.findViewById(R.id.input_edit_text)).setText("推荐给大家");
        activity.findViewById(R.id.publish_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject post = backend.store.table("posts").all().get(0);
        assertEquals("推荐给大家", post.getString("description"));
        assertEquals(book, post.getLongValue("entityId"));
        assertEquals(column, post.getLongValue("columnId"));
        assertEquals(2, post.getJSONArray("images").size());
        assertTrue(get(post.getJSONArray("images").getString(0)).length > 0);

        String feed = new String(get(backend.baseUrl() + "top/recommed?size=30"), "UTF-8");
        assertTrue(feed.contains("推荐给大家"));
        String profile = new String(get(backend.baseUrl() + "profile/feed?size=30&page=1&friendId="
                + me.getLongValue("id") + "&token=" + UserAccountInfo.getInstance().getSession()), "UTF-8");
        assertTrue(profile.contains("推荐给大家"));
    }

    @Test
    public void withoutAColumnThePickerOpensItsFooterLeadsToANewColumnAndAPlainPostGoesOut() throws Exception {
        JSONObject me = login("我");
        long column = column(me, tag("读书"), "我的书单");

        final NewPublishActivity activity = start(NewPublishActivity.class, new Intent()
                .putExtra("photos", photos(localPicture("a.png", 40, 30))));
        activity.findViewById(R.id.publish_button).performClick();
        idle();
        final PublishSelectColumnFragment picker = fragment(activity, PublishSelectColumnFragment.class);
        assertNotNull(picker);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return columnList(picker).getAdapter() != null && columnList(picker).getAdapter().getCount() > 1;
            }
        });
        ListView columns = columnList(picker);
        assertTrue(texts(columns.getAdapter().getView(0, null, columns)).contains("我的书单"));

        columns.getAdapter().getView(columns.getAdapter().getCount() - 1, null, columns).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateColumnActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("from_publish", false));

        columns.performItemClick(null, 0, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JSONObject post = backend.store.table("posts").all().get(0);
        assertEquals(column, post.getLongValue("columnId"));
        assertEquals(0, post.getLongValue("entityId"));
        assertEquals(1, post.getJSONArray("images").size());
    }

    @Test
    public void aThingReadFromAWebPageIsPublishedAsANewThingBoughtOnThatSite() throws Exception {
        JSONObject me = login("我");
        long column = column(me, tag("购物"), "好物");
        spider("购物", "淘宝", "http://s.m.shop.example/h5?q={{keyword}}", "http://h5.m.shop.example/detail.htm", "");

        ActivityController<NewPublishActivity> controller = Robolectric.buildActivity(NewPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewPublishActivity.class)
                        .putExtra("photos", photos(localPicture("a.png", 40, 30)))
                        .putExtra("intent_data", columnItem(column))).setup();
        final NewPublishActivity activity = controller.get();
        // The user picks the kind of thing, which opens the search for one, and from there the web.
        activity.findViewById(R.id.add_info_layout).performClick();
        idle();
        ViewGroup kinds = (ViewGroup) activity.findViewById(R.id.search_cata_list);
        for (int i = 0; i < kinds.getChildCount(); i++) {
            if (texts(kinds.getChildAt(i)).contains("购物")) {
                kinds.getChildAt(i).performClick();
            }
        }
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagRecSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("SEARCH_COME_FROM", 0));
        SearchFromWebData web = new SearchFromWebData();
        web.name = "帆布包";
        web.image = new ArrayList<String>();
        web.image.add("http://img.shop.example/bag.jpg");
        web.originalData = "{\"categoryId\":10030,\"name\":\"帆布包\",\"image\":[\"http://img.shop.example/bag.jpg\"],"
                + "\"price\":\"59元\",\"sourceName\":\"淘宝\",\"sourceId\":\"tb_42\"}";
        controller.newIntent(new Intent().putExtra("RECOM_WEB_DATA", web));
        assertTrue(texts(activity).contains("帆布包"));

        activity.findViewById(R.id.publish_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JSONObject thing = backend.store.table("entities").first("sourceId", "tb_42");
        assertEquals("帆布包", thing.getString("name"));
        assertEquals("59元", thing.getJSONArray("descriptions").getString(0));
        assertEquals(thing.getLongValue("id"), backend.store.table("posts").all().get(0).getLongValue("entityId"));

        EntityDetailActivity page = start(EntityDetailActivity.class, new Intent().putExtra("entity", thing.getLongValue("id")));
        waitForText(page, "购买");
        page.findViewById(R.id.action_item_1).performClick();
        idle();
        assertEquals(1, tradeShown("item 42 "));
    }

    @Test
    public void withoutAPhotoNothingIsSent() throws Exception {
        JSONObject me = login("我");
        long column = column(me, tag("读书"), "我的书单");
        NewPublishActivity activity = start(NewPublishActivity.class, new Intent()
                .putExtra("intent_data", columnItem(column)));
        ((EditText) activity.findViewById(R.id.input_edit_text)).setText("只有字");
        activity.findViewById(R.id.publish_button).performClick();
        assertEquals("没有图哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, backend.store.table("posts").size());
    }

    // ------------------------------------------------------------------ photos

    @Test
    public void picksPhotosFromTheAlbumsUpToTheMaximumAndHandsThemToPublishing() throws Exception {
        File first = gallery("DCIM/Camera", "a.png", 1000);
        gallery("DCIM/Camera", "b.png", 2000);
        File download = gallery("Download", "c.png", 3000);

        final PhotoChooseActivity2 activity = start(PhotoChooseActivity2.class, new Intent()
                .putExtra("extra.mode", 2).putExtra("extra.max_count", 2));
        final GridView grid = (GridView) activity.findViewById(R.id.photos);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        // The first cell is the camera; the photos follow, newest first.
        cell(grid, 1).findViewById(R.id.image).performClick();
        cell(grid, 3).findViewById(R.id.image).performClick();
        assertEquals("确定(2/2)", ((TextView) activity.findViewById(R.id.complete)).getText().toString());
        cell(grid, 2).findViewById(R.id.image).performClick();
        assertEquals(activity.getString(R.string.photo_chooser_max_count, 2), ShadowToast.getTextOfLatestToast());

        // Another album: only its photos show, the choice stays. The albums (全部图片, Camera,
        // Download) are read on a thread of their own.
        final List<PhotoAlbumItem> albumsRead = ((PhotoListPresenter) read(activity, "mPhotoPresenter")).getmListAlbum();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return albumsRead.size() == 3;
            }
        });
        activity.findViewById(R.id.title).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_albums);
        int downloads = -1;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (texts(albums.getAdapter().getView(i, null, albums)).toString().contains("Download")) {
                downloads = i;
            }
        }
        albums.performItemClick(null, downloads, 0);
        assertEquals("Download", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(download.getAbsolutePath(), ((RecPhoto) grid.getAdapter().getItem(1)).origin);

        activity.findViewById(R.id.complete).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        List<RecPhoto> chosen = (List<RecPhoto>) publish.getSerializableExtra("photos");
        assertEquals(2, chosen.size());
        assertEquals(download.getAbsolutePath(), chosen.get(0).origin);
        assertEquals(first.getAbsolutePath(), chosen.get(1).origin);
    }

    @Test
    public void anAvatarPickedAtSignUpIsCroppedToTheAskedSize() throws Exception {
        File picture = gallery("DCIM/Camera", "wide.png", 1000, 1200, 800);

        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("isLogin", false));
        login.findViewById(R.id.img_badge).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);

        final PhotoChooseActivity2 chooser = start(PhotoChooseActivity2.class, pick.intent);
        final GridView grid = (GridView) chooser.findViewById(R.id.photos);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        cell(grid, 1).findViewById(R.id.photo).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, crop.requestCode);
        assertEquals(picture.getAbsolutePath(), crop.intent.getData().getPath());
        Activity cropper = start(CropImageActivity.class, crop.intent);
        for (View button : views(cropper.getWindow().getDecorView(), TextView.class)) {
            if ("确定".equals(((TextView) button).getText().toString())) {
                button.performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(login).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Field avatar = LoginActivity.class.getDeclaredField("mUserIconUri");
        avatar.setAccessible(true);
        File cropped = new File(String.valueOf(avatar.get(login)));
        BufferedImage image = ImageIO.read(cropped);
        assertEquals(600, image.getWidth());
        assertEquals(600, image.getHeight());
    }

    @Test
    public void reviewingPhotosFullScreenSelectsUpToTheMaximumAndSavesOnLongPress() throws Exception {
        ArrayList<RecPhoto> paths = photos(localPicture("a.png", 40, 30), localPicture("b.png", 30, 40),
                localPicture("c.png", 20, 20));
        final PhotoReviewActivity activity = start(PhotoReviewActivity.class, new Intent()
                .putExtra("paths", paths).putExtra("model", 2).putExtra("extra.max_count", 1)
                .putExtra("default_selection", 1));
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
        activity.findViewById(R.id.delete).performClick();
        assertTrue(activity.findViewById(R.id.delete).isSelected());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.gallery);
        pager.setCurrentItem(2, false);
        idle();
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
        activity.findViewById(R.id.delete).performClick();
        assertFalse(activity.findViewById(R.id.delete).isSelected());
        assertEquals(activity.getString(R.string.photo_chooser_max_count, 1), ShadowToast.getTextOfLatestToast());

        // Long press on the shown photo, once it is loaded, saves it.
        final View shown = currentPage(activity, paths.get(2));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.findViewById(R.id.small_view).getVisibility() == View.GONE;
            }
        });
        shown.findViewById(R.id.image).performLongClick();
        idle();
        LongPressDialogFragment menu = fragment(activity, LongPressDialogFragment.class);
        menu.getView().findViewById(R.id.save_to_local).performClick();
        File[] saved = new File(GalleryReviewFragment.getPath()).listFiles();
        assertEquals(1, saved.length);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getData().getPath());

        activity.findViewById(R.id.complete).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        List<RecPhoto> chosen = (List<RecPhoto>) publish.getSerializableExtra("photos");
        assertEquals(1, chosen.size());
        assertEquals(paths.get(1).origin, chosen.get(0).origin);
    }

    @Test
    public void theCameraCellTakesAPhotoThatGoesStraightToPublishing() throws Exception {
        gallery("DCIM/Camera", "a.png", 1000);
        PhotoChooseActivity2 activity = start(PhotoChooseActivity2.class, new Intent()
                .putExtra("extra.mode", 2).putExtra("extra.max_count", 9));
        final GridView grid = (GridView) activity.findViewById(R.id.photos);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        cell(grid, 0).findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(121, camera.requestCode);

        // A cancelled camera leaves the chooser open.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The camera app writes the picture where it was asked to.
        File shot = new File(PhotoListPresenter.mCameraFilePath);
        writePng(shot, 30, 30);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        List<RecPhoto> chosen = (List<RecPhoto>) publish.getSerializableExtra("photos");
        assertEquals(shot.getAbsolutePath(), chosen.get(0).origin);
    }

    // ------------------------------------------------------------------ columns

    @Test
    public void aNewColumnGetsTheCategoryPickedForIt() throws Exception {
        JSONObject me = login("我");
        tag("电影");
        long books = tag("读书");

        final CreateColumnActivity activity = start(CreateColumnActivity.class, new Intent());
        activity.findViewById(R.id.rl_category).performClick();
        idle();
        final ColumnSelectTagFragment picker = fragment(activity, ColumnSelectTagFragment.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return columnList(picker).getAdapter() != null && columnList(picker).getAdapter().getCount() == 2;
            }
        });
        assertTrue(texts(columnList(picker).getAdapter().getView(1, null, columnList(picker))).contains("读书"));
        columnList(picker).performItemClick(null, 1, 0);
        assertEquals("读书", ((TextView) activity.findViewById(R.id.tv_category)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_title)).setText("我的书单");
        ((EditText) activity.findViewById(R.id.et_desc)).setText("读过的好书");
        activity.findViewById(R.id.right_imageview_1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("专栏创建成功", ShadowToast.getTextOfLatestToast());
        JSONObject column = backend.store.table("columns").all().get(0);
        assertEquals("我的书单", column.getString("columnName"));
        assertEquals("读过的好书", column.getString("description"));
        assertEquals(books, column.getLongValue("tagId"));
        assertEquals(me.getLongValue("id"), column.getLongValue("userId"));
    }

    @Test
    public void aColumnWithoutATitleIsRefused() throws Exception {
        login("我");
        CreateColumnActivity activity = start(CreateColumnActivity.class, new Intent().putExtra("tag_id", tag("读书")));
        activity.findViewById(R.id.right_imageview_1).performClick();
        assertEquals("名称和类别不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, backend.store.table("columns").size());
    }

    @Test
    public void aColumnIsRenamedAndThenDeletedWithItsPosts() throws Exception {
        JSONObject me = login("我");
        final long column = column(me, tag("读书"), "书单");
        long post = post(me, 0, "一本书");
        backend.store.table("posts").get(post).put("columnId", column);

        final CreateColumnActivity edit = start(CreateColumnActivity.class, new Intent()
                .putExtra("columnId", column).putExtra("title", "书单").putExtra("description", ""));
        ((EditText) edit.findViewById(R.id.et_title)).setText("我的书单");
        edit.findViewById(R.id.right_imageview_1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("修改专栏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我的书单", backend.store.table("columns").get(column).getString("columnName"));

        final CreateColumnActivity delete = start(CreateColumnActivity.class, new Intent()
                .putExtra("columnId", column).putExtra("title", "我的书单"));
        delete.findViewById(R.id.tv_delete).performClick();
        for (TextView button : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if ("删除".equals(button.getText().toString())) {
                button.performClick();
            }
        }
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delete.isFinishing();
            }
        });
        assertEquals("专栏已删除", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store.table("columns").get(column));
        assertEquals(0, backend.store.table("posts").size());
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchingSuggestsThingsAsTheUserTypesAndFindsThemByCategory() throws Exception {
        long book = thing("三体", 10008, null);
        long film = thing("三体 电视剧", 10001, null);
        thing("流浪地球", 10000, null);

        final TagRecSearchActivity activity = start(TagRecSearchActivity.class, new Intent());
        type(activity, "三体");
        final SpiderInfoFragment entrance = fragment(activity, SpiderInfoFragment.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spiderList(entrance).getHeaderViewsCount() == 2;
            }
        });
        List<String> suggestions = rows(activity);
        assertTrue(suggestions.contains("三体"));
        assertTrue(suggestions.contains("三体 电视剧"));
        assertFalse(suggestions.contains("流浪地球"));
        spiderList(entrance).getAdapter().getView(1, null, spiderList(entrance)).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(book, detail.getLongExtra("entity", 0));

        // The search button lists the results by category: 全部 first, then 影视.
        activity.findViewById(R.id.btn_search).performClick();
        final ViewPager pages = (ViewPager) activity.findViewById(R.id.catagroy_viewpage);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultCount(pages, 0) == 2;
            }
        });
        pages.setCurrentItem(1, false);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultCount(pages, 1) == 1;
            }
        });
        ListView films = searchResults(pages, 1);
        assertTrue(texts(films.getAdapter().getView(0, null, films)).contains("三体 电视剧"));
        films.performItemClick(null, 0, 0);
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(film, detail.getLongExtra("entity", 0));
    }

    @Test
    public void aResultFoundWhilePublishingGoesToThePublishingScreen() throws Exception {
        login("我");
        long book = thing("三体", 10008, null);
        final TagRecSearchActivity activity = start(TagRecSearchActivity.class, new Intent()
                .putExtra(TagRecSearchActivity.COME_FROM, TagRecSearchActivity.FROM_PUBLISH));
        type(activity, "三体");
        activity.findViewById(R.id.btn_search).performClick();
        final ViewPager pages = (ViewPager) activity.findViewById(R.id.catagroy_viewpage);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultCount(pages, 0) == 1;
            }
        });
        searchResults(pages, 0).performItemClick(null, 0, 0);
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(book, ((Entity) publish.getSerializableExtra("RECOM_ENTITY")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuggestionPickedFromThePublishPopUpOpensPublishingWithIt() throws Exception {
        login("我");
        long book = thing("三体", 10008, null);
        final TagRecSearchActivity activity = start(TagRecSearchActivity.class, new Intent()
                .putExtra(TagRecSearchActivity.COME_FROM, TagRecSearchActivity.FROM_PUBLISH_POPWINDOW));
        type(activity, "三体");
        final SpiderInfoFragment entrance = fragment(activity, SpiderInfoFragment.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spiderList(entrance).getHeaderViewsCount() == 1;
            }
        });
        spiderList(entrance).getAdapter().getView(0, null, spiderList(entrance)).performClick();
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(book, ((Entity) publish.getSerializableExtra("RECOM_ENTITY")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppOnThePhoneThatIsNoThingYetIsAddedAndRecommended() throws Exception {
        login("我");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.tomato";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "番茄时钟";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        final TagRecSearchActivity activity = start(TagRecSearchActivity.class, new Intent()
                .putExtra(TagRecSearchActivity.COME_FROM, TagRecSearchActivity.FROM_PUBLISH));
        type(activity, "番茄");
        final SpiderInfoFragment entrance = fragment(activity, SpiderInfoFragment.class);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spiderList(entrance).getHeaderViewsCount() == 1;
            }
        });
        assertTrue(rows(activity).contains("番茄时钟"));
        spiderList(entrance).getAdapter().getView(0, null, spiderList(entrance)).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        JSONObject thing = backend.store.table("entities").first("pkgName", "com.example.tomato");
        assertEquals("番茄时钟", thing.getString("name"));
        assertEquals(10003, thing.getLongValue("categoryId"));
        assertEquals(1, thing.getJSONArray("images").size());
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(thing.getLongValue("id"), ((Entity) publish.getSerializableExtra("RECOM_ENTITY")).getId());
    }

    // ------------------------------------------------------------------ import from the web

    @Test
    public void aThingIsReadFromAShopPageAndHandedToPublishing() throws Exception {
        login("我");
        spider("购物", "淘宝", "http://s.m.shop.example/h5?q={{keyword}}", "http://h5.m.shop.example/detail.htm",
                "javascript:window.HTMLOUT.showHTML(JSON.stringify({name:document.title}));");

        final TagRecSearchActivity search = start(TagRecSearchActivity.class, new Intent()
                .putExtra(TagRecSearchActivity.COME_FROM, TagRecSearchActivity.FROM_PUBLISH));
        type(search, "帆布包");
        waitForChannel(search, "淘宝");
        channel(search, "淘宝").performClick();
        ShadowActivity.IntentForResult web = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(119, web.requestCode);
        assertEquals("http://s.m.shop.example/h5?q=" + URLEncoder.encode("帆布包", "UTF-8"), web.intent.getStringExtra("url"));

        final SearchEntityFromWebActivity browser = start(SearchEntityFromWebActivity.class, web.intent);
        WebView page = find(browser.getWindow().getDecorView(), WebView.class);
        assertEquals(web.intent.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        // The user follows a link to an item: the page of that shop's reader.
        String item = "http://h5.m.shop.example/detail.htm?id=42";
        shadowOf(page).getWebViewClient().onPageStarted(page, item, null);
        browser.findViewById(R.id.btn_found).performClick();
        assertEquals("javascript:window.HTMLOUT.showHTML(JSON.stringify({name:document.title}));",
                shadowOf(page).getLastLoadedUrl());
        // What the script hands back through window.HTMLOUT.
        Object htmlOut = shadowOf(page).getJavascriptInterface("HTMLOUT");
        Method showHtml = htmlOut.getClass().getDeclaredMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(htmlOut, "{\"name\":\"帆布包\",\"image\":[\"http://img.shop.example/bag.jpg\"],"
                + "\"categoryId\":10030,\"sourceId\":\"tb_42\",\"sourceName\":\"淘宝\"}");
        idle();
        SearchFromWebDialogFragment dialog = fragment(browser, SearchFromWebDialogFragment.class);
        assertEquals("帆布包", ((TextView) dialog.getView().findViewById(R.id.tv_edit_name)).getText().toString());
        dialog.getView().findViewById(R.id.submit_button).performClick();
        Intent publish = shadowOf(browser).getNextStartedActivity();
        assertEquals(NewPublishActivity.class.getName(), publish.getComponent().getClassName());
        SearchFromWebData data = (SearchFromWebData) publish.getSerializableExtra("RECOM_WEB_DATA");
        assertEquals("帆布包", data.name);
        assertTrue(data.originalData.contains("tb_42"));
    }

    @Test
    public void aPastedLinkOpensInTheWebReaderAndAnEmptyOneIsRefused() throws Exception {
        login("我");
        spider("购物", "淘宝", "http://s.m.shop.example/h5?q={{keyword}}", "http://h5.m.shop.example/detail.htm", "");
        final TagRecSearchActivity search = start(TagRecSearchActivity.class, new Intent());
        waitForChannel(search, "粘贴链接");
        channel(search, "粘贴链接").performClick();
        idle();
        PopPastePanelFragment paste = fragment(search, PopPastePanelFragment.class);
        paste.getView().findViewById(R.id.ok_button).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ((EditText) paste.getView().findViewById(R.id.input_area)).setText("http://h5.m.shop.example/detail.htm?id=7");
        paste.getView().findViewById(R.id.ok_button).performClick();
        ShadowActivity.IntentForResult web = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(SearchEntityFromWebActivity.class.getName(), web.intent.getComponent().getClassName());
        assertEquals(119, web.requestCode);
        assertEquals("http://h5.m.shop.example/detail.htm?id=7", web.intent.getStringExtra("url"));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Types into the search box once the screen listens to it (half a second after it opens) and
     * the listener has read the installed apps (on a thread of its own); returns once the
     * suggestions for the text have reached the screen.
     */
    private static void type(final TagRecSearchActivity activity, final String text) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final Object listener = read(activity, "mSuggestTextWatcher");
        final int apps = new AppInfoManager(activity).getAppInfo().size();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ((List<?>) read(listener, "mLocalAppInfos")).size() == apps;
            }
        });
        ((EditText) activity.findViewById(R.id.search_word_input)).setText(text);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(fragment(activity, SpiderInfoFragment.class).mSearchStr);
            }
        });
    }

    /** A private field of one of the app's objects. */
    private static Object read(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static ListView spiderList(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.lv_item_news)).getRefreshableView();
    }

    /** The results list of a category page of the search. */
    private static ListView searchResults(ViewPager pages, int page) {
        Object fragment = pages.getAdapter().instantiateItem(pages, page);
        pages.getAdapter().finishUpdate(pages);
        View view = ((Fragment) fragment).getView();
        return view == null ? null
                : ((PullToRefreshListView) view.findViewById(R.id.search_cata_list)).getRefreshableView();
    }

    private static int resultCount(ViewPager pages, int page) {
        ListView list = searchResults(pages, page);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static void waitForChannel(final Activity activity, final String name) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return channel(activity, name) != null;
                } catch (AssertionError e) {
                    return false;
                }
            }
        });
    }

    /** The cell of a web page to read things from, in the search screen's list. */
    private static View channel(Activity activity, String name) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (GridView grid : views(row, GridView.class)) {
                for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                    View cell = grid.getAdapter().getView(j, null, grid);
                    if (texts(cell).contains(name)) {
                        return cell;
                    }
                }
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void spider(String group, String name, String searchUrl, String itemUrlPrefix, String script) {
        JSONObject channel = new JSONObject();
        channel.put("name", name);
        channel.put("icon", "http://icon.example/" + name);
        channel.put("genre", "默认");
        channel.put("entryUrl", searchUrl.substring(0, searchUrl.indexOf('/', 8) + 1));
        channel.put("searchUrl", searchUrl);
        channel.put("itemUrlPrefix", itemUrlPrefix);
        channel.put("script", script);
        JSONArray list = new JSONArray();
        list.add(channel);
        JSONObject spider = new JSONObject();
        spider.put("name", group);
        spider.put("list", list);
        backend.store.table("spiders").insert(spider);
    }

    private long tag(String name) {
        JSONObject tag = new JSONObject();
        tag.put("name", name);
        return backend.store.table("tags").insert(tag);
    }

    private long column(JSONObject owner, long tagId, String name) {
        JSONObject column = new JSONObject();
        column.put("userId", owner.getLongValue("id"));
        column.put("tagId", tagId);
        column.put("columnName", name);
        column.put("description", "");
        column.put("createTime", System.currentTimeMillis());
        return backend.store.table("columns").insert(column);
    }

    private PublishSelectColunmItem columnItem(long columnId) {
        JSONObject row = backend.store.table("columns").get(columnId);
        PublishSelectColunmItem item = new PublishSelectColunmItem();
        item.id = columnId;
        item.tagId = row.getLongValue("tagId");
        item.columnName = row.getString("columnName");
        return item;
    }

    private Entity entityOf(long id) {
        JSONObject row = backend.store.table("entities").get(id);
        Entity entity = new Entity();
        entity.setId(id);
        entity.setName(row.getString("name"));
        entity.setCategoryId(row.getLongValue("categoryId"));
        entity.descriptions = new ArrayList<String>();
        entity.descriptions.add(row.getJSONArray("descriptions").getString(0));
        return entity;
    }

    /** A real PNG file of that size on the device's external storage, as the camera leaves one. */
    private static File localPicture(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        writePng(file, width, height);
        return file;
    }

    private static void writePng(File file, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, x < width / 2 ? 0xff0000 : 0x0000ff);
            }
        }
        ImageIO.write(image, "png", file);
    }

    private static ArrayList<RecPhoto> photos(File... files) {
        ArrayList<RecPhoto> photos = new ArrayList<RecPhoto>();
        for (File file : files) {
            String path = file.getAbsolutePath();
            photos.add(new RecPhoto(0, file.getName(), path, path, path, false));
        }
        return photos;
    }

    /** The view of the pager page that shows the photo. */
    private static View currentPage(FragmentActivity activity, RecPhoto photo) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryReviewFragment
                    && photo.origin.equals(((RecPhoto) fragment.getArguments().getSerializable("photo")).origin)) {
                return fragment.getView();
            }
        }
        return null;
    }

    /**
     * A picture in the phone's gallery: a PNG file in that folder of the external storage, and its
     * row in MediaStore, inserted through the content resolver.
     */
    private File gallery(String folder, String name, long time) throws Exception {
        return gallery(folder, name, time, 40, 30);
    }

    private File gallery(String folder, String name, long time, int width, int height) throws Exception {
        if (!media) {
            Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
            media = true;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        writePng(file, width, height);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, time);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private boolean media;

    /** The phone's media store: image rows in a SQLite table, queried as MediaStore is. */
    public static class TestMediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, _display_name TEXT, _data TEXT, mime_type TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        /** The file scan the framework asks for when a file Uri is handed to the camera. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri file = Uri.fromFile(new File(arg));
            Cursor cursor = db.query("images", new String[] {"_id"}, "_data = ?", new String[] {arg},
                    null, null, null);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, cursor.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : file);
            cursor.close();
            return out;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("images", selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("images", values, selection, selectionArgs);
        }
    }

    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static ListView columnList(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.list_message)).getRefreshableView();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    /** The body of a plain GET to the stand-in server. */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private JSONObject login(String name) {
        JSONObject user = user(name);
        String token = backend.newToken(user.getLongValue("id"));
        UserAccountInfo.getInstance().setId(user.getLongValue("id"));
        UserAccountInfo.getInstance().setName(name);
        UserAccountInfo.getInstance().setSession(token);
        return user;
    }

    private JSONObject user(String name) {
        JSONObject user = new JSONObject();
        user.put("name", name);
        user.put("gender", 1);
        user.put("headImage", "http://127.0.0.1:1/head.png");
        user.put("createTime", System.currentTimeMillis());
        backend.store.table("users").insert(user);
        return user;
    }

    private long thing(String name, long categoryId, JSONArray thirdPartyInfo) {
        JSONObject entity = new JSONObject();
        entity.put("name", name);
        entity.put("categoryId", categoryId);
        JSONArray descriptions = new JSONArray();
        descriptions.add(name + "的简介");
        entity.put("descriptions", descriptions);
        String cover = picture();
        JSONArray images = new JSONArray();
        images.add(cover);
        entity.put("images", images);
        entity.put("coverImage", Views.photo(cover));
        if (thirdPartyInfo != null) {
            entity.put("thirdPartyInfo", thirdPartyInfo);
        }
        return backend.store.table("entities").insert(entity);
    }

    private static JSONArray thirdParty(String[]... links) {
        JSONArray list = new JSONArray();
        for (String[] link : links) {
            JSONObject info = new JSONObject();
            info.put("name", link[0]);
            info.put("url", link[1]);
            info.put("icon", "http://icon.example/" + link[0]);
            list.add(info);
        }
        return list;
    }

    private long post(JSONObject author, long entityId, String description) {
        JSONObject post = new JSONObject();
        post.put("userId", author.getLongValue("id"));
        post.put("entityId", entityId);
        post.put("description", description);
        JSONArray images = new JSONArray();
        images.add(picture());
        post.put("images", images);
        post.put("contentType", 1);
        post.put("createTime", System.currentTimeMillis() + backend.store.table("posts").size());
        return backend.store.table("posts").insert(post);
    }

    /** A small PNG kept by the server, as an upload would be. */
    private String picture() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return backend.saveUpload("p.png", out.toByteArray());
    }

    /** Waits until a row of the screen's list shows the text, laid out on screen or not. */
    private static void waitForRow(final Activity activity, final String text) throws Exception {
        try {
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not in the rows " + rows(activity));
        }
    }

    /** The texts of every row the first list of the screen holds. */
    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<String>();
        ListView list = find(activity.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How many times the trade stand-in was asked to show the item. */
    private static int tradeShown(String item) {
        int count = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AlibabaTrade")) {
            if (log.msg.contains(item)) {
                count++;
            }
        }
        return count;
    }
}
