package com.meldaren.recommandationapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.module.photochooser.crop.CropImageActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.profile.HomeNewProfileFragment;
import com.meldaren.recommandationapp.mvp.profile.View.JianjianDatePickDailogFragment;
import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.UploadWeiboContactService;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.CreateColumnActivity;
import com.meldaren.recommandationapp.ui.LoginActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.MituIDSettingActivity;
import com.meldaren.recommandationapp.ui.UserProfileActivity;
import com.meldaren.recommandationapp.ui.UserProfileDetailActivity;
import com.meldaren.recommandationapp.ui.WeiboAuthorActivity;
import com.meldaren.recommandationapp.ui.fragment.NPCProfileFragment;
import com.meldaren.recommandationapp.ui.popdialog.GenderChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.PopPastePanelFragment;
import com.meldaren.recommandationapp.ui.popdialog.RegionPickDialogFragment;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.ui.widget.regionwheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
 * Profiles, columns, fans and following, editing the profile, ID, phone, QR code, region and
 * Weibo, through the screens and the stand-in server.
 */
public class ProfileJobsTest extends BackendTestCase {

    /** User 1 is the app's assistant (NPCProfileFragment); the users of a test come after it. */
    @Before
    public void addTheAssistant() {
        JSONObject assistant = new JSONObject();
        assistant.put("id", 1);
        assistant.put("name", "小助手");
        assistant.put("headImage", "http://img.example/assistant.png");
        backend.store.table("users").insert(assistant);
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void myTabShowsMyCountsColumnsPhotosAndFavouritesAndLeadsOn() throws Exception {
        JSONObject me = login("我");
        me.put("area", "北京市,东城区");
        me.put("signature", "爱看电影");
        follow(user("粉丝"), me);
        long tag = tag("电影");
        post(me, column(me, tag, "我的片单"), "第一部");
        JSONObject other = user("别人");
        favorite(me, post(other, column(other, tag, "他的片单"), "收藏的那部"));

        final MainFragmentsActivity main = start(MainFragmentsActivity.class, new Intent());
        main.findViewById(R.id.tab_profile).performClick();
        waitForText(main, "我的片单");
        List<String> texts = texts(main);
        assertTrue(texts.contains("北京市,东城区"));
        assertTrue(texts.contains("爱看电影"));
        assertTrue(texts.contains("动态1   "));
        assertEquals("1", counter(main, R.id.user_fans));
        assertEquals("0", counter(main, R.id.user_attention));

        main.findViewById(R.id.photolist_item).performClick();
        waitForText(main, new SimpleDateFormat("MM月").format(new Date()));
        main.findViewById(R.id.favorite_item).performClick();
        waitForText(main, "收藏的那部");

        main.findViewById(R.id.img_badge).performClick();
        assertEquals(UserProfileDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.user_fans).performClick();
        Intent fans = nextStarted(main);
        assertEquals(20, fans.getIntExtra("pagetype", 0));
        assertEquals(me.getLongValue("id"), bean(fans).getUser().getId());
        main.findViewById(R.id.user_dynamic).performClick();
        Intent posts = nextStarted(main);
        assertEquals(2, posts.getIntExtra("pagetype", 0));
        assertEquals(me.getLongValue("id"), posts.getBundleExtra("Bundle").getLong("userId"));
    }

    @Test
    public void aDeletedColumnLeavesMyTab() throws Exception {
        JSONObject me = login("我");
        long column = column(me, tag("电影"), "我的片单");
        post(me, column, "第一部");
        final MainFragmentsActivity main = start(MainFragmentsActivity.class, new Intent());
        main.findViewById(R.id.tab_profile).performClick();
        waitForText(main, "我的片单");

        start(CreateColumnActivity.class, new Intent().putExtra("columnId", column)).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(main).contains("我的片单");
            }
        });
    }

    @Test
    public void loggedOutMyTabOffersToLogIn() throws Exception {
        MainFragmentsActivity main = start(MainFragmentsActivity.class, new Intent());
        main.findViewById(R.id.tab_profile).performClick();
        settle();
        View login = main.findViewById(R.id.login_button);
        assertNotNull(login);
        assertTrue(login.isShown());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void anotherUsersProfileShowsTheirColumnsAndTheTitleFollowsThem() throws Exception {
        JSONObject me = login("我");
        JSONObject other = user("小红");
        post(other, column(other, tag("读书"), "小红的书单"), "一本书");

        final UserProfileActivity activity = start(UserProfileActivity.class,
                new Intent().putExtra("userId", other.getLongValue("id")));
        waitForText(activity, "小红的书单");
        assertTrue(texts(activity).contains("小红"));
        final TextView follow = (TextView) fragment(activity, HomeNewProfileFragment.class).getView()
                .findViewById(R.id.tvRightMenu);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });
        assertNotNull(backend.store.table("follows").first("userId", me.getLongValue("id"), "targetId", other.getLongValue("id")));
    }

    @Test
    public void pullingUpAUsersColumnsAddsTheNextPageBelowTheFirst() throws Exception {
        login("我");
        JSONObject other = user("小红");
        long tag = tag("读书");
        for (int i = 0; i <= 20; i++) {
            column(other, tag, "书单" + i);
        }
        UserProfileActivity activity = start(UserProfileActivity.class,
                new Intent().putExtra("userId", other.getLongValue("id")));
        HomeNewProfileFragment profile = fragment(activity, HomeNewProfileFragment.class);
        ListView list = ((PullToRefreshListView) profile.getView().findViewById(R.id.lv_item_news))
                .getRefreshableView();
        waitForRows(list, 20);
        profile.onPullUpToRefresh(null);
        waitForRows(list, 21);
    }

    // ------------------------------------------------------------------ assistant

    @Test
    public void theAssistantsProfileShowsItsNameAndPicture() throws Exception {
        login("我");
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setNPCDesc("有问题找我");

        final UserProfileActivity activity = start(UserProfileActivity.class, new Intent().putExtra("userId", 1L));
        assertNotNull(fragment(activity, NPCProfileFragment.class));
        waitForText(activity, "小助手");
        assertTrue(texts(activity).contains("有问题找我"));
    }

    // ------------------------------------------------------------------ column detail

    @Test
    public void anotherUsersColumnOpensWithItsCountsAndCanBeFollowed() throws Exception {
        JSONObject me = login("我");
        JSONObject other = user("小红");
        long tag = tag("读书");
        long column = column(other, tag, "书单");
        praise(me, post(other, column, "一本书"));
        post(other, column, "两本书");

        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent().putExtra("userId", other.getLongValue("id")));
        waitForText(profile, "书单");
        clickRowOf(profile, "书单");
        Intent open = nextStarted(profile);
        assertEquals(22, open.getIntExtra("pagetype", 0));

        final CommenActivity detail = start(CommenActivity.class, open);
        waitForText(detail, "小红 • 书单专栏");
        assertEquals("2", ((TextView) detail.findViewById(R.id.user_dynamic_num)).getText().toString());
        assertEquals("1", ((TextView) detail.findViewById(R.id.user_praised_num)).getText().toString());
        final TextView fans = (TextView) detail.findViewById(R.id.user_fans_num);
        assertEquals("0", fans.getText().toString());
        final TextView follow = (TextView) detail.findViewById(R.id.tvRightMenu);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已关注".equals(follow.getText().toString());
            }
        });
        JSONObject tagFollow = backend.store.table("tagFollows").first("userId", me.getLongValue("id"));
        assertEquals(other.getLongValue("id"), tagFollow.getLongValue("targetId"));
        assertEquals(tag, tagFollow.getLongValue("tagId"));
        // The column is followed, not its owner.
        assertNull(backend.store.table("follows").first("userId", me.getLongValue("id")));
        waitForFans(detail, fans, "1");

        follow.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "关注".equals(follow.getText().toString());
            }
        });
        assertEquals(0, backend.store.table("tagFollows").size());
        waitForFans(detail, fans, "0");
    }

    @Test
    public void aColumnWithoutPostsIsFollowedFromTheUsersProfile() throws Exception {
        final JSONObject me = login("我");
        JSONObject other = user("小红");
        column(other, tag("读书"), "空书单");

        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent().putExtra("userId", other.getLongValue("id")));
        waitForText(profile, "空书单");
        View row = findText(profile.getWindow().getDecorView(), "空书单");
        while (row.findViewById(R.id.attention_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.attention_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.store.table("tagFollows").first("userId", me.getLongValue("id")) != null;
            }
        });
        assertEquals(other.getLongValue("id"),
                backend.store.table("tagFollows").first("userId", me.getLongValue("id")).getLongValue("targetId"));
    }

    @Test
    public void myColumnLeadsToPublishingIntoItAndToEditingIt() throws Exception {
        JSONObject me = login("我");
        long tag = tag("美食");
        long column = column(me, tag, "好吃的");
        post(me, column, "面条");

        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent().putExtra("userId", me.getLongValue("id")));
        waitForText(profile, "好吃的");
        clickRowOf(profile, "好吃的");
        final CommenActivity detail = start(CommenActivity.class, nextStarted(profile));
        waitForText(detail, "编辑");

        detail.findViewById(R.id.public_button).performClick();
        Intent publish = nextStarted(detail);
        assertEquals(PhotoChooseActivity2.class.getName(), publish.getComponent().getClassName());
        assertEquals(column, publish.getLongExtra("columnId", 0));
        assertEquals(tag, publish.getLongExtra("tag_id", 0));
        assertEquals(9, publish.getIntExtra("extra.max_count", 0));

        detail.findViewById(R.id.tvRightMenu).performClick();
        Intent edit = nextStarted(detail);
        assertEquals(CreateColumnActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(column, edit.getLongExtra("columnId", 0));
        assertEquals("好吃的", edit.getStringExtra("title"));
    }

    // ------------------------------------------------------------------ fans and following

    @Test
    public void followingAFanBackFromMyFansListMakesItMutualAndTheFollowingListShowsWhoIFollow() throws Exception {
        final JSONObject me = login("我");
        final JSONObject fan = user("阿粉");
        follow(fan, me);
        follow(me, user("大V"));

        final UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent().putExtra("userId", me.getLongValue("id")));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(counter(profile, R.id.user_fans));
            }
        });
        profile.findViewById(R.id.user_fans).performClick();
        final CommenActivity fans = start(CommenActivity.class, nextStarted(profile));
        waitForText(fans, "阿粉");
        final TextView button = (TextView) fans.findViewById(R.id.attention_button);
        assertEquals("关注", button.getText().toString());
        button.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "相互关注".equals(button.getText().toString());
            }
        });
        assertNotNull(backend.store.table("follows").first("userId", me.getLongValue("id"), "targetId", fan.getLongValue("id")));

        profile.findViewById(R.id.user_attention).performClick();
        CommenActivity cared = start(CommenActivity.class, nextStarted(profile));
        waitForText(cared, "大V");
        assertTrue(texts(cared).contains("已关注"));
    }

    // ------------------------------------------------------------------ all posts

    @Test
    public void allOfAUsersPostsAndThoseOfOneTag() throws Exception {
        login("我");
        JSONObject other = user("小红");
        long films = tag("电影");
        post(other, column(other, films, "片单"), "看了一部片");
        post(other, column(other, tag("读书"), "书单"), "读了一本书");

        Bundle all = new Bundle();
        all.putLong("userId", other.getLongValue("id"));
        final CommenActivity everything = start(CommenActivity.class, new Intent().putExtra("pagetype", 2).putExtra("Bundle", all));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postsListed(everything).size() == 2;
            }
        });
        assertTrue(postsListed(everything).contains("看了一部片"));
        assertTrue(postsListed(everything).contains("读了一本书"));

        Bundle one = new Bundle();
        one.putLong("userId", other.getLongValue("id"));
        one.putLong("tagId", films);
        one.putString("entityName", "电影");
        final CommenActivity ofTag = start(CommenActivity.class, new Intent().putExtra("pagetype", 2).putExtra("Bundle", one));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !postsListed(ofTag).isEmpty();
            }
        });
        assertEquals(1, postsListed(ofTag).size());
        assertEquals("看了一部片", postsListed(ofTag).get(0));
        assertTrue(texts(ofTag).contains("口碑评价·电影"));
    }

    @Test
    public void myCommentDeletedUnderAPostWithMoreThanThreeStaysGone() throws Exception {
        JSONObject me = login("我");
        JSONObject other = user("小红");
        long post = post(other, column(other, tag("读书"), "书单"), "读了一本书");
        // Without photos the row shows the newest three comments.
        backend.store.table("posts").get(post).put("images", new JSONArray());
        for (String content : new String[] {"一楼", "二楼", "三楼"}) {
            comment(other, post, content);
        }
        comment(me, post, "说错了");

        Bundle all = new Bundle();
        all.putLong("userId", other.getLongValue("id"));
        final CommenActivity posts = start(CommenActivity.class, new Intent().putExtra("pagetype", 2).putExtra("Bundle", all));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return postsListed(posts).size() == 1;
            }
        });
        ListView comments = shownComments(posts);
        comments.getAdapter().getView(2, null, comments).findViewById(R.id.tv_comment).performLongClick();
        idle();
        posts.getSupportFragmentManager().findFragmentByTag("longPressFragment").getView()
                .findViewById(R.id.delete_content).performClick();
        waitForToast("删除成功");
        comments = shownComments(posts);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            shown.add(((Comment) comments.getAdapter().getItem(i)).getContent());
        }
        assertEquals(Arrays.asList("一楼", "二楼", "三楼"), shown);
    }

    // ------------------------------------------------------------------ edit my profile

    @Test
    public void editingNameGenderBirthAndSignatureShowsOnMyProfile() throws Exception {
        final JSONObject me = login("旧名");
        final UserProfileDetailActivity activity = openDetail();

        activity.findViewById(R.id.user_name_ll).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edittext)).setText("新名");
        nameDialog.findViewById(R.id.negative_btn).performClick();
        waitForField(me, "name", "新名");
        waitForText(activity, "新名");

        activity.findViewById(R.id.ll_gender).performClick();
        idle();
        fragment(activity, GenderChooseFragment.class).getView().findViewById(R.id.female).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "女".equals(((TextView) activity.findViewById(R.id.tv_gender)).getText().toString());
            }
        });
        assertEquals(0, me.getIntValue("gender"));

        activity.findViewById(R.id.ll_birth).performClick();
        idle();
        View picker = fragment(activity, JianjianDatePickDailogFragment.class).getView();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1995, 5, 1);
        picker.findViewById(R.id.on_button).performClick();
        waitForField(me, "birth", "1995-6");

        activity.findViewById(R.id.ll_signature).performClick();
        idle();
        View paste = fragment(activity, PopPastePanelFragment.class).getView();
        ((EditText) paste.findViewById(R.id.input_area)).setText("今天也要开心");
        paste.findViewById(R.id.ok_button).performClick();
        waitForField(me, "signature", "今天也要开心");
        waitForText(activity, "今天也要开心");

        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent().putExtra("userId", me.getLongValue("id")));
        waitForText(profile, "今天也要开心");
        assertTrue(texts(profile).contains("新名"));
    }

    @Test
    public void anEmptyNameIsRefusedOnTheScreen() throws Exception {
        JSONObject me = login("旧名");
        UserProfileDetailActivity activity = openDetail();
        activity.findViewById(R.id.user_name_ll).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.edittext)).setText("");
        nameDialog.findViewById(R.id.negative_btn).performClick();
        assertEquals(activity.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("旧名", me.getString("name"));
    }

    @Test
    public void aPickedAndCroppedAvatarIsUploaded() throws Exception {
        final JSONObject me = login("我");
        UserProfileDetailActivity activity = openDetail();

        activity.findViewById(R.id.user_icon_ll).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoChooseActivity2.class.getName(), pick.getComponent().getClassName());
        RecPhoto photo = new RecPhoto();
        photo.origin = picture(800, 600).getPath();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_data", photo));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        clickText(cropper.getWindow().getDecorView(), "确定");
        assertTrue(cropper.isFinishing());
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return me.getString("headImage") != null
                        && me.getString("headImage").equals(UserAccountInfo.getInstance().getHeadImage());
            }
        });
        InputStream in = new URL(me.getString("headImage")).openStream();
        BufferedImage avatar = ImageIO.read(in);
        in.close();
        assertEquals(600, avatar.getWidth());
        assertEquals(600, avatar.getHeight());
    }

    // ------------------------------------------------------------------ ID

    @Test
    public void settingMyIdReturnsItAndATakenIdIsRefusedWithTheServersMessage() throws Exception {
        final JSONObject me = login("我");
        user("别人").put("mituId", "taken_01");

        final MituIDSettingActivity taken = start(MituIDSettingActivity.class, new Intent());
        ((EditText) taken.findViewById(R.id.edit_text_1)).setText("taken_01");
        taken.findViewById(R.id.tv_publish_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该ID已被使用".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(taken.isFinishing());
        assertNull(me.getString("mituId"));

        final MituIDSettingActivity activity = start(MituIDSettingActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.edit_text_1)).setText("mitu_007");
        activity.findViewById(R.id.tv_publish_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("mitu_007", shadowOf(activity).getResultIntent().getStringExtra("mituId"));
        assertEquals("mitu_007", me.getString("mituId"));
    }

    // ------------------------------------------------------------------ phone

    @Test
    public void bindingAPhoneTakesTheCodeItWasSentAndRefusesAWrongOne() throws Exception {
        final JSONObject me = login("我");
        final CommenActivity activity = start(CommenActivity.class,
                new Intent().putExtra("pagetype", 23).putExtra("Bundle", new Bundle()));
        ((EditText) activity.findViewById(R.id.edit_text_2)).setText("13800000001");
        activity.findViewById(R.id.btn_get_pincode).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.smsLog.isEmpty();
            }
        });
        String code = backend.smsLog.get(0).split(" ")[1];

        ((EditText) activity.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requestLog.contains("account/modify");
            }
        });
        // The screen says nothing of the refusal: the last message is still the code's.
        assertEquals("验证码已发送, 请等待片刻~", ShadowToast.getTextOfLatestToast());
        assertNull(me.getString("phone"));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("13800000001", me.getString("phone"));
        assertEquals("手机号码设置成功", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ QR code

    @Test
    public void myQrCodeCarriesMyCardAndIsSavedToThePhone() throws Exception {
        final JSONObject me = login("我");
        UserProfileDetailActivity activity = openDetail();
        activity.findViewById(R.id.ll_erweima).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        final ImageView barcode = (ImageView) popup.getContentView().findViewById(R.id.iv_barcode);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return barcode.getDrawable() != null;
            }
        });

        InputStream in = new URL(backend.baseUrl() + "user/qr?friendId=" + me.getLongValue("id")).openStream();
        BufferedImage qr = ImageIO.read(in);
        in.close();
        int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        String card = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        JSONObject data = JSONObject.parseObject(card);
        assertEquals(1, data.getIntValue("type"));
        assertEquals(String.valueOf(me.getLongValue("id")), data.getString("data"));

        popup.getContentView().findViewById(R.id.save_to_local).performClick();
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "mitu/MituImage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    // ------------------------------------------------------------------ region

    @Test
    public void aRegionPickedFromTheDatabaseComesBackToTheScreenAndTheServer() throws Exception {
        final JSONObject me = login("我");
        UserProfileDetailActivity activity = openDetail();
        activity.findViewById(R.id.ll_location).performClick();
        idle();
        View dialog = fragment(activity, RegionPickDialogFragment.class).getView();
        final WheelView provinces = (WheelView) dialog.findViewById(R.id.left_wheel);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return provinces.getAdapter() != null;
            }
        });
        assertEquals("北京市", provinces.getAdapter().getItem(0));
        provinces.setCurrentItem(1);
        WheelView cities = (WheelView) dialog.findViewById(R.id.right_wheel);
        assertEquals("和平区", cities.getAdapter().getItem(0));
        dialog.findViewById(R.id.ok_button).performClick();

        waitForField(me, "area", "天津市,和平区");
        waitForText(activity, "天津市,和平区");
    }

    // ------------------------------------------------------------------ Weibo

    @Test
    public void bindingWeiboGoesToTheWeiboStandInWhichHasNoClient() throws Exception {
        JSONObject me = login("我");
        UserProfileDetailActivity activity = openDetail();
        assertEquals("未绑定", ((TextView) activity.findViewById(R.id.tv_weibo_status)).getText().toString());
        activity.findViewById(R.id.ll_weibo).performClick();
        Intent bind = nextStarted(activity);
        assertEquals(WeiboAuthorActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(1, bind.getIntExtra("type", 0));

        start(WeiboAuthorActivity.class, bind);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auth exception"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(me.getString("weiboName"));
    }

    @Test
    public void theWeiboServiceMessagesBindUploadFriendsAndUnbindAndTheProfileShowsTheBinding() throws Exception {
        final JSONObject me = login("我");
        UploadWeiboContactService service = Robolectric.buildService(UploadWeiboContactService.class).create().get();

        FusionMessage bind = weiboMessage(service, "BindWeiboMessage");
        bind.setParam("weiboId", "5001");
        bind.setParam("weiboName", "微博上的我");
        send(bind);
        JSONArray friends = new JSONArray();
        JSONObject friend = new JSONObject();
        friend.put("weiboId", "6001");
        friend.put("weiboName", "微博好友");
        friends.add(friend);
        FusionMessage upload = weiboMessage(service, "UploadWeiboFriendListMessage");
        upload.setParam("friends", friends.toJSONString());
        send(upload);
        assertEquals("微博好友", backend.store.table("weiboFriends").first("userId", me.getLongValue("id")).getString("weiboName"));

        UserProfileDetailActivity activity = openDetail();
        assertEquals("微博上的我", ((TextView) activity.findViewById(R.id.tv_weibo_status)).getText().toString());
        activity.finish();

        send(weiboMessage(service, "UnBindWeiboMessage"));
        assertNull(me.getString("weiboName"));
        assertEquals(0, backend.store.table("weiboFriends").size());
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject login(String name) throws Exception {
        JSONObject user = user(name);
        String token = backend.newToken(user.getLongValue("id"));
        UserAccountInfo.getInstance().setId(user.getLongValue("id"));
        UserAccountInfo.getInstance().setName(name);
        UserAccountInfo.getInstance().setSession(token);
        return user;
    }

    private JSONObject user(String name) throws Exception {
        JSONObject user = new JSONObject();
        user.put("name", name);
        user.put("gender", 1);
        user.put("headImage", backend.saveUpload("head.png", pngBytes()));
        user.put("createTime", System.currentTimeMillis());
        backend.store.table("users").insert(user);
        return user;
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
        column.put("description", "关于" + name);
        column.put("createTime", System.currentTimeMillis());
        return backend.store.table("columns").insert(column);
    }

    /** A post with one photo in the column. */
    private long post(JSONObject author, long columnId, String description) throws Exception {
        JSONObject post = new JSONObject();
        post.put("userId", author.getLongValue("id"));
        post.put("description", description);
        post.put("columnId", columnId);
        post.put("tagId", backend.store.table("columns").get(columnId).getLongValue("tagId"));
        JSONArray images = new JSONArray();
        images.add(backend.saveUpload("p.png", pngBytes()));
        post.put("images", images);
        post.put("createTime", System.currentTimeMillis());
        return backend.store.table("posts").insert(post);
    }

    private void comment(JSONObject who, long postId, String content) {
        JSONObject comment = new JSONObject();
        comment.put("userId", who.getLongValue("id"));
        comment.put("postId", postId);
        comment.put("content", content);
        comment.put("createTime", System.currentTimeMillis());
        backend.store.table("comments").insert(comment);
    }

    /** The comments the first post's row of the list shows, as the list binds it now. */
    private static ListView shownComments(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_message)).getRefreshableView();
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) instanceof Recommendation) {
                return (ListView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment_list);
            }
        }
    }

    private void favorite(JSONObject who, long postId) {
        JSONObject favorite = new JSONObject();
        favorite.put("userId", who.getLongValue("id"));
        favorite.put("postId", postId);
        favorite.put("createTime", System.currentTimeMillis());
        backend.store.table("favorites").insert(favorite);
    }

    private void praise(JSONObject who, long postId) {
        JSONObject praise = new JSONObject();
        praise.put("userId", who.getLongValue("id"));
        praise.put("postId", postId);
        praise.put("createTime", System.currentTimeMillis());
        backend.store.table("praises").insert(praise);
    }

    private static byte[] pngBytes() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A JPEG photo of the given size in the app's files. */
    private static File picture(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private UserProfileDetailActivity openDetail() throws Exception {
        final UserProfileDetailActivity activity = start(UserProfileDetailActivity.class, new Intent());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"".equals(((TextView) activity.findViewById(R.id.user_name)).getText().toString());
            }
        });
        return activity;
    }

    /** Sends one of UploadWeiboContactService's inner messages and waits for its answer. */
    private FusionMessage weiboMessage(UploadWeiboContactService service, String name) throws Exception {
        Constructor<?> constructor = Class.forName(UploadWeiboContactService.class.getName() + "$" + name)
                .getDeclaredConstructor(UploadWeiboContactService.class);
        constructor.setAccessible(true);
        FusionMessage message = (FusionMessage) constructor.newInstance(service);
        message.setParam("token", UserAccountInfo.getInstance().getSession());
        return message;
    }

    private void send(FusionMessage message) throws Exception {
        final boolean[] done = new boolean[1];
        message.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                done[0] = true;
            }
        });
        FusionBus.getInstance(RuntimeEnvironment.getApplication()).sendMessage(message);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    private void waitForField(final JSONObject row, final String field, final String value) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(row.getString(field));
            }
        });
    }

    /** The number of one of the profile header's counters. */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount()
                        - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    private static String counter(Activity activity, int id) {
        return ((TextView) activity.findViewById(id).findViewById(R.id.item_value)).getText().toString();
    }

    private static ProfileBean bean(Intent intent) {
        return (ProfileBean) intent.getBundleExtra("Bundle").getSerializable("intent_data");
    }

    /** Clicks the list row that shows the text. */
    private static void clickRowOf(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void clickText(View root, String text) {
        findText(root, text).performClick();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The descriptions of the posts the screen's list holds. */
    private static List<String> postsListed(Activity activity) {
        List<String> posts = new ArrayList<String>();
        collectPosts(activity.getWindow().getDecorView(), posts);
        return posts;
    }

    private static void collectPosts(View view, List<String> posts) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof Recommendation) {
                    posts.add(((Recommendation) adapter.getItem(i)).getDescription());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPosts(((ViewGroup) view).getChildAt(i), posts);
            }
        }
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets a request that shows nothing run to its end. */
    /** Pulls the column detail down to reload it and waits for the follow count it shows. */
    private static void waitForFans(Activity detail, final TextView fans, final String count) throws Exception {
        ((PullToRefreshListView) detail.findViewById(R.id.lv_item_news)).doPullRefreshing(true, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(fans.getText().toString());
            }
        });
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
