package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in backend: the actions of the home feed, channels, post detail, comments, praises, favourites, deleting, sharing and following.
 * <p>
 * Besides the documented tables it uses:
 * <ul>
 * <li>posts.readNum: how often the post's detail was opened</li>
 * <li>favorites.entityId, favorites.private: a favourite of a thing (postId 0) and whether only
 * its owner sees it</li>
 * <li>operations: the operation slots of the home feed and the channels: title, subtitle, image,
 * showWay (0 big, 1 small), btnOne, btnOneType, btnOneParam, btnTwo, btnTwoType, btnTwoParam,
 * tagId (0 = the home feed), position</li>
 * <li>tagFollows: userId (who follows), targetId (the column's owner), tagId, createTime</li>
 * <li>finishedTasks: userId, taskType, createTime (red-pack missions done, e.g. 3 = a share)</li>
 * <li>feedGiven: viewer (see {@link #viewer}), postId or operationId: what the home stream has
 * given to whom</li>
 * </ul>
 */
class FeedActions {

    /** Page size of the feeds when the app sends none. */
    private static final int PAGE_SIZE = 30;

    private static final int CARD_WIDTH = 600;
    private static final int CARD_HEIGHT = 800;

    private Backend backend;
    private Store store;
    private Views views;

    void register(final Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        this.views = new Views(backend.store);

        backend.on("top/recommed", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return feed(request);
            }
        });
        backend.on("tag/channel", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return channels(request.user());
            }
        });
        backend.on("recommend/feedDetail", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return detail(request);
            }
        });
        backend.on("comment/send", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return sendComment(request);
            }
        });
        backend.on("comment/delete", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return deleteComment(request);
            }
        });
        backend.on("recommend/praise", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return praise(request, true);
            }
        });
        backend.on("recommend/cancelpraise", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return praise(request, false);
            }
        });
        backend.on("favorite/add", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return addFavorite(request);
            }
        });
        backend.on("favorite/delete", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return deleteFavorite(request);
            }
        });
        backend.on("recommend/delete", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return deletePost(request);
            }
        });
        backend.on("recommend/shareimg", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return shareCard(post(request.longParam("recommendId", 0)));
            }
        });
        backend.on("redpack/finishtask", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return finishTask(request);
            }
        });
        backend.on("personal/addNotice", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return follow(request, false, true);
            }
        });
        backend.on("personal/canceNotice", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return follow(request, false, false);
            }
        });
        backend.on("personal/addTagNotice", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return follow(request, true, true);
            }
        });
        backend.on("personal/canceTagNotice", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return follow(request, true, false);
            }
        });
    }

    // ---------------------------------------------------------------- feeds and channels

    /**
     * top/recommed: the posts of one channel (tagId) or of all (tagId 0 or none), newest first.
     * stamp is the cursor after the last post sent ("createTime_id"); a page without it starts
     * from the newest. The operation slots come the same way, opStamp counting those sent.
     * <p>
     * In the home stream (tagId 0) a page without stamp (a pull-down, which the app puts ahead of
     * what it holds) has only the posts and slots this viewer has not been given yet, at most a
     * page, newest first: the first page on the first request. Its stamp is then the cursor after
     * the oldest post given, where pulling up goes on.
     */
    private JSONObject feed(Request request) {
        JSONObject viewer = request.user();
        String tagId = request.param("tagId", "0");
        int size = request.intParam("size", PAGE_SIZE);
        String stamp = request.param("stamp", null);
        String key = "0".equals(tagId) ? viewer(request) : null;
        boolean onlyNew = key != null && stamp == null;
        Store.Table given = store.table("feedGiven");

        List<JSONObject> posts = "0".equals(tagId)
                ? store.table("posts").all() : store.table("posts").where("tagId", tagId);
        JSONArray feeds = new JSONArray();
        String nextStamp = stamp;
        for (JSONObject row : Views.byTime(posts, true)) {
            if (feeds.size() >= size) {
                break;
            }
            if (stamp != null && !olderThan(row, stamp)) {
                continue;
            }
            if (onlyNew && given.first("viewer", key, "postId", row.getLongValue("id")) != null) {
                continue;
            }
            feeds.add(feedItem(row, viewer));
            nextStamp = row.getLongValue("createTime") + "_" + row.getLongValue("id");
            if (key != null) {
                give(key, "postId", row.getLongValue("id"));
            }
        }
        if (onlyNew) {
            for (JSONObject row : Views.byTime(posts, true)) {
                if (given.first("viewer", key, "postId", row.getLongValue("id")) != null) {
                    nextStamp = row.getLongValue("createTime") + "_" + row.getLongValue("id");
                }
            }
        }

        List<JSONObject> operations = store.table("operations").where("tagId", tagId);
        Collections.sort(operations, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.getIntValue("position"), b.getIntValue("position"));
            }
        });
        int sent = (int) request.longParam("opStamp", 0);
        JSONArray cards = new JSONArray();
        for (int i = sent; i < operations.size(); i++) {
            long id = operations.get(i).getLongValue("id");
            if (onlyNew && given.first("viewer", key, "operationId", id) != null) {
                continue;
            }
            cards.add(operationItem(operations.get(i)));
            if (key != null) {
                give(key, "operationId", id);
            }
        }

        JSONObject data = new JSONObject(true);
        data.put("feeds", feeds);
        data.put("stamp", nextStamp);
        data.put("operationCardList", cards);
        data.put("opStamp", String.valueOf(Math.max(sent, operations.size())));
        return data;
    }

    /** Who the home stream is given to: the token, or the imei header when logged out. */
    static String viewer(Request request) {
        String token = request.param("token", "");
        return token.isEmpty() ? "imei:" + request.headers.get("imei") : token;
    }

    private void give(String viewer, String field, long id) {
        if (store.table("feedGiven").first("viewer", viewer, field, id) == null) {
            JSONObject row = new JSONObject();
            row.put("viewer", viewer);
            row.put(field, id);
            store.table("feedGiven").insert(row);
        }
    }

    /** The home stream starts anew for the viewer (the app cleared what it held). */
    static void forgetGiven(Store store, String viewer) {
        for (JSONObject row : store.table("feedGiven").where("viewer", viewer)) {
            store.table("feedGiven").remove(row.getLongValue("id"));
        }
    }

    /** Whether the post comes after the cursor "createTime_id" in newest-first order. */
    private static boolean olderThan(JSONObject row, String stamp) {
        String[] parts = stamp.split("_");
        long time;
        long id;
        try {
            time = Long.parseLong(parts[0]);
            id = parts.length > 1 ? Long.parseLong(parts[1]) : Long.MAX_VALUE;
        } catch (NumberFormatException e) {
            return true;
        }
        long rowTime = row.getLongValue("createTime");
        return rowTime < time || (rowTime == time && row.getLongValue("id") < id);
    }

    /** mvp.choice.model.ChoiceItem: the post, its read count and the big picture of the list. */
    private JSONObject feedItem(JSONObject row, JSONObject viewer) {
        JSONObject item = post(row, viewer);
        item.put("readNum", row.getIntValue("readNum"));
        JSONArray images = row.getJSONArray("images");
        item.put("largeEntityImage", images != null && !images.isEmpty()
                ? images.getString(0) : cardUrl(row.getLongValue("id")));
        return item;
    }

    /** mvp.choice.model.ChoiceOperationItem of a stored operation slot. */
    private static JSONObject operationItem(JSONObject row) {
        JSONObject item = new JSONObject(true);
        item.put("id", row.getLongValue("id"));
        item.put("title", row.getString("title"));
        item.put("subtitle", row.getString("subtitle"));
        item.put("image", row.getString("image") == null ? "" : row.getString("image"));
        item.put("showWay", row.getIntValue("showWay"));
        item.put("btnOne", row.getString("btnOne"));
        item.put("btnOneType", row.getIntValue("btnOneType"));
        item.put("btnOneParam", row.getString("btnOneParam"));
        item.put("btnTwo", row.getString("btnTwo"));
        item.put("btnTwoType", row.getIntValue("btnTwoType"));
        item.put("btnTwoParam", row.getString("btnTwoParam"));
        item.put("tagId", row.getLongValue("tagId"));
        item.put("position", row.getIntValue("position"));
        item.put("readNum", row.getIntValue("readNum"));
        return item;
    }

    /**
     * tag/channel: the channels are the tags filed under a parent; channelList has them all, the
     * viewer's own interests first, and moreChannelList groups them by parent.
     */
    private JSONObject channels(JSONObject viewer) {
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        List<JSONObject> others = new ArrayList<JSONObject>();
        Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
        for (JSONObject tag : store.table("tags").all()) {
            String parent = tag.getString("parentName");
            if (parent == null || parent.isEmpty()) {
                continue;
            }
            if (viewer != null && store.table("userTags").first("userId", viewer.getLongValue("id"),
                    "tagId", tag.getLongValue("id")) != null) {
                chosen.add(tag);
            } else {
                others.add(tag);
            }
            JSONArray group = groups.get(parent);
            if (group == null) {
                group = new JSONArray();
                groups.put(parent, group);
            }
            group.add(channel(tag));
        }
        JSONArray channelList = new JSONArray();
        for (JSONObject tag : chosen) {
            channelList.add(channel(tag));
        }
        for (JSONObject tag : others) {
            channelList.add(channel(tag));
        }
        JSONArray more = new JSONArray();
        for (Map.Entry<String, JSONArray> group : groups.entrySet()) {
            JSONObject classify = new JSONObject(true);
            classify.put("firstTagName", group.getKey());
            classify.put("tagList", group.getValue());
            more.add(classify);
        }
        JSONObject data = new JSONObject(true);
        data.put("channelList", channelList);
        data.put("moreChannelList", more);
        return data;
    }

    /** data.SearchCategory of a tag. */
    private static JSONObject channel(JSONObject tag) {
        JSONObject category = new JSONObject(true);
        category.put("tagId", String.valueOf(tag.getLongValue("id")));
        category.put("name", tag.getString("name"));
        category.put("img", tag.getString("icon"));
        category.put("category", tag.getString("parentName"));
        return category;
    }

    // ---------------------------------------------------------------- post detail

    /** recommend/feedDetail: model.FeedDetailInfo; each call counts one read. */
    private JSONObject detail(Request request) throws Refusal {
        JSONObject viewer = request.user();
        JSONObject row = post(request.longParam("recommendId", 0));
        row.put("readNum", row.getIntValue("readNum") + 1);

        int interestCount = 0;
        int interestFriendCount = 0;
        long entityId = row.getLongValue("entityId");
        if (entityId != 0) {
            for (JSONObject other : store.table("posts").where("entityId", entityId)) {
                interestCount++;
                if (viewer != null && store.table("follows").first("userId", viewer.getLongValue("id"),
                        "targetId", other.getLongValue("userId")) != null) {
                    interestFriendCount++;
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("recommend", post(row, viewer));
        data.put("interestCount", interestCount);
        data.put("interestFriendCount", interestFriendCount);
        data.put("shareUrl", cardUrl(row.getLongValue("id")));
        return data;
    }

    /** A stored post, or a refusal when there is none with that id. */
    private JSONObject post(long id) throws Refusal {
        JSONObject row = store.table("posts").get(id);
        if (row == null) {
            throw new Refusal(-1, "内容不存在或已被删除");
        }
        return row;
    }

    /** Views.post, with a description the app can trim even when the post has none. */
    private JSONObject post(JSONObject row, JSONObject viewer) {
        JSONObject post = views.post(row, viewer);
        if (post.getString("description") == null) {
            post.put("description", "");
        }
        return post;
    }

    // ---------------------------------------------------------------- comments

    /** comment/send: recommendId (or pollId), content, replyedUserId; answers the commentId. */
    private JSONObject sendComment(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        long postId = request.longParam("recommendId", request.longParam("pollId", 0));
        JSONObject post = post(postId);
        String content = request.param("content", "").trim();
        if (content.isEmpty()) {
            throw new Refusal(-1, "评论内容不能为空");
        }
        long replyed = request.longParam("replyedUserId", 0);
        if (replyed != 0 && store.table("users").get(replyed) == null) {
            throw new Refusal(-1, "回复的用户不存在");
        }
        JSONObject comment = new JSONObject(true);
        comment.put("postId", post.getLongValue("id"));
        comment.put("userId", user.getLongValue("id"));
        comment.put("content", content);
        comment.put("replyedUserId", replyed);
        comment.put("createTime", System.currentTimeMillis());
        long id = store.table("comments").insert(comment);
        JSONObject data = new JSONObject(true);
        data.put("commentId", id);
        return data;
    }

    /** comment/delete: commentId; only its writer may delete it. */
    private JSONObject deleteComment(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        long id = request.longParam("commentId", 0);
        JSONObject comment = store.table("comments").get(id);
        if (comment == null) {
            throw new Refusal(-1, "评论不存在或已被删除");
        }
        if (comment.getLongValue("userId") != user.getLongValue("id")) {
            throw new Refusal(-1, "只能删除自己的评论");
        }
        store.table("comments").remove(id);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- praises and favourites

    private JSONObject praise(Request request, boolean add) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject post = post(request.longParam("recommendId", 0));
        long userId = user.getLongValue("id");
        JSONObject praise = store.table("praises").first("postId", post.getLongValue("id"), "userId", userId);
        if (add) {
            if (praise != null) {
                throw new Refusal(-1, "已经赞过了");
            }
            praise = new JSONObject(true);
            praise.put("postId", post.getLongValue("id"));
            praise.put("userId", userId);
            praise.put("createTime", System.currentTimeMillis());
            store.table("praises").insert(praise);
        } else {
            if (praise == null) {
                throw new Refusal(-1, "还没有赞过");
            }
            store.table("praises").remove(praise.getLongValue("id"));
        }
        return new JSONObject();
    }

    /**
     * favorite/add: recommendId (0 from a thing's page) and entityId, private 1/0. Adding again
     * keeps one favourite and takes the new private flag.
     */
    private JSONObject addFavorite(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        long userId = user.getLongValue("id");
        long postId = request.longParam("recommendId", 0);
        long entityId = request.longParam("entityId", 0);
        if (postId != 0) {
            post(postId);
        } else if (entityId == 0 || store.table("entities").get(entityId) == null) {
            throw new Refusal(-1, "收藏的内容不存在");
        }
        JSONObject favorite = favoriteOf(userId, postId, entityId);
        if (favorite == null) {
            favorite = new JSONObject(true);
            favorite.put("postId", postId);
            favorite.put("entityId", entityId);
            favorite.put("userId", userId);
            favorite.put("createTime", System.currentTimeMillis());
            store.table("favorites").insert(favorite);
        }
        favorite.put("private", request.intParam("private", 0));
        return new JSONObject();
    }

    /** favorite/delete: recommendId, or entityId when recommendId is 0. */
    private JSONObject deleteFavorite(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject favorite = favoriteOf(user.getLongValue("id"), request.longParam("recommendId", 0),
                request.longParam("entityId", 0));
        if (favorite == null) {
            throw new Refusal(-1, "没有收藏过");
        }
        store.table("favorites").remove(favorite.getLongValue("id"));
        return new JSONObject();
    }

    private JSONObject favoriteOf(long userId, long postId, long entityId) {
        for (JSONObject favorite : store.table("favorites").where("userId", userId)) {
            if (postId != 0 ? favorite.getLongValue("postId") == postId
                    : favorite.getLongValue("postId") == 0 && favorite.getLongValue("entityId") == entityId) {
                return favorite;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- deleting and sharing

    /** recommend/delete: the writer deletes the post, with its comments, praises and favourites. */
    private JSONObject deletePost(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject post = post(request.longParam("recommendId", 0));
        if (post.getLongValue("userId") != user.getLongValue("id")) {
            throw new Refusal(-1, "只能删除自己发布的内容");
        }
        long id = post.getLongValue("id");
        store.table("posts").remove(id);
        for (String table : new String[] {"comments", "praises", "favorites"}) {
            for (JSONObject row : store.table(table).where("postId", id)) {
                store.table(table).remove(row.getLongValue("id"));
            }
        }
        return new JSONObject();
    }

    private String cardUrl(long postId) {
        return backend.baseUrl() + "recommend/shareimg?recommendId=" + postId;
    }

    /**
     * recommend/shareimg: the post's share card as a PNG: its channel on a coloured band, the
     * text, and the writer with the praise and comment counts.
     */
    private byte[] shareCard(JSONObject post) {
        System.setProperty("java.awt.headless", "true");
        JSONObject tag = store.table("tags").get(post.getLongValue("tagId"));
        JSONObject writer = store.table("users").get(post.getLongValue("userId"));
        String channel = tag == null ? "" : tag.getString("name");
        String text = post.getString("description") == null ? "" : post.getString("description");
        String footer = (writer == null ? "" : writer.getString("name")) + "   \u2665 "
                + store.table("praises").where("postId", post.getLongValue("id")).size() + "   \u2709 "
                + store.table("comments").where("postId", post.getLongValue("id")).size();

        BufferedImage image = new BufferedImage(CARD_WIDTH, CARD_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, CARD_WIDTH, CARD_HEIGHT);
        g.setColor(new Color(0xFD, 0x5C, 0x60));
        g.fillRect(0, 0, CARD_WIDTH, 120);
        g.setColor(Color.WHITE);
        g.setFont(fontFor(channel + text + footer, Font.BOLD, 40));
        g.drawString(channel, 40, 78);

        g.setColor(new Color(0x33, 0x33, 0x33));
        g.setFont(fontFor(text, Font.PLAIN, 30));
        FontMetrics metrics = g.getFontMetrics();
        int y = 190;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length() && y < CARD_HEIGHT - 120; i++) {
            char c = text.charAt(i);
            if (c == '\n' || metrics.stringWidth(line.toString() + c) > CARD_WIDTH - 80) {
                g.drawString(line.toString(), 40, y);
                y += metrics.getHeight() + 6;
                line.setLength(0);
                if (c == '\n') {
                    continue;
                }
            }
            line.append(c);
        }
        if (y < CARD_HEIGHT - 120) {
            g.drawString(line.toString(), 40, y);
        }

        g.setColor(new Color(0xE6, 0xE6, 0xE6));
        g.fillRect(0, CARD_HEIGHT - 90, CARD_WIDTH, 2);
        g.setColor(new Color(0x99, 0x99, 0x99));
        g.setFont(fontFor(footer, Font.PLAIN, 26));
        g.drawString(footer, 40, CARD_HEIGHT - 36);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A font of this machine that can show the text, or the logical sans-serif one. */
    private static Font fontFor(String text, int style, int size) {
        Font font = new Font(Font.SANS_SERIF, style, size);
        if (font.canDisplayUpTo(text) == -1) {
            return font;
        }
        for (Font candidate : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
            if (candidate.canDisplayUpTo(text) == -1) {
                return candidate.deriveFont(style, size);
            }
        }
        return font;
    }

    /** redpack/finishtask: taskType; records that the user did that mission. */
    private JSONObject finishTask(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        int type = request.intParam("taskType", 0);
        if (type == 0) {
            throw new Refusal(-1, "未知的任务");
        }
        JSONObject done = new JSONObject(true);
        done.put("userId", user.getLongValue("id"));
        done.put("taskType", type);
        done.put("createTime", System.currentTimeMillis());
        store.table("finishedTasks").insert(done);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- following

    /**
     * personal/addNotice and canceNotice (a user: noticedUserId), addTagNotice and canceTagNotice
     * (a column: noticedUserId and tagId). Following answers noticeStatus; unfollowing answers the
     * columns of the user unfollowed.
     */
    private JSONObject follow(Request request, boolean column, boolean add) throws Refusal {
        JSONObject user = request.requireUser();
        long userId = user.getLongValue("id");
        long targetId = request.longParam("noticedUserId", 0);
        if (store.table("users").get(targetId) == null) {
            throw new Refusal(-1, "用户不存在");
        }
        long tagId = request.longParam("tagId", 0);
        Store.Table table = store.table(column ? "tagFollows" : "follows");
        JSONObject follow = column ? tagFollowOf(userId, targetId, tagId)
                : table.first("userId", userId, "targetId", targetId);
        JSONObject data = new JSONObject(true);
        if (add) {
            if (follow == null) {
                follow = new JSONObject(true);
                follow.put("userId", userId);
                follow.put("targetId", targetId);
                if (column) {
                    follow.put("tagId", tagId);
                }
                follow.put("createTime", System.currentTimeMillis());
                table.insert(follow);
            }
            data.put("noticeStatus", column ? Views.NOTICE_SIGNAL : views.noticeStatus(userId, targetId));
        } else {
            if (follow != null) {
                table.remove(follow.getLongValue("id"));
            }
            JSONArray columns = new JSONArray();
            for (JSONObject row : store.table("columns").where("userId", targetId)) {
                JSONObject item = new JSONObject(true);
                item.put("columnId", row.getLongValue("id"));
                item.put("tagId", row.getLongValue("tagId"));
                item.put("columnName", row.getString("columnName"));
                item.put("noticed", tagFollowOf(userId, targetId, row.getLongValue("tagId")) != null);
                columns.add(item);
            }
            data.put("columnList", columns);
        }
        return data;
    }

    private JSONObject tagFollowOf(long userId, long targetId, long tagId) {
        for (JSONObject row : store.table("tagFollows").where("userId", userId)) {
            if (row.getLongValue("targetId") == targetId && row.getLongValue("tagId") == tagId) {
                return row;
            }
        }
        return null;
    }
}
