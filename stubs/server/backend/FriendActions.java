package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in backend: the actions of the Discover tab and friends: recommendations,
 * search, contacts, Weibo friends, people nearby, invitations.
 * <p>
 * Tables it reads and keeps besides users, posts and follows:
 * <ul>
 * <li>banners: the Discover tab's banners, as mvp.choice.model.ChoiceOperationItem reads them:
 * image, btnOne, btnOneType, btnOneParam, btnTwo, btnTwoType, btnTwoParam, title, subtitle,
 * tagId, position (the order they show in)</li>
 * <li>contacts: the phone book a user uploaded: userId, name, phone</li>
 * <li>weiboFriends (ProfileActions writes it on weibo/uploadfriends): userId, weiboId, weiboName;
 * a user's own Weibo account is the user row's weiboId and weiboName</li>
 * <li>locations: the last position of each user: userId, lat, lon, updateTime</li>
 * <li>operatePages: the pages of an operation, e.g. the invitation cards (operateType 1):
 * operateType, name, smallImage, bigImage, description, url, position</li>
 * </ul>
 */
class FriendActions {

    /** community/choice: posts a page. */
    private static final int CHOICE_PAGE_SIZE = 20;
    /** community/recommendNoticedUser: users in the Discover strip. */
    private static final int DISCOVER_USERS = 10;
    /** personal/recommendNoticedUser: users a page. */
    private static final int RECOMMEND_PAGE_SIZE = 20;
    /** Posts shown under each recommended user. */
    private static final int POSTS_PER_RECOMMENDED_USER = 3;
    private static final double EARTH_RADIUS_M = 6371000;

    private Store store;
    private Views views;

