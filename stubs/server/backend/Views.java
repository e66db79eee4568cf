package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in backend: renders stored rows as the JSON the app's models read
 * (model.User, model.Recommendation, model.Comment, model.RecPhoto).
 */
public class Views {

    /** Not followed, followed by the viewer, followed both ways (mvp.profile.mode.Fan). */
    public static final int NOT_NOTICED = 0;
    public static final int NOTICE_SIGNAL = 1;
    public static final int NOTICE_EACH = 2;

    private final Store store;

    public Views(Store store) {
        this.store = store;
    }

    /** model.User; noticeStatus tells how the viewer (may be null) follows the user. */
    public JSONObject user(JSONObject row, JSONObject viewer) {
        if (row == null) {
            return null;
        }
        JSONObject user = new JSONObject(true);
        user.put("id", row.getLongValue("id"));
        user.put("name", row.getString("name"));
        // The app parses these with Uri.parse: a user without an avatar gets "".
        String headImage = row.getString("headImage") == null ? "" : row.getString("headImage");
        user.put("headImage", headImage);
        user.put("headImageSmall", row.getString("headImageSmall") == null ? headImage : row.getString("headImageSmall"));
        user.put("gender", row.getIntValue("gender"));
        user.put("signature", row.getString("signature"));
        user.put("mituId", row.getString("mituId"));
        user.put("level", row.getIntValue("level"));
        user.put("area", row.getString("area"));
        user.put("birth", row.getString("birth"));
        user.put("weiboName", row.getString("weiboName"));
        user.put("noticeStatus", viewer == null ? NOT_NOTICED : noticeStatus(viewer.getLongValue("id"), row.getLongValue("id")));
        return user;
    }

    public JSONObject user(long id, JSONObject viewer) {
        return user(store.table("users").get(id), viewer);
    }

    public int noticeStatus(long viewerId, long userId) {
        Store.Table follows = store.table("follows");
        if (follows.first("userId", viewerId, "targetId", userId) == null) {
            return NOT_NOTICED;
        }
        return follows.first("userId", userId, "targetId", viewerId) == null ? NOTICE_SIGNAL : NOTICE_EACH;
    }

    /** model.RecPhoto of one stored image URL: the same picture at each size. */
    public static JSONObject photo(String url) {
        JSONObject photo = new JSONObject(true);
        photo.put("small", url);
        photo.put("middle", url);
        photo.put("origin", url);
        return photo;
    }

    /**
     * {feeds, stamp}: up to size posts, from the one after the post whose id is the stamp param
     * (the end when it is gone), else from the index given. The stamp sent back is the id of the
     * last post sent, or the one asked with when none is left.
     */
    public JSONObject feedPage(List<JSONObject> posts, int from, int size, Request request) {
        long stamp = request.longParam("stamp", 0);
        if (stamp > 0) {
            from = posts.size();
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getLongValue("id") == stamp) {
                    from = i + 1;
                }
            }
        }
        JSONObject viewer = request.user();
        JSONArray feeds = new JSONArray();
        for (int i = from; i < posts.size() && feeds.size() < size; i++) {
            feeds.add(post(posts.get(i), viewer));
        }
        JSONObject data = new JSONObject(true);
        data.put("feeds", feeds);
        data.put("stamp", feeds.isEmpty() ? request.param("stamp", "") : String.valueOf(feeds.getJSONObject(feeds.size() - 1).getLongValue("id")));
        return data;
    }

    /** model.Recommendation of a stored post, as the viewer (may be null) sees it. */
    public JSONObject post(JSONObject row, JSONObject viewer) {
        long id = row.getLongValue("id");
        long viewerId = viewer == null ? 0 : viewer.getLongValue("id");
        JSONObject post = new JSONObject(true);
        post.put("id", id);
        post.put("contentId", id);
        post.put("userId", row.getLongValue("userId"));
        post.put("user", user(row.getLongValue("userId"), viewer));
        post.put("description", row.getString("description"));
        post.put("updateTime", row.getLongValue("createTime"));
        post.put("mediaCode", row.getIntValue("mediaCode"));
        post.put("videoUrl", row.getString("videoUrl"));
        post.put("contentType", row.getIntValue("contentType"));
        post.put("tagId", row.getLongValue("tagId"));
        JSONObject tag = store.table("tags").get(row.getLongValue("tagId"));
        post.put("tagName", tag == null ? null : tag.getString("name"));
        JSONObject entity = store.table("entities").get(row.getLongValue("entityId"));
        if (entity != null) {
            post.put("entityId", entity.getLongValue("id"));
            post.put("entityName", entity.getString("name"));
            post.put("categoryId", entity.getLongValue("categoryId"));
            post.put("entity", entity);
        }

        JSONArray images = new JSONArray();
        JSONArray imagesList = new JSONArray();
        JSONArray urls = row.getJSONArray("images");
        for (int i = 0; urls != null && i < urls.size(); i++) {
            images.add(photo(urls.getString(i)));
            imagesList.add(urls.getString(i));
        }
        post.put("images", images);
        post.put("imagesList", imagesList);

        List<JSONObject> praises = store.table("praises").where("postId", id);
        JSONArray praiseUsers = new JSONArray();
        for (JSONObject praise : praises) {
            praiseUsers.add(user(praise.getLongValue("userId"), viewer));
        }
        post.put("praiseCount", praises.size());
        post.put("praises", praiseUsers);
        post.put("praised", viewerId != 0 && store.table("praises").first("postId", id, "userId", viewerId) != null);

        List<JSONObject> favorites = store.table("favorites").where("postId", id);
        JSONArray favoriteUsers = new JSONArray();
        for (JSONObject favorite : favorites) {
            favoriteUsers.add(user(favorite.getLongValue("userId"), viewer));
        }
        post.put("favoriteCount", favorites.size());
        post.put("favoriteUser", favoriteUsers);
        post.put("favorite", viewerId != 0 && store.table("favorites").first("postId", id, "userId", viewerId) != null);

        JSONArray comments = new JSONArray();
        for (JSONObject comment : byTime(store.table("comments").where("postId", id), false)) {
            comments.add(comment(comment, viewer));
        }
        post.put("commentCount", comments.size());
        post.put("comments", comments);
        return post;
    }

    /** model.Comment. */
    public JSONObject comment(JSONObject row, JSONObject viewer) {
        JSONObject comment = new JSONObject(true);
        comment.put("id", row.getLongValue("id"));
        comment.put("content", row.getString("content"));
        comment.put("updateTime", row.getLongValue("createTime"));
        comment.put("userId", row.getLongValue("userId"));
        comment.put("ownerId", row.getLongValue("userId"));
        comment.put("user", user(row.getLongValue("userId"), viewer));
        long replyed = row.getLongValue("replyedUserId");
        comment.put("replyedUserId", replyed);
        if (replyed != 0) {
            comment.put("replyedUser", user(replyed, viewer));
        }
        return comment;
    }

    /** Rows sorted by createTime (then id), newest first or oldest first. */
    public static List<JSONObject> byTime(List<JSONObject> rows, final boolean newestFirst) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(a.getLongValue("createTime"), b.getLongValue("createTime"));
                if (c == 0) {
                    c = Long.compare(a.getLongValue("id"), b.getLongValue("id"));
                }
                return newestFirst ? -c : c;
            }
        });
        return sorted;
    }
}
