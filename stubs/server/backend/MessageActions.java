package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in backend: the actions of messages, unread counts, pop-ups, push registration and app updates.
 * <p>
 * A user's notifications are not stored: they are the praises and comments others made on the
 * user's posts and the follows of the user, read from the tables praises, comments, follows and
 * posts. Tables of its own:
 * <ul>
 * <li>notifyRead: userId, readTime: the read marker. Notifications up to readTime are read; the
 * message list moves it to the newest one it shows.</li>
 * <li>popMessages: userId, msgType (12 top list, 14 became pinke, 17 new user, 18 coins given,
 * 19 system notice), title, content, integralAmount, jumpURL, read, createTime: the pop-ups
 * notify/unreadcount announces as integralNotify, oldest unread first, until notify/readMsg.</li>
 * <li>pushRegistrations: rid (the push registration id), userId, createTime.</li>
 * <li>versions: platform, version, url, force (1 forced), updateLog, createTime: the released
 * versions of the app; client/lastversion answers the newest of the platform.</li>
 * </ul>
 * hasNewFeed tells of posts by people the user follows newer than feedSeen (userId, time: when
 * the user last loaded the discover feed, kept by community/choice of the friend actions).
 * It also reads the table redpacks (userId, type, title, amount in cents, ...) of the coin
 * actions: a red packet without read=true is announced as redPackNotify until redpack/setread.
 */
class MessageActions {

    /** HistoryMessageDetailData.type of each kind of notification. */
    static final int TYPE_PRAISE = 1;
    static final int TYPE_COMMENT = 2;
    static final int TYPE_FOLLOW = 3;