    void register(final Backend backend) {
        store = backend.store;
        views = new Views(store);

        backend.on("community/banner", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return banners();
            }
        });
        backend.on("community/recommendNoticedUser", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return discoverUsers(request.user());
            }
        });
        backend.on("community/choice", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return choice(request.user(), request.param("stamp"), request.intParam("page", 1));
            }
        });
        backend.on("personal/recommendNoticedUser", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return recommendedUsers(request.user(), request.intParam("page", 1));
            }
        });
        backend.on("friend/search", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return search(request.user(), request.param("q", ""));
            }
        });
        backend.on("friend/list", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return friends(request.requireUser());
            }
        });
        backend.on("contacts/upload", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return uploadContacts(request.requireUser(), request.param("contacts", "[]"));
            }
        });
        backend.on("contacts/list", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return contactFriends(request.requireUser());
            }
        });
        backend.on("weibo/friendlist", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return weiboFriends(request.requireUser());
            }
        });
        backend.on("location/update", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return updateLocation(request.requireUser(), coordinate(request, "lat"), coordinate(request, "lon"));
            }
        });
        backend.on("location/near", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return near(request.user(), coordinate(request, "lat"), coordinate(request, "lon"));
            }
        });
        backend.on("operate/require", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                return operatePages(request.intParam("operateType", 1));
            }
        });
    }

    // ---- Discover

    private JSONObject banners() {
        JSONArray list = new JSONArray();
        for (JSONObject row : byPosition(store.table("banners").all())) {
            list.add(new JSONObject(row));
        }
        JSONObject data = new JSONObject(true);
        data.put("bannerList", list);
        return data;
    }

    /** The users the viewer doesn't follow yet, most followed first. */
    private JSONObject discoverUsers(JSONObject viewer) {
        JSONArray list = new JSONArray();
        List<JSONObject> candidates = notFollowed(viewer);
        for (int i = 0; i < candidates.size() && i < DISCOVER_USERS; i++) {
            list.add(user(candidates.get(i), viewer));
        }
        JSONObject data = new JSONObject(true);
        data.put("recommendNoticedUserList", list);
        return data;
    }

    /**
     * The posts with pictures, newest first. The stamp is the id of the last post handed out; the
     * next page starts after it. Without a stamp, page n starts at the n-th page.
     */
    private JSONObject choice(JSONObject viewer, String stamp, int page) {
        if (viewer != null) {
            // When the viewer last loaded it: notify/unreadcount's hasNewFeed counts from here.
            store.table("feedSeen").firstOrInsert("userId", viewer.getLongValue("id"))
                    .put("time", System.currentTimeMillis());
        }
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : Views.byTime(store.table("posts").all(), true)) {
            JSONArray images = post.getJSONArray("images");
            if (images != null && !images.isEmpty()) {
                posts.add(post);
            }
        }
        int from = Math.max(0, page - 1) * CHOICE_PAGE_SIZE;
        if (stamp != null && !stamp.isEmpty()) {
            from = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (String.valueOf(posts.get(i).getLongValue("id")).equals(stamp)) {
                    from = i + 1;
                    break;
                }
            }
        }
        JSONArray list = new JSONArray();
        String nextStamp = stamp == null ? "" : stamp;
        for (int i = from; i < posts.size() && i < from + CHOICE_PAGE_SIZE; i++) {
            list.add(post(posts.get(i), viewer));
            nextStamp = String.valueOf(posts.get(i).getLongValue("id"));
        }
        JSONObject data = new JSONObject(true);
        data.put("choiceList", list);
        data.put("stamp", nextStamp);
        return data;
    }

    // ---- Add friends

    /** model RecommendUserItemData: the user and the user's newest posts. */
    private JSONObject recommendedUsers(JSONObject viewer, int page) {
        List<JSONObject> candidates = notFollowed(viewer);
        JSONArray list = new JSONArray();
        int from = Math.max(0, page - 1) * RECOMMEND_PAGE_SIZE;
        for (int i = from; i < candidates.size() && i < from + RECOMMEND_PAGE_SIZE; i++) {
            JSONObject user = candidates.get(i);
            JSONArray posts = new JSONArray();
            for (JSONObject post : Views.byTime(store.table("posts").where("userId", user.getLongValue("id")), true)) {
                if (posts.size() == POSTS_PER_RECOMMENDED_USER) {
                    break;
                }
                posts.add(post(post, viewer));
            }
            JSONObject item = new JSONObject(true);
            item.put("user", user(user, viewer));
            item.put("list", posts);
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("recommendNoticedUserList", list);
        return data;
    }

    /**
     * Users other than the viewer whom the viewer doesn't follow, the most followed first (then
     * the newest).
     */
    private List<JSONObject> notFollowed(JSONObject viewer) {
        long viewerId = viewer == null ? 0 : viewer.getLongValue("id");
        List<JSONObject> users = new ArrayList<JSONObject>();
        for (JSONObject user : store.table("users").all()) {
            long id = user.getLongValue("id");
            if (id != viewerId && (viewerId == 0 || views.noticeStatus(viewerId, id) == Views.NOT_NOTICED)) {
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Integer.compare(fans(b), fans(a));
                return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
            }
        });
        return users;
    }

    private int fans(JSONObject user) {
        return store.table("follows").where("targetId", user.getLongValue("id")).size();
    }

    /**
     * One user by ID, phone, user ID (mituId) or name; an exact name wins over a name that only
     * contains the text. data.friendType is how the viewer follows the user.
     */
    private JSONObject search(JSONObject viewer, String q) {
        String text = q.trim();
        JSONObject found = null;
        if (!text.isEmpty()) {
            List<JSONObject> users = store.table("users").all();
            for (JSONObject user : users) {
                if (text.equals(String.valueOf(user.getLongValue("id"))) || text.equals(user.getString("phone"))
                        || text.equals(user.getString("mituId")) || text.equals(user.getString("name"))) {
                    found = user;
                    break;
                }
            }
            for (int i = 0; found == null && i < users.size(); i++) {
                String name = users.get(i).getString("name");
                if (name != null && name.contains(text)) {
                    found = users.get(i);
                }
            }
        }
        JSONObject data = new JSONObject(true);
        if (found != null) {
            data.put("user", user(found, viewer));
            data.put("friendType", viewer == null ? Views.NOT_NOTICED
                    : views.noticeStatus(viewer.getLongValue("id"), found.getLongValue("id")));
        }
        return data;
    }

    /** The users the viewer follows. */
    private JSONObject friends(JSONObject viewer) {
        JSONArray list = new JSONArray();
        for (JSONObject follow : Views.byTime(store.table("follows").where("userId", viewer.getLongValue("id")), false)) {
            JSONObject user = store.table("users").get(follow.getLongValue("targetId"));
            if (user != null) {
                list.add(user(user, viewer));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    // ---- Phone contacts and Weibo friends

    /** Keeps the uploaded phone book ([{name, phone}]) in place of the one before. */
    private JSONObject uploadContacts(JSONObject user, String contacts) throws Refusal {
        JSONArray entries;
        try {
            entries = JSON.parseArray(contacts);
        } catch (JSONException e) {
            throw new Refusal(-1, "通讯录格式错误");
        }
        long userId = user.getLongValue("id");
        Store.Table table = store.table("contacts");
        for (JSONObject old : table.where("userId", userId)) {
            table.remove(old.getLongValue("id"));
        }
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            JSONObject row = new JSONObject();
            row.put("userId", userId);
            row.put("name", entry.getString("name"));
            row.put("phone", entry.getString("phone"));
            table.insert(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("count", table.where("userId", userId).size());
        return data;
    }

    /** The users whose phone is in the viewer's uploaded phone book, under the name it gives. */
    private JSONObject contactFriends(JSONObject viewer) {
        JSONArray list = new JSONArray();
        Set<Long> listed = new HashSet<Long>();
        for (JSONObject contact : store.table("contacts").where("userId", viewer.getLongValue("id"))) {
            String phone = contact.getString("phone");
            JSONObject user = phone == null || phone.isEmpty() ? null : store.table("users").first("phone", phone);
            if (user != null && user.getLongValue("id") != viewer.getLongValue("id") && listed.add(user.getLongValue("id"))) {
                JSONObject friend = contactFriend(user, viewer);
                friend.put("contactsName", contact.getString("name"));
                list.add(friend);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /** The users whose Weibo account is among the viewer's uploaded Weibo friends. */
    private JSONObject weiboFriends(JSONObject viewer) {
        JSONArray list = new JSONArray();
        Set<Long> listed = new HashSet<Long>();
        for (JSONObject weiboFriend : store.table("weiboFriends").where("userId", viewer.getLongValue("id"))) {
            String weiboId = weiboFriend.getString("weiboId");
            JSONObject user = weiboId == null || weiboId.isEmpty() ? null : store.table("users").first("weiboId", weiboId);
            if (user != null && user.getLongValue("id") != viewer.getLongValue("id") && listed.add(user.getLongValue("id"))) {
                JSONObject friend = contactFriend(user, viewer);
                friend.put("weiboName", weiboFriend.getString("weiboName"));
                list.add(friend);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /** data.ContactFriendData of a user; status and noticeStatus are how the viewer follows the user. */
    private JSONObject contactFriend(JSONObject user, JSONObject viewer) {
        int noticeStatus = views.noticeStatus(viewer.getLongValue("id"), user.getLongValue("id"));
        JSONObject friend = new JSONObject(true);
        friend.put("id", user.getLongValue("id"));
        friend.put("name", user.getString("name"));
        friend.put("headImage", user.getString("headImage") == null ? "" : user.getString("headImage"));
        friend.put("weiboName", user.getString("weiboName"));
        friend.put("status", noticeStatus);
        friend.put("noticeStatus", noticeStatus);
        return friend;
    }

    // ---- People nearby

    private static double coordinate(Request request, String name) throws Refusal {
        try {
            return Double.parseDouble(request.param(name, "").trim());
        } catch (NumberFormatException e) {
            throw new Refusal(-1, "位置信息错误");
        }
    }

    private JSONObject updateLocation(JSONObject user, double lat, double lon) {
        JSONObject row = store.table("locations").firstOrInsert("userId", user.getLongValue("id"));
        row.put("lat", lat);
        row.put("lon", lon);
        row.put("updateTime", System.currentTimeMillis());
        return new JSONObject();
    }

    /** The other users with a known position, nearest first, with the distance in metres. */
    private JSONObject near(JSONObject viewer, final double lat, final double lon) {
        long viewerId = viewer == null ? 0 : viewer.getLongValue("id");
        List<JSONObject> others = new ArrayList<JSONObject>();
        for (JSONObject location : store.table("locations").all()) {
            if (location.getLongValue("userId") != viewerId && store.table("users").get(location.getLongValue("userId")) != null) {
                others.add(location);
            }
        }
        Collections.sort(others, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(lat, lon, a), distance(lat, lon, b));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject location : others) {
            long userId = location.getLongValue("userId");
            JSONObject item = new JSONObject(true);
            item.put("user", user(userId, viewer));
            item.put("userId", userId);
            item.put("distance", (int) Math.round(distance(lat, lon, location)));
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat, double lon, JSONObject location) {
        double dLat = Math.toRadians(location.getDoubleValue("lat") - lat);
        double dLon = Math.toRadians(location.getDoubleValue("lon") - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(location.getDoubleValue("lat"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- Invitations

    /** data.OperatorPageData: the pages of that operation, in order. */
    private JSONObject operatePages(int operateType) {
        JSONArray list = new JSONArray();
        for (JSONObject row : byPosition(store.table("operatePages").where("operateType", operateType))) {
            JSONObject page = new JSONObject(true);
            page.put("name", row.getString("name"));
            page.put("smallImage", row.getString("smallImage"));
            page.put("bigImage", row.getString("bigImage"));
            page.put("description", row.getString("description"));
            page.put("url", row.getString("url"));
            list.add(page);
        }
        JSONObject data = new JSONObject(true);
        data.put("operateList", list);
        return data;
    }

    /**
     * model.User as Views renders it, with "" for a missing head image: the screens of this area
     * parse the image URL as it comes.
     */
    private JSONObject user(JSONObject row, JSONObject viewer) {
        return withHeadImage(views.user(row, viewer));
    }

    private JSONObject user(long id, JSONObject viewer) {
        return withHeadImage(views.user(id, viewer));
    }

    /** model.Recommendation as Views renders it, its author with a head image as above. */
    private JSONObject post(JSONObject row, JSONObject viewer) {
        JSONObject post = views.post(row, viewer);
        withHeadImage(post.getJSONObject("user"));
        return post;
    }

    private static JSONObject withHeadImage(JSONObject user) {
        if (user != null) {
            for (String key : new String[] {"headImage", "headImageSmall"}) {
                if (user.getString(key) == null) {
                    user.put(key, "");
                }
            }
        }
        return user;
    }

    /** Rows in their position order (then by id). */
    private static List<JSONObject> byPosition(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Integer.compare(a.getIntValue("position"), b.getIntValue("position"));
                return c != 0 ? c : Long.compare(a.getLongValue("id"), b.getLongValue("id"));
            }
        });
        return sorted;
    }
}
