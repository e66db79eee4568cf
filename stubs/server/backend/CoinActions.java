package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the stand-in backend: the actions of coins and red packets: wallet, records, sending,
 * withdrawing, missions, rewards. Money moves only inside these books: nothing is paid out to
 * WeChat, so a withdrawal stays under review (status 0).
 * <p>
 * Amounts of money are in cents, coins are whole numbers. The fields and tables used:
 * <ul>
 * <li>users: integralAmount (the coin balance), moneyAmount (the cash, in cents), wxOpenId (WeChat
 * bound when set) and wxNickname (of the account actions), level (100 = radish owner)</li>
 * <li>integralRecords: the coin ledger: userId, positive (1 income, 0 spending), integralAmount,
 * title, entityId, createTime</li>
 * <li>copperRedPacks: red packets a user bought with coins to hand out through WeChat: userId,
 * integralAmount, amount, redPackNum, title, comment, shareUrl, createTime</li>
 * <li>redpacks: red packets a user got, the pay of a mission: userId, type (0 normal, 1 doubled),
 * title, comment, amount, status (0 not opened, 2 opened), read (redpack/setread of the message
 * actions, or opening it), taskType, day (the mission's period it pays), createTime, openTime</li>
 * <li>withdrawals: userId, amount, status (0 under review, 1 paid, 2 failed), reason, createTime</li>
 * <li>redPackLevels: what coins buy: amount, integralAmount, priority</li>
 * <li>rewardLevels: the coins a post can be rewarded with: integralAmount</li>
 * <li>tasks: the missions: type, title, description, detailUrl, daily (boolean), amount (the pay)</li>
 * <li>finishedTasks: userId, taskType, createTime: missions done (redpack/finishtask of the feed
 * actions writes them; those the stored state shows done are added here)</li>
 * <li>rewards: userId (who gave), authorId, postId, entityId, integralAmount, createTime</li>
 * </ul>
 * A mission done in its period (today for a daily one, ever for a newcomer's one) is paid once,
 * with a red packet, when the missions or the red packets are next read. The level tables and
 * tasks get their settings when first read empty.
 */
class CoinActions {

    static final int PAGE_SIZE = 20;

    /** redpacks.status: not opened yet, opened (redpack/open). */
    static final int REDPACK_NEW = 0;
    static final int REDPACK_OPENED = 2;

    /** users.level of a radish owner, and how many top posts a month make one. */
    static final int LEVEL_PINKE = 100;
    static final int PINKE_TOP_FEED_LIMIT = 10;

    /** The praises that put a post on the top list. */
    static final int TOP_PRAISES = 10;

    private Backend backend;
    private Store store;
    private Views views;

    void register(final Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        this.views = new Views(store);

        backend.on("integral/info", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return wallet(request.requireUser());
            }
        });
        backend.on("integral/getRedPackLevel", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject data = new JSONObject(true);
                data.put("integralExchangeList", redPackLevels());
                return data;
            }
        });
        backend.on("integral/shareUrl", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return sendCopperRedPack(request);
            }
        });
        backend.on("integral/getPersonalSendList", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return sendList(request);
            }
        });
        backend.on("integral/getPersonalReceiveList", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONArray list = new JSONArray();
                for (JSONObject row : page(receivedRedPacks(user), request)) {
                    list.add(redPackInfo(row));
                }
                JSONObject data = new JSONObject(true);
                data.put("receiveRecordList", list);
                return data;
            }
        });
        backend.on("integral/getPersonalAllList", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONArray list = new JSONArray();
                List<JSONObject> rows = Views.byTime(store.table("integralRecords").where("userId", id(user)), true);
                for (JSONObject row : page(rows, request)) {
                    list.add(recordInfo(row));
                }
                JSONObject data = new JSONObject(true);
                data.put("allIntergralRecordList", list);
                return data;
            }
        });
        backend.on("integral/getRewardLevel", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.user();
                JSONArray levels = new JSONArray();
                for (JSONObject row : rewardLevels()) {
                    JSONObject level = new JSONObject(true);
                    level.put("integralAmount", row.getIntValue("integralAmount"));
                    levels.add(level);
                }
                JSONObject data = new JSONObject(true);
                data.put("RewardLevelList", levels);
                data.put("integralAmount", user == null ? 0 : user.getIntValue("integralAmount"));
                return data;
            }
        });
        backend.on("integral/reward", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return reward(request);
            }
        });
        backend.on("redpack/list", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return redPackList(request);
            }
        });
        backend.on("redpack/open", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return open(request);
            }
        });
        backend.on("redpack/withdrawlist", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                return withdrawList(page(withdrawals(user), request));
            }
        });
        backend.on("redpack/withdrawrequest", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return withdraw(request);
            }
        });
        backend.on("redpack/tasklist", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return taskList(request.requireUser());
            }
        });
        backend.on("user/pinke", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return pinke(request.requireUser());
            }
        });
        backend.on("user/inviteurl", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                // The user's own invite page; account/register takes its id as the invitation code.
                JSONObject data = new JSONObject(true);
                data.put("url", backend.baseUrl() + "share/invite/" + id(request.requireUser()));
                return data;
            }
        });
    }

    // ---- wallet and coin red packets ----

    /** model.MituCopperData. */
    private JSONObject wallet(JSONObject user) {
        JSONObject total = new JSONObject(true);
        total.put("sendRecord", store.table("copperRedPacks").where("userId", id(user)).size());
        total.put("receiveRecord", receivedRedPacks(user).size());
        total.put("intergralAllRecord", store.table("integralRecords").where("userId", id(user)).size());
        JSONObject data = new JSONObject(true);
        data.put("isWeiXinBinded", isWeiXinBinded(user));
        data.put("integralAmount", user.getIntValue("integralAmount"));
        data.put("moneyAmount", user.getLongValue("moneyAmount"));
        data.put("weiXinNickName", user.getString("wxNickname"));
        data.put("intergralTotal", total);
        return data;
    }

    /** Buys a red packet of one of the levels with coins; its link is what the sender shares. */
    private JSONObject sendCopperRedPack(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        long integralAmount = request.longParam("integralAmount", 0);
        long amount = request.longParam("amount", 0);
        int redPackNum = request.intParam("redPackNum", 0);
        JSONObject level = null;
        for (JSONObject row : redPackLevelRows()) {
            if (row.getLongValue("integralAmount") == integralAmount && row.getLongValue("amount") == amount) {
                level = row;
            }
        }
        if (level == null) {
            throw new Refusal(-1, "没有这种红包");
        }
        if (redPackNum < 3 || redPackNum > 10) {
            throw new Refusal(-1, "红包个数应在3到10个之间");
        }
        if (user.getLongValue("integralAmount") < integralAmount) {
            throw new Refusal(-1, "余额不足，发这个红包需要" + integralAmount + "个币");
        }
        spend(user, integralAmount, "发红包");

        JSONObject packet = new JSONObject(true);
        packet.put("userId", id(user));
        packet.put("integralAmount", integralAmount);
        packet.put("amount", amount);
        packet.put("redPackNum", redPackNum);
        packet.put("title", yuan(amount) + "元红包，共" + redPackNum + "个");
        packet.put("comment", user.getString("name") + "发了" + redPackNum + "个红包，先到先得");
        packet.put("createTime", System.currentTimeMillis());
        long packetId = store.table("copperRedPacks").insert(packet);
        packet.put("shareUrl", backend.baseUrl() + "share/redpack/" + packetId);

        JSONObject data = new JSONObject(true);
        data.put("shareUrl", packet.getString("shareUrl"));
        data.put("comment", packet.getString("comment"));
        data.put("shareImg", headImage(user));
        data.put("title", user.getString("name") + "的红包已经为你准备好");
        return data;
    }

    private JSONObject sendList(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        List<JSONObject> rows = Views.byTime(store.table("copperRedPacks").where("userId", id(user)), true);
        JSONArray list = new JSONArray();
        for (JSONObject row : page(rows, request)) {
            JSONObject info = new JSONObject(true);
            info.put("id", row.getLongValue("id"));
            info.put("type", 0);
            info.put("positive", 0);
            info.put("userId", row.getLongValue("userId"));
            // Only WeChat users claim these, through the link, so every packet stays shareable.
            info.put("status", 1);
            info.put("title", row.getString("title"));
            info.put("comment", row.getString("comment"));
            info.put("amount", row.getLongValue("amount"));
            info.put("createTime", row.getLongValue("createTime"));
            info.put("shareUrl", row.getString("shareUrl"));
            info.put("integralAmount", row.getIntValue("integralAmount"));
            info.put("entityId", 0);
            list.add(info);
        }
        JSONObject data = new JSONObject(true);
        data.put("sendRedPackList", list);
        data.put("shareUrl", rows.isEmpty() ? null : rows.get(0).getString("shareUrl"));
        data.put("comment", rows.isEmpty() ? null : rows.get(0).getString("comment"));
        data.put("shareImg", headImage(user));
        data.put("title", user.getString("name") + "的红包已经为你准备好");
        return data;
    }

    /** Moves coins from me to the author of the post. */
    private JSONObject reward(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject post = store.table("posts").get(request.longParam("recommendId", 0));
        if (post == null) {
            throw new Refusal(-1, "推荐不存在");
        }
        long integralAmount = request.longParam("integralAmount", 0);
        if (integralAmount <= 0) {
            throw new Refusal(-1, "请选择打赏金额");
        }
        if (user.getLongValue("integralAmount") < integralAmount) {
            throw new Refusal(-1, "余额不足");
        }
        JSONObject author = store.table("users").get(post.getLongValue("userId"));
        spend(user, integralAmount, "打赏" + (author == null ? "" : author.getString("name")));
        if (author != null) {
            earn(store, author, integralAmount, "收到" + user.getString("name") + "的打赏");
        }
        JSONObject reward = new JSONObject(true);
        reward.put("userId", id(user));
        reward.put("authorId", post.getLongValue("userId"));
        reward.put("postId", post.getLongValue("id"));
        reward.put("entityId", request.longParam("entityId", 0));
        reward.put("integralAmount", integralAmount);
        reward.put("createTime", System.currentTimeMillis());
        store.table("rewards").insert(reward);
        return new JSONObject();
    }

    private void spend(JSONObject user, long integralAmount, String title) {
        user.put("integralAmount", user.getLongValue("integralAmount") - integralAmount);
        record(store, user, 0, integralAmount, title);
    }

    /** Adds coins to the user's balance and ledger. */
    static void earn(Store store, JSONObject user, long integralAmount, String title) {
        user.put("integralAmount", user.getLongValue("integralAmount") + integralAmount);
        record(store, user, 1, integralAmount, title);
    }

    private static void record(Store store, JSONObject user, int positive, long integralAmount, String title) {
        JSONObject row = new JSONObject(true);
        row.put("userId", id(user));
        row.put("positive", positive);
        row.put("integralAmount", integralAmount);
        row.put("title", title);
        row.put("createTime", System.currentTimeMillis());
        store.table("integralRecords").insert(row);
    }

    /** A ledger row as model.RedPackDetailInfo. */
    private static JSONObject recordInfo(JSONObject row) {
        JSONObject info = new JSONObject(true);
        info.put("id", row.getLongValue("id"));
        info.put("type", 0);
        info.put("positive", row.getIntValue("positive"));
        info.put("userId", row.getLongValue("userId"));
        info.put("status", 0);
        info.put("title", row.getString("title"));
        info.put("amount", 0);
        info.put("createTime", row.getLongValue("createTime"));
        info.put("integralAmount", row.getIntValue("integralAmount"));
        info.put("entityId", row.getLongValue("entityId"));
        return info;
    }

    // ---- red packets and cash ----

    /** model.RedPackListInfo: my red packets, newest first, and the totals above them. */
    private JSONObject redPackList(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        settleTasks(store, user);
        List<JSONObject> rows = Views.byTime(store.table("redpacks").where("userId", id(user)), true);
        JSONArray list = new JSONArray();
        for (JSONObject row : page(rows, request)) {
            list.add(redPackInfo(row));
        }
        int unfinished = 0;
        for (JSONObject task : tasks(store)) {
            if (!isDone(store, id(user), task)) {
                unfinished++;
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("moneyAmount", user.getLongValue("moneyAmount"));
        data.put("list", list);
        data.put("redPackCount", rows.size());
        data.put("unfinishTaskCount", unfinished);
        data.put("isWeiXinBinded", isWeiXinBinded(user));
        data.put("weiXinNickName", user.getString("wxNickname"));
        data.put("withdrawCount", withdrawals(user).size());
        return data;
    }

    /** Opens my red packet: its amount (doubled for type 1) goes to my cash the first time only. */
    private JSONObject open(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject row = store.table("redpacks").get(request.longParam("redPackId", 0));
        if (row == null || row.getLongValue("userId") != id(user)) {
            throw new Refusal(-1, "红包不存在");
        }
        if (row.getIntValue("status") != REDPACK_OPENED) {
            row.put("status", REDPACK_OPENED);
            row.put("read", true);
            row.put("openTime", System.currentTimeMillis());
            long cash = row.getLongValue("amount") * (row.getIntValue("type") == 0 ? 1 : 2);
            user.put("moneyAmount", user.getLongValue("moneyAmount") + cash);
        }
        JSONObject data = new JSONObject(true);
        data.put("redPack", redPackInfo(row));
        return data;
    }

    /** My opened red packets, the latest opened first. */
    private List<JSONObject> receivedRedPacks(JSONObject user) {
        List<JSONObject> opened = store.table("redpacks").where("status", REDPACK_OPENED);
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject row : opened) {
            if (row.getLongValue("userId") == id(user)) {
                mine.add(row);
            }
        }
        Collections.sort(mine, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("openTime"), a.getLongValue("openTime"));
            }
        });
        return mine;
    }

    /** A red packet as model.RedPackDetailInfo. */
    private static JSONObject redPackInfo(JSONObject row) {
        JSONObject info = new JSONObject(true);
        info.put("id", row.getLongValue("id"));
        info.put("type", row.getIntValue("type"));
        info.put("positive", 1);
        info.put("userId", row.getLongValue("userId"));
        info.put("status", row.getIntValue("status"));
        info.put("title", row.getString("title"));
        info.put("comment", row.getString("comment"));
        info.put("amount", row.getLongValue("amount"));
        info.put("createTime", row.getLongValue("createTime"));
        info.put("integralAmount", 0);
        info.put("entityId", row.getLongValue("entityId"));
        return info;
    }

    /** Asks for cash to go to the bound WeChat: the request is kept under review and the cash lowered. */
    private JSONObject withdraw(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        long amount = request.longParam("amount", 0);
        if (!isWeiXinBinded(user)) {
            throw new Refusal(-1, "请先绑定微信");
        }
        if (amount <= 0) {
            throw new Refusal(-1, "请输入提现金额");
        }
        if (amount > user.getLongValue("moneyAmount")) {
            throw new Refusal(-1, "提现金额超过了零钱余额" + yuan(user.getLongValue("moneyAmount")) + "元");
        }
        user.put("moneyAmount", user.getLongValue("moneyAmount") - amount);
        JSONObject row = new JSONObject(true);
        row.put("userId", id(user));
        row.put("amount", amount);
        row.put("status", 0);
        row.put("reason", "正在审核");
        row.put("createTime", System.currentTimeMillis());
        store.table("withdrawals").insert(row);
        return withdrawList(page(withdrawals(user), request));
    }

    private List<JSONObject> withdrawals(JSONObject user) {
        return Views.byTime(store.table("withdrawals").where("userId", id(user)), true);
    }

    /** model.WithDrawListInfo. */
    private static JSONObject withdrawList(List<JSONObject> rows) {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject(true);
            item.put("amount", row.getLongValue("amount"));
            item.put("status", row.getIntValue("status"));
            item.put("reason", row.getString("reason"));
            item.put("userId", row.getLongValue("userId"));
            item.put("createTime", row.getLongValue("createTime"));
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    // ---- missions ----

    /** model.RedpackMissionData: the daily and the newcomer's missions with my status of each. */
    private JSONObject taskList(JSONObject user) {
        settleTasks(store, user);
        JSONArray daily = new JSONArray();
        JSONArray fresh = new JSONArray();
        for (JSONObject task : tasks(store)) {
            JSONObject item = new JSONObject(true);
            item.put("title", task.getString("title"));
            item.put("description", task.getString("description"));
            item.put("type", task.getIntValue("type"));
            item.put("status", isDone(store, id(user), task) ? 1 : 0);
            item.put("detailUrl", task.getString("detailUrl"));
            (task.getBooleanValue("daily") ? daily : fresh).add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("freshTaskList", fresh);
        data.put("daylyTaskList", daily);
        return data;
    }

    /**
     * Adds the missions the stored state shows done (a post published today, someone followed, a
     * profile with photo, signature, region and birthday) to finishedTasks, then pays each mission
     * done in its period that has no red packet for that period yet.
     */
    static void settleTasks(Store store, JSONObject user) {
        long userId = id(user);
        long now = System.currentTimeMillis();
        String today = day(now);
        boolean publishedToday = false;
        for (JSONObject post : store.table("posts").where("userId", userId)) {
            publishedToday |= today.equals(day(post.getLongValue("createTime")));
        }
        boolean follows = !store.table("follows").where("userId", userId).isEmpty();
        boolean profile = notEmpty(user.getString("headImage")) && notEmpty(user.getString("signature"))
                && notEmpty(user.getString("area")) && notEmpty(user.getString("birth"));
        for (JSONObject task : tasks(store)) {
            int type = task.getIntValue("type");
            if (!isDone(store, userId, task)
                    && (type == 2 && publishedToday || type == 102 && follows || type == 106 && profile)) {
                JSONObject done = new JSONObject(true);
                done.put("userId", userId);
                done.put("taskType", type);
                done.put("createTime", now);
                store.table("finishedTasks").insert(done);
            }
            if (isDone(store, userId, task) && !isPaid(store, userId, task)) {
                JSONObject packet = new JSONObject(true);
                packet.put("userId", userId);
                // A radish owner's packets are doubled.
                packet.put("type", user.getIntValue("level") == LEVEL_PINKE ? 1 : 0);
                packet.put("title", task.getString("title") + "红包");
                packet.put("comment", task.getString("description"));
                packet.put("amount", task.getLongValue("amount"));
                packet.put("status", REDPACK_NEW);
                packet.put("taskType", type);
                packet.put("day", period(task));
                packet.put("createTime", now);
                store.table("redpacks").insert(packet);
            }
        }
    }

    /** Whether the user did the mission in its period. */
    private static boolean isDone(Store store, long userId, JSONObject task) {
        for (JSONObject done : store.table("finishedTasks").where("userId", userId)) {
            if (done.getIntValue("taskType") == task.getIntValue("type")
                    && (!task.getBooleanValue("daily") || period(task).equals(day(done.getLongValue("createTime"))))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the mission of this period has been paid. */
    private static boolean isPaid(Store store, long userId, JSONObject task) {
        for (JSONObject packet : store.table("redpacks").where("userId", userId)) {
            if (packet.getIntValue("taskType") == task.getIntValue("type")
                    && period(task).equals(packet.getString("day"))) {
                return true;
            }
        }
        return false;
    }

    private static String period(JSONObject task) {
        return task.getBooleanValue("daily") ? day(System.currentTimeMillis()) : "";
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private static List<JSONObject> tasks(Store store) {
        Store.Table tasks = store.table("tasks");
        if (tasks.size() == 0) {
            tasks.insert(task(1, "每日签到", "每天签到领一个红包", true, 50));
            tasks.insert(task(2, "发布推荐", "每天发布一条推荐领一个红包", true, 100));
            tasks.insert(task(3, "分享推荐", "每天把一条推荐分享到微信或微博", true, 50));
            tasks.insert(task(106, "完善个人资料", "设置头像、签名、地区和生日", false, 200));
            tasks.insert(task(102, "添加好友", "关注一位好友", false, 200));
            tasks.insert(task(103, "分享应用", "把应用分享给好友", false, 200));
        }
        return tasks.all();
    }

    private static JSONObject task(int type, String title, String description, boolean daily, long amount) {
        JSONObject task = new JSONObject(true);
        task.put("type", type);
        task.put("title", title);
        task.put("description", description);
        task.put("detailUrl", "http://www.app.example/terms/task" + type + ".html");
        task.put("daily", daily);
        task.put("amount", amount);
        return task;
    }

    // ---- radish owner ----

    /**
     * model.PinkeInfo: my posts of this month on the top list (those with TOP_PRAISES praises or
     * more), and the level they give.
     */
    private JSONObject pinke(JSONObject user) {
        Calendar now = Calendar.getInstance();
        int topFeedCount = 0;
        for (JSONObject post : store.table("posts").where("userId", id(user))) {
            Calendar created = Calendar.getInstance();
            created.setTimeInMillis(post.getLongValue("createTime"));
            if (store.table("praises").where("postId", post.getLongValue("id")).size() >= TOP_PRAISES
                    && created.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                    && created.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                topFeedCount++;
            }
        }
        if (topFeedCount >= PINKE_TOP_FEED_LIMIT) {
            user.put("level", LEVEL_PINKE);
        }
        boolean pinke = user.getIntValue("level") == LEVEL_PINKE;
        JSONObject data = new JSONObject(true);
        data.put("user", views.user(user, user));
        data.put("month", (now.get(Calendar.MONTH) + 1) + "月");
        data.put("description", pinke ? "你已经是萝卜主了"
                : "本月再有" + (PINKE_TOP_FEED_LIMIT - topFeedCount) + "条推荐上榜就能成为萝卜主");
        data.put("topFeedCount", topFeedCount);
        data.put("topFeedCountLimit", PINKE_TOP_FEED_LIMIT);
        data.put("shareContent", "邀请好友一起来当萝卜主");
        data.put("detailTitle", "萝卜主特权");
        JSONArray detail = new JSONArray();
        detail.add("任务红包金额翻倍");
        detail.add("头像带萝卜主标识");
        data.put("detailContent", detail);
        data.put("becomeTitle", "如何成为萝卜主");
        JSONArray become = new JSONArray();
        become.add("一个月内有" + PINKE_TOP_FEED_LIMIT + "条推荐上榜");
        become.add("一条推荐得到" + TOP_PRAISES + "个赞就能上榜");
        data.put("becomeContent", become);
        return data;
    }

    // ---- settings and helpers ----

    private JSONArray redPackLevels() {
        JSONArray list = new JSONArray();
        for (JSONObject row : redPackLevelRows()) {
            JSONObject level = new JSONObject(true);
            level.put("amount", row.getLongValue("amount"));
            level.put("integralAmount", row.getLongValue("integralAmount"));
            level.put("priority", row.getIntValue("priority"));
            list.add(level);
        }
        return list;
    }

    /** The stored levels by priority. */
    private List<JSONObject> redPackLevelRows() {
        Store.Table levels = store.table("redPackLevels");
        if (levels.size() == 0) {
            levels.insert(redPackLevel(100, 100, 1));
            levels.insert(redPackLevel(500, 500, 2));
            levels.insert(redPackLevel(1000, 1000, 3));
        }
        List<JSONObject> rows = levels.all();
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.getIntValue("priority"), b.getIntValue("priority"));
            }
        });
        return rows;
    }

    private static JSONObject redPackLevel(long amount, long integralAmount, int priority) {
        JSONObject level = new JSONObject(true);
        level.put("amount", amount);
        level.put("integralAmount", integralAmount);
        level.put("priority", priority);
        return level;
    }

    private List<JSONObject> rewardLevels() {
        Store.Table levels = store.table("rewardLevels");
        if (levels.size() == 0) {
            for (int amount : new int[] {1, 5, 10, 50, 100, 500}) {
                JSONObject level = new JSONObject(true);
                level.put("integralAmount", amount);
                levels.insert(level);
            }
        }
        return levels.all();
    }

    /** The rows of the request's page (1-based). */
    private static List<JSONObject> page(List<JSONObject> rows, Request request) {
        int page = Math.max(1, request.intParam("page", 1));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private static boolean isWeiXinBinded(JSONObject user) {
        return notEmpty(user.getString("wxOpenId"));
    }

    private static String headImage(JSONObject user) {
        return user.containsKey("headImageSmall") ? user.getString("headImageSmall") : user.getString("headImage");
    }

    private static long id(JSONObject user) {
        return user.getLongValue("id");
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /** Cents as yuan: 150 gives "1.5". */
    private static String yuan(long cents) {
        return String.valueOf(cents / 100f);
    }
}
