package com.meldaren.recommandationapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.RedPackMissionItem;
import com.meldaren.recommandationapp.mvp.Publish.NewPublishActivity;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.meldaren.recommandationapp.ui.UserProfileDetailActivity;
import com.meldaren.recommandationapp.ui.fragment.MituCopperListFragment;
import com.meldaren.recommandationapp.ui.fragment.RedPackListFragment;
import com.meldaren.recommandationapp.ui.fragment.RedpackMissionFragment;
import com.meldaren.recommandationapp.ui.fragment.RedpackMissionIntroFragment;
import com.meldaren.recommandationapp.ui.fragment.WebFragment;
import com.meldaren.recommandationapp.ui.fragment.WithDrawCashDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.RedPackBindWxDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.RewardChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.ShareDialogFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coins and red packets, through the screens and the stand-in server.
 */
public class CoinJobsTest extends BackendTestCase {

    /** What the app handed to the WeChat stand-in: the requests, and "open" for openWXApp. */
    private final List<Object> weChat = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void recordWeChat() throws Exception {
        final IWXAPI standIn = WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WECHAT_APP_ID", false);
        Field api = WxFriendShare.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(WxFriendShare.getWXFriendShare(), new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return standIn.registerApp(appId);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return standIn.handleIntent(intent, handler);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                weChat.add(req);
                return standIn.sendReq(req);
            }

            @Override
            public boolean isWXAppInstalled() {
                return standIn.isWXAppInstalled();
            }

            @Override
            public boolean openWXApp() {
                weChat.add("open");
                return standIn.openWXApp();
            }
        });
    }

    // ------------------------------------------------------------------ wallet

    @Test
    public void theWalletShowsTheBalanceAndLeadsToTheRulesRecordsAndSending() throws Exception {
        JSONObject me = login("我");
        me.put("integralAmount", 600);
        me.put("moneyAmount", 250);
        record(me, 1, 700, "新人奖励");
        record(me, 0, 100, "打赏");

        final CommenActivity wallet = page(13, null);
        waitForText(wallet, "600");
        List<String> texts = texts(wallet);
        assertTrue(texts.contains("2"));
        assertTrue(texts.contains("2.5元"));

        wallet.findViewById(R.id.tv_publish_button).performClick();
        Intent rules = shadowOf(wallet).getNextStartedActivity();
        assertEquals(X5WebviewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://www.app.example/terms/wallet.html", rules.getStringExtra("channel"));

        wallet.findViewById(R.id.mitucopper_record_layout).performClick();
        Intent records = shadowOf(wallet).getNextStartedActivity();
        assertEquals(14, records.getIntExtra("pagetype", 0));
        assertEquals(3, records.getBundleExtra("Bundle").getInt(MituCopperListFragment.PAGE_TYPE));

        Intent send = sendPage(wallet);
        assertEquals(600, send.getBundleExtra("Bundle").getInt("coin"));
        assertEquals(3, ((List<?>) send.getBundleExtra("Bundle").getSerializable("intent_data")).size());
    }

    @Test
    public void aWalletTheServerRefusesOpensNeitherSendingNorTheCash() throws Exception {
        // Nobody is logged in, so the server refuses the wallet.
        final CommenActivity wallet = page(13, null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requestLog.contains("integral/info");
            }
        });
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        wallet.findViewById(R.id.mitu_redpack_button).performClick();
        wallet.findViewById(R.id.redpack_cash_layout).performClick();
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ records

    @Test
    public void theRecordsListTheLedgerAndShareASentPacket() throws Exception {
        JSONObject me = login("我");
        record(me, 1, 700, "新人奖励");
        record(me, 0, 100, "打赏");
        final CommenActivity ledger = page(14, bundle(MituCopperListFragment.PAGE_TYPE, 3));
        waitForText(ledger, "+700");
        assertTrue(texts(ledger).contains("-100"));

        JSONObject packet = new JSONObject();
        packet.put("userId", me.getLongValue("id"));
        packet.put("integralAmount", 500);
        packet.put("amount", 500);
        packet.put("redPackNum", 5);
        packet.put("title", "5.0元红包，共5个");
        packet.put("shareUrl", backend.baseUrl() + "share/redpack/1");
        packet.put("createTime", System.currentTimeMillis());
        backend.store.table("copperRedPacks").insert(packet);
        final CommenActivity sent = page(14, bundle(MituCopperListFragment.PAGE_TYPE, 1));
        waitForText(sent, "分享");
        assertTrue(texts(sent).contains("5.0元红包，共5个"));
        listRow(sent, R.id.pull_listview, 0).findViewById(R.id.item_info).performClick();
        idle();
        ShareDialogFragment share = fragment(sent, ShareDialogFragment.class);
        share.getView().findViewById(R.id.share_to_friend).performClick();
        assertEquals(backend.baseUrl() + "share/redpack/1", awaitSharedLink());
    }

    // ------------------------------------------------------------------ send

    @Test
    public void sendingARedPacketSpendsTheCoinsAndSharesItsLinkToWeChat() throws Exception {
        JSONObject me = login("我");
        me.put("integralAmount", 600);
        final CommenActivity choose = start(CommenActivity.class, sendPage(page(13, null)));
        assertTrue(texts(choose).contains("600"));

        chooseAndShare(choose, 1);
        awaitSharedLink();
        assertEquals(100, me.getIntValue("integralAmount"));
        JSONObject packet = backend.store.table("copperRedPacks").all().get(0);
        assertEquals(500, packet.getIntValue("amount"));
        assertEquals(5, packet.getIntValue("redPackNum"));
        assertEquals(packet.getString("shareUrl"), sharedLink());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void sendingMoreThanTheBalanceIsRefused() throws Exception {
        JSONObject me = login("我");
        me.put("integralAmount", 600);
        CommenActivity choose = start(CommenActivity.class, sendPage(page(13, null)));
        // Spent elsewhere after the page was shown.
        me.put("integralAmount", 100);

        chooseAndShare(choose, 1);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.requestLog.contains("integral/shareUrl");
            }
        });
        assertEquals(100, me.getIntValue("integralAmount"));
        assertEquals(0, backend.store.table("copperRedPacks").size());
        assertNull(sharedLink());
        JSONObject reply = get("integral/shareUrl?integralAmount=500&amount=500&redPackNum=5&token="
                + UserAccountInfo.getInstance().getSession());
        assertEquals("余额不足，发这个红包需要500个币", reply.getString("errMsg"));
    }

    // ------------------------------------------------------------------ withdraw

    @Test
    public void withdrawingRecordsTheRequestAndLowersTheCash() throws Exception {
        JSONObject me = login("我");
        me.put("moneyAmount", 1000);
        me.put("wxOpenId", "wx-open-1");
        me.put("wxNickname", "小明");
        final CommenActivity list = redPackList();

        WithDrawCashDialogFragment dialog = withdrawDialog(list);
        assertEquals("10.0", ((TextView) dialog.getView().findViewById(R.id.red_package_sum)).getText().toString());
        ((EditText) dialog.getView().findViewById(R.id.cash_input_view)).setText("3.5");
        dialog.getView().findViewById(R.id.withdraw_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.mDialog != null && list.mDialog.isShowing() && texts(list).contains("6.5");
            }
        });
        assertEquals(650, me.getIntValue("moneyAmount"));
        JSONObject request = backend.store.table("withdrawals").all().get(0);
        assertEquals(350, request.getIntValue("amount"));
        assertEquals(0, request.getIntValue("status"));

        list.mDialog.dismiss();
        list.findViewById(R.id.withdraw_time).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list).contains("正在审核") && texts(list).contains("3.5元");
            }
        });
    }

    @Test
    public void withdrawingMoreThanTheCashIsRefused() throws Exception {
        JSONObject me = login("我");
        me.put("moneyAmount", 1000);
        me.put("wxOpenId", "wx-open-1");
        CommenActivity list = redPackList();

        WithDrawCashDialogFragment dialog = withdrawDialog(list);
        ((EditText) dialog.getView().findViewById(R.id.cash_input_view)).setText("20");
        dialog.getView().findViewById(R.id.withdraw_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "提现金额超过了零钱余额10.0元".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1000, me.getIntValue("moneyAmount"));
        assertEquals(0, backend.store.table("withdrawals").size());
    }

    @Test
    public void withWeChatUnboundWithdrawingOpensWeChat() throws Exception {
        JSONObject me = login("我");
        me.put("moneyAmount", 1000);
        CommenActivity list = redPackList();

        list.findViewById(R.id.withdraw_cash).performClick();
        idle();
        RedPackBindWxDialogFragment bind = fragment(list, RedPackBindWxDialogFragment.class);
        bind.getView().findViewById(R.id.goto_wx_button).performClick();
        idle();
        assertTrue(weChat.contains("open"));
        assertNull(fragment(list, RedPackBindWxDialogFragment.class));
        assertEquals(0, backend.store.table("withdrawals").size());
    }

    // ------------------------------------------------------------------ red-packet list

    @Test
    public void theRedPacketListShowsThePacketsAndLeadsToMissionsDetailRulesAndInvites() throws Exception {
        JSONObject me = login("我");
        me.put("moneyAmount", 150);
        long opened = redPack(me, "发布推荐红包", 150, 2);
        redPack(me, "每日签到红包", 50, 0);
        final CommenActivity list = redPackList();
        waitForText(list, "拆红包");
        List<String> texts = texts(list);
        assertTrue(texts.contains("红包2个"));
        assertTrue(texts.contains("1.5元"));
        assertTrue(texts.contains("6个未完成任务"));

        listRow(list, R.id.list_message, 1).findViewById(R.id.item_info).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(5, detail.getIntExtra("pagetype", 0));
        assertEquals("packlist", detail.getBundleExtra("Bundle").getString("From"));
        listRow(list, R.id.list_message, 2).performClick();
        assertEquals(opened, shadowOf(list).getNextStartedActivity().getBundleExtra("Bundle").getLong("redPackId"));

        list.findViewById(R.id.mission_layput).performClick();
        assertEquals(8, shadowOf(list).getNextStartedActivity().getIntExtra("pagetype", 0));
        list.findViewById(R.id.right_imageview_1).performClick();
        assertEquals("http://app.example/terms/redpack", shadowOf(list).getNextStartedActivity().getStringExtra("channel"));

        UserAccountInfo.getInstance().shareUri = "http://app.example/invite/1";
        list.findViewById(R.id.invite_friend_view).performClick();
        idle();
        FeedMoreActionChooseFragment invite = fragment(list, FeedMoreActionChooseFragment.class);
        invite.getShareTOSenceActionView().performClick();
        assertEquals("http://app.example/invite/1", awaitSharedLink());
    }

    // ------------------------------------------------------------------ open

    @Test
    public void openingARedPacketAddsItsAmountOnce() throws Exception {
        JSONObject me = login("我");
        long packet = redPack(me, "每日签到红包", 150, 0);

        final CommenActivity first = page(5, bundle("redPackId", packet));
        waitForText(first, "1.5");
        assertTrue(texts(first).contains("每日签到红包"));
        assertEquals(150, me.getIntValue("moneyAmount"));
        assertEquals(2, backend.store.table("redpacks").get(packet).getIntValue("status"));

        final CommenActivity again = page(5, bundle("redPackId", packet));
        waitForText(again, "1.5");
        assertEquals(150, me.getIntValue("moneyAmount"));
    }

    // ------------------------------------------------------------------ missions

    @Test
    public void missionsShowWhatIsDoneLeadWhereTheCodeSendsThemAndPayOnce() throws Exception {
        JSONObject me = login("我");
        JSONObject post = new JSONObject();
        post.put("userId", me.getLongValue("id"));
        post.put("description", "今天的推荐");
        post.put("createTime", System.currentTimeMillis());
        backend.store.table("posts").insert(post);

        final CommenActivity missions = page(8, new Bundle());
        waitForText(missions, "  签到  ");
        assertTrue(texts(missions).contains("每日任务"));
        assertTrue(texts(missions).contains("新手任务"));
        assertEquals(1, packetsOf(2));

        missionButton(missions, 1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "签到成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        fragment(missions, RedpackMissionFragment.class).onPullDownToRefresh(null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !texts(missions).contains("  签到  ");
            }
        });
        get("redpack/tasklist?token=" + UserAccountInfo.getInstance().getSession());
        assertEquals(1, packetsOf(1));
        assertEquals(1, packetsOf(2));

        missionButton(missions, 106).performClick();
        assertEquals(UserProfileDetailActivity.class.getName(), nextActivity(missions));
        missionButton(missions, 102).performClick();
        assertEquals(AddFriendMainActivity.class.getName(), nextActivity(missions));
        missionButton(missions, 3).performClick();
        idle();
        assertNotNull(fragment(missions, FeedMoreActionChooseFragment.class));
        missionRow(missions, 103).performClick();
        Intent intro = shadowOf(missions).getNextStartedActivity();
        assertEquals(9, intro.getIntExtra("pagetype", 0));
        assertEquals(103, ((RedPackMissionItem) intro.getBundleExtra("Bundle").getSerializable("intent_data")).type);
    }

    @Test
    public void theMissionOfPublishingLeadsToThePublishScreen() throws Exception {
        login("我");
        final CommenActivity missions = page(8, new Bundle());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return missionButton(missions, 2) != null;
            }
        });
        missionButton(missions, 2).performClick();
        assertEquals(NewPublishActivity.class.getName(), nextActivity(missions));
    }

    @Test
    public void aMissionsIntroShowsItsPageInAWebFragment() throws Exception {
        RedPackMissionItem item = new RedPackMissionItem();
        item.title = "分享应用";
        item.type = 103;
        item.detailUrl = "http://www.app.example/terms/task103.html";
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_data", item);
        CommenActivity intro = page(9, bundle);
        idle();
        assertTrue(texts(intro).contains("分享应用"));
        WebFragment web = fragment(fragment(intro, RedpackMissionIntroFragment.class), WebFragment.class);
        assertEquals("http://www.app.example/terms/task103.html", web.getArguments().getString("url"));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.rl_bottom).getVisibility());
    }

    // ------------------------------------------------------------------ radish owner

    @Test
    public void theRadishOwnerPageCountsMyTopPostsAndSharesToWeChat() throws Exception {
        JSONObject me = login("我");
        me.put("headImage", backend.saveUpload("head.png", new byte[] {1}));
        JSONObject fan = user("粉丝");
        for (int praises : new int[] {10, 12, 3}) {
            JSONObject post = new JSONObject();
            post.put("userId", me.getLongValue("id"));
            post.put("createTime", System.currentTimeMillis());
            long postId = backend.store.table("posts").insert(post);
            for (int i = 0; i < praises; i++) {
                JSONObject praise = new JSONObject();
                praise.put("postId", postId);
                praise.put("userId", fan.getLongValue("id"));
                backend.store.table("praises").insert(praise);
            }
        }
        UserAccountInfo.getInstance().shareUri = "http://app.example/invite/1";

        final CommenActivity pinke = page(7, null);
        waitForText(pinke, "2/10");
        assertTrue(texts(pinke).contains("我"));
        assertTrue(texts(pinke).contains("本月再有8条推荐上榜就能成为萝卜主"));
        assertTrue(texts(pinke).contains("萝卜主"));

        pinke.findViewById(R.id.share_to_wxmoments).performClick();
        assertEquals("http://app.example/invite/1", awaitSharedLink());
    }

    // ------------------------------------------------------------------ reward

    @Test
    public void rewardingAPostMovesCoinsFromMeToItsAuthor() throws Exception {
        JSONObject me = login("我");
        me.put("integralAmount", 30);
        JSONObject author = user("作者");
        JSONObject post = new JSONObject();
        post.put("userId", author.getLongValue("id"));
        post.put("createTime", System.currentTimeMillis());
        long postId = backend.store.table("posts").insert(post);

        Recommendation recommendation = new Recommendation();
        recommendation.setId(postId);
        recommendation.setContentId(postId);
        RewardChooseFragment reward = new RewardChooseFragment();
        Bundle args = new Bundle();
        args.putSerializable("recommendation", recommendation);
        reward.setArguments(args);
        final CommenActivity host = page(0, null);
        reward.show(host.getSupportFragmentManager(), "");
        idle();
        final View dialog = reward.getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) dialog.findViewById(R.id.my_total_copper)).getText().toString().endsWith("：30");
            }
        });
        TextView five = (TextView) dialog.findViewById(R.id.reward_item1);
        assertEquals("5", five.getText().toString());
        assertFalse(((TextView) dialog.findViewById(R.id.reward_item0)).getText().length() == 0);

        five.performClick();
        dialog.findViewById(R.id.share_button).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "感谢土豪！打赏让世界更美好".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(25, me.getIntValue("integralAmount"));
        assertEquals(5, author.getIntValue("integralAmount"));
        assertEquals(2, backend.store.table("integralRecords").size());
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject login(String name) {
        JSONObject user = user(name);
        UserAccountInfo.getInstance().setId(user.getLongValue("id"));
        UserAccountInfo.getInstance().setName(name);
        UserAccountInfo.getInstance().setSession(backend.newToken(user.getLongValue("id")));
        return user;
    }

    private JSONObject user(String name) {
        JSONObject user = new JSONObject();
        user.put("name", name);
        user.put("createTime", System.currentTimeMillis());
        backend.store.table("users").insert(user);
        return user;
    }

    private void record(JSONObject user, int positive, int integralAmount, String title) {
        JSONObject row = new JSONObject();
        row.put("userId", user.getLongValue("id"));
        row.put("positive", positive);
        row.put("integralAmount", integralAmount);
        row.put("title", title);
        row.put("createTime", System.currentTimeMillis());
        backend.store.table("integralRecords").insert(row);
    }

    private long redPack(JSONObject user, String title, int amount, int status) {
        JSONObject row = new JSONObject();
        row.put("userId", user.getLongValue("id"));
        row.put("type", 0);
        row.put("title", title);
        row.put("amount", amount);
        row.put("status", status);
        row.put("createTime", System.currentTimeMillis());
        return backend.store.table("redpacks").insert(row);
    }

    private int packetsOf(int taskType) {
        return backend.store.table("redpacks").where("taskType", taskType).size();
    }

    /** The wallet's send button, pressed once the wallet has its exchange list: the intent to pagetype 15. */
    private static Intent sendPage(final CommenActivity wallet) throws Exception {
        final Intent[] send = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!texts(wallet).contains("600")) {
                    return false;
                }
                wallet.findViewById(R.id.mitu_redpack_button).performClick();
                send[0] = shadowOf(wallet).getNextStartedActivity();
                return send[0].getBundleExtra("Bundle").getSerializable("intent_data") != null;
            }
        });
        assertEquals(15, send[0].getIntExtra("pagetype", 0));
        return send[0];
    }

    /** Picks the level at that row on the send page and shares it to a WeChat chat. */
    private static void chooseAndShare(CommenActivity choose, int row) {
        android.widget.LinearLayout levels = (android.widget.LinearLayout) choose.findViewById(R.id.item_choice_layout);
        levels.getChildAt(row).performClick();
        choose.findViewById(R.id.share_button).performClick();
        idle();
        ShareDialogFragment share = fragment(choose, ShareDialogFragment.class);
        share.getView().findViewById(R.id.share_to_friend).performClick();
        idle();
    }

    /** The red-packet list, once both its lists (red packets, withdrawals) have come in. */
    private CommenActivity redPackList() throws Exception {
        final CommenActivity list = page(6, new Bundle());
        final Field withdrawals = RedPackListFragment.class.getDeclaredField("withDrawListInfo");
        withdrawals.setAccessible(true);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return (texts(list).contains("我的红包") && texts(list).contains("红包0个")
                        || texts(list).contains("拆红包"))
                        && withdrawals.get(fragment(list, RedPackListFragment.class)) != null;
            }
        });
        return list;
    }

    private static WithDrawCashDialogFragment withdrawDialog(CommenActivity list) {
        list.findViewById(R.id.withdraw_cash).performClick();
        idle();
        return fragment(list, WithDrawCashDialogFragment.class);
    }

    private String awaitSharedLink() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sharedLink() != null;
            }
        });
        return sharedLink();
    }

    /** The link of the last web page handed to WeChat, or null. */
    private String sharedLink() {
        String link = null;
        synchronized (weChat) {
            for (Object request : weChat) {
                if (request instanceof SendMessageToWX.Req
                        && ((SendMessageToWX.Req) request).message.mediaObject instanceof WXWebpageObject) {
                    String url = ((WXWebpageObject) ((SendMessageToWX.Req) request).message.mediaObject).webpageUrl;
                    link = url == null ? link : url;
                }
            }
        }
        return link;
    }

    private JSONObject get(String action) throws Exception {
        InputStream in = new URL(backend.baseUrl() + action).openStream();
        try {
            return JSON.parseObject(new String(readAll(in), "UTF-8"));
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Bundle bundle(String key, long value) {
        Bundle bundle = new Bundle();
        if (key.equals(MituCopperListFragment.PAGE_TYPE)) {
            bundle.putInt(key, (int) value);
        } else {
            bundle.putLong(key, value);
        }
        return bundle;
    }

    private static CommenActivity page(int pageType, Bundle bundle) {
        Intent intent = new Intent().putExtra("pagetype", pageType);
        if (bundle != null) {
            intent.putExtra("Bundle", bundle);
        }
        return start(CommenActivity.class, intent);
    }

    /** The row of the list at that adapter position (the header counts), laid out. */
    private static View listRow(Activity activity, int listId, int position) {
        View pull = activity.findViewById(listId);
        ListView list = pull instanceof ListView ? (ListView) pull
                : ((com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase<ListView>) pull).getRefreshableView();
        return list.getAdapter().getView(position, null, list);
    }

    private static View missionButton(CommenActivity missions, int type) {
        View row = missionRow(missions, type);
        return row == null ? null : row.findViewById(R.id.mission_item_status);
    }

    /** The row of the mission of that type, laid out by the list's adapter. */
    private static View missionRow(CommenActivity missions, int type) {
        ListView list = ((com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase<ListView>)
                missions.findViewById(R.id.list_message)).getRefreshableView();
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RedPackMissionItem && ((RedPackMissionItem) item).itemType == RedPackMissionItem.NORMALL_ITEM
                    && ((RedPackMissionItem) item).type == type) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static <T extends Fragment> T fragment(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