    void register(final Backend backend) {
        final Store store = backend.store;
        final Views views = new Views(store);

        backend.on("notify/list", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                long userId = user.getLongValue("id");
                int page = Math.max(1, request.intParam("page", 1));
                int size = request.intParam("size", 20);
                List<JSONObject> all = notifications(store, views, user);
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
                    list.add(all.get(i));
                }
                // Seeing the list reads everything up to the newest notification.
                if (!all.isEmpty()) {
                    long newest = all.get(0).getLongValue("createTime");
                    if (newest > readTime(store, userId)) {
                        markRead(store, userId, newest);
                    }
                }
                JSONObject data = new JSONObject(true);
                data.put("list", list);
                data.put("count", all.size());
                return data;
            }
        });

        backend.on("notify/unreadcount", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                JSONObject user = request.user();
                int notifyCount = 0;
                int newFansNum = 0;
                int newFriendCount = 0;
                int newRecommendUserNum = 0;
                boolean hasNewFeed = false;
                JSONObject integralNotify = null;
                JSONObject redPackNotify = null;
                if (user != null) {
                    long userId = user.getLongValue("id");
                    long readTime = readTime(store, userId);
                    for (JSONObject item : notifications(store, views, user)) {
                        if (item.getIntValue("status") == 0) {
                            notifyCount++;
                            if (item.getIntValue("type") == TYPE_FOLLOW) {
                                newFansNum++;
                                // A fan I follow too is a new friend.
                                if (views.noticeStatus(userId, item.getLongValue("userId")) != Views.NOT_NOTICED) {
                                    newFriendCount++;
                                }
                            }
                        }
                    }
                    for (JSONObject other : store.table("users").all()) {
                        long otherId = other.getLongValue("id");
                        if (otherId != userId && other.getLongValue("createTime") > readTime
                                && views.noticeStatus(userId, otherId) == Views.NOT_NOTICED) {
                            newRecommendUserNum++;
                        }
                    }
                    hasNewFeed = hasNewFeed(store, userId);
                    integralNotify = popMessage(store, userId);
                    redPackNotify = redPackNotify(store, userId);
                }
                JSONObject data = new JSONObject(true);
                data.put("newRecommendUserNum", newRecommendUserNum);
                data.put("newFriendCount", newFriendCount);
                data.put("hasNewFeed", hasNewFeed);
                data.put("notifyCount", notifyCount);
                data.put("newFansNum", newFansNum);
                data.put("integralNotify", integralNotify);
                data.put("redPackNotify", redPackNotify);
                return data;
            }
        });

        backend.on("notify/readMsg", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONObject pop = store.table("popMessages").get(request.longParam("id", 0));
                if (pop == null || pop.getLongValue("userId") != user.getLongValue("id")) {
                    throw new Refusal(-1, "消息不存在");
                }
                pop.put("read", true);
                return null;
            }
        });

        backend.on("redpack/setread", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONObject redpack = store.table("redpacks").get(request.longParam("redPackId", 0));
                if (redpack == null || redpack.getLongValue("userId") != user.getLongValue("id")) {
                    throw new Refusal(-1, "红包不存在");
                }
                redpack.put("read", true);
                return null;
            }
        });

        backend.on("notify/register", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                String rid = request.param("rid", "");
                if (rid.isEmpty()) {
                    throw new Refusal(-1, "缺少推送注册号");
                }
                Store.Table registrations = store.table("pushRegistrations");
                JSONObject row = registrations.first("rid", rid);
                if (row == null) {
                    row = new JSONObject(true);
                    row.put("rid", rid);
                    registrations.insert(row);
                }
                row.put("userId", user.getLongValue("id"));
                row.put("createTime", System.currentTimeMillis());
                return null;
            }
        });

        backend.on("client/lastversion", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                int platform = request.intParam("platform", 1);
                JSONObject newest = null;
                for (JSONObject version : Views.byTime(store.table("versions").where("platform", platform), true)) {
                    newest = version;
                    break;
                }
                JSONObject data = new JSONObject(true);
                if (newest == null) {
                    // Nothing released yet: the version the client runs is the latest.
                    data.put("version", request.param("curVersion", ""));
                    data.put("url", "");
                    data.put("createTime", 0);
                    data.put("force", 0);
                    data.put("updateLog", "");
                } else {
                    data.put("version", newest.getString("version"));
                    data.put("url", newest.getString("url"));
                    data.put("createTime", newest.getLongValue("createTime"));
                    data.put("force", newest.getIntValue("force"));
                    data.put("updateLog", newest.getString("updateLog"));
                }
                return data;
            }
        });
    }

    /**
     * The user's notifications as data.HistoryMessageDetailData, newest first: praises and
     * comments others made on the user's posts, and the user's new fans. status is 1 for read.
     */
    static List<JSONObject> notifications(Store store, Views views, JSONObject user) {
        long userId = user.getLongValue("id");
        long readTime = readTime(store, userId);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject post : store.table("posts").where("userId", userId)) {
            long postId = post.getLongValue("id");
            for (JSONObject praise : store.table("praises").where("postId", postId)) {
                if (praise.getLongValue("userId") != userId) {
                    items.add(item(store, views, user, praise, TYPE_PRAISE, "赞了你的推荐", post, readTime));
                }
            }
            for (JSONObject comment : store.table("comments").where("postId", postId)) {
                if (comment.getLongValue("userId") != userId) {
                    items.add(item(store, views, user, comment, TYPE_COMMENT,
                            "评论了你：" + comment.getString("content"), post, readTime));
                }
            }
        }
        for (JSONObject follow : store.table("follows").where("targetId", userId)) {
            if (follow.getLongValue("userId") != userId) {
                items.add(item(store, views, user, follow, TYPE_FOLLOW, "关注了你", null, readTime));
            }
        }
        return Views.byTime(items, true);
    }

    /** One notification of the row (a praise, comment or follow) that the row's user made. */
    private static JSONObject item(Store store, Views views, JSONObject user, JSONObject row, int type,
            String content, JSONObject post, long readTime) {
        long createTime = row.getLongValue("createTime");
        JSONObject item = new JSONObject(true);
        // Ids of the three tables overlap, so the type is folded into the id.
        item.put("id", row.getLongValue("id") * 10 + type);
        item.put("type", type);
        item.put("content", content);
        item.put("userId", row.getLongValue("userId"));
        item.put("sourceId", post == null ? 0 : post.getLongValue("id"));
        item.put("status", createTime > readTime ? 0 : 1);
        item.put("createTime", createTime);
        if (post != null) {
            JSONObject source = views.post(post, user);
            // A post that names no thing carries its tag as its thing: the message list then
            // shows no thing's name.
            if (!source.containsKey("entityId")) {
                source.put("entityId", source.getLongValue("tagId"));
            }
            item.put("source", source);
        }
        item.put("friend", views.user(row.getLongValue("userId"), user));
        return item;
    }

    static long readTime(Store store, long userId) {
        JSONObject marker = store.table("notifyRead").first("userId", userId);
        return marker == null ? 0 : marker.getLongValue("readTime");
    }

    private static void markRead(Store store, long userId, long time) {
        store.table("notifyRead").firstOrInsert("userId", userId).put("readTime", time);
    }

    /**
     * Whether someone the user follows posted after the user last loaded the feed (feedSeen; a
     * user who never loaded it has seen nothing).
     */
    private static boolean hasNewFeed(Store store, long userId) {
        JSONObject seen = store.table("feedSeen").first("userId", userId);
        long seenTime = seen == null ? 0 : seen.getLongValue("time");
        for (JSONObject follow : store.table("follows").where("userId", userId)) {
            for (JSONObject post : store.table("posts").where("userId", follow.getLongValue("targetId"))) {
                if (post.getLongValue("createTime") > seenTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The oldest unread pop-up of the user, as model.MainPopData, or null. */
    private static JSONObject popMessage(Store store, long userId) {
        for (JSONObject pop : Views.byTime(store.table("popMessages").where("userId", userId), false)) {
            if (!pop.getBooleanValue("read")) {
                JSONObject data = new JSONObject(true);
                data.put("id", pop.getLongValue("id"));
                data.put("msgType", pop.getIntValue("msgType"));
                data.put("title", pop.getString("title"));
                data.put("content", pop.getString("content"));
                data.put("integralAmount", pop.getIntValue("integralAmount"));
                data.put("jumpURL", pop.getString("jumpURL"));
                return data;
            }
        }
        return null;
    }

    /** The oldest unread red packet of the user, as model.RedPackNotifyInfo, or null. */
    private static JSONObject redPackNotify(Store store, long userId) {
        for (JSONObject redpack : Views.byTime(store.table("redpacks").where("userId", userId), false)) {
            if (!redpack.getBooleanValue("read")) {
                JSONObject data = new JSONObject(true);
                data.put("id", redpack.getLongValue("id"));
                data.put("type", redpack.getIntValue("type"));
                data.put("title", redpack.getString("title"));
                data.put("description", String.format("%.2f元", redpack.getLongValue("amount") / 100.0));
                return data;
            }
        }
        return null;
    }
}
