package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in backend: the actions of profiles, columns, fans and following, editing
 * the profile, ID, phone, QR code and Weibo.
 * <p>
 * Tables it reads besides the documented ones: columns (a user's topic lists, which
 * ThingActions writes: userId, tagId, columnName, description; a post belongs to the column its
 * columnId names) and tagFollows (FeedActions: userId follows the column of targetId with
 * tagId). Its own table: weiboFriends, the Weibo users a user follows, as uploaded: userId,
 * weiboId, weiboName. Fields it keeps on users rows: phone, birth, area, signature, mituId,
 * headImage, headImageSmall, weiboId, weiboName, and fansSeenTime and caredSeenTime (when the
 * owner last opened the fans and following lists: what came later counts as new).
 */
class ProfileActions {

    /** Pictures shown on a column's row in the profile. */
    private static final int COLUMN_PICTURES = 3;

    /** Width and height of the user/qr image, in pixels. */
    private static final int QR_SIZE = 400;

    private Store store;
    private Views views;

    void register(final Backend backend) {
        store = backend.store;
        views = new Views(store);

        backend.on("personal/msg", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return profileBean(target(request), request.user());
            }
        });
        backend.on("personal/column", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject owner = target(request);
                JSONObject viewer = request.user();
                JSONArray columns = new JSONArray();
                for (JSONObject column : page(Views.byTime(store.table("columns").where("userId", owner.getLongValue("id")), false), request, 20)) {
                    columns.add(columnItem(column, viewer));
                }
                JSONObject data = new JSONObject(true);
                data.put("columnList", columns);
                return data;
            }
        });
        backend.on("personal/dynamic", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject owner = target(request);
                JSONArray items = new JSONArray();
                for (JSONObject post : page(withImages(postsOf(owner.getLongValue("id"))), request, 20)) {
                    items.add(dynamicItem(post));
                }
                JSONObject data = new JSONObject(true);
                data.put("dynamicList", items);
                return data;
            }
        });
        backend.on("personal/collection", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject owner = target(request);
                JSONObject viewer = request.user();
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject favorite : Views.byTime(store.table("favorites").where("userId", owner.getLongValue("id")), true)) {
                    JSONObject post = store.table("posts").get(favorite.getLongValue("postId"));
                    // A private favourite is shown to its owner only.
                    if (post != null && (isSelf(owner, viewer) || favorite.getIntValue("private") == 0)) {
                        posts.add(post);
                    }
                }
                JSONArray items = new JSONArray();
                for (JSONObject post : page(withImages(posts), request, 20)) {
                    JSONObject item = dynamicItem(post);
                    item.put("description", post.getString("description"));
                    JSONObject tag = store.table("tags").get(post.getLongValue("tagId"));
                    item.put("tagName", tag == null ? null : tag.getString("name"));
                    item.put("user", views.user(post.getLongValue("userId"), viewer));
                    items.add(item);
                }
                JSONObject data = new JSONObject(true);
                data.put("collectList", items);
                return data;
            }
        });
        backend.on("personal/tagList", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return columnDetail(request);
            }
        });
        backend.on("personal/fans", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject owner = target(request);
                JSONObject viewer = request.user();
                JSONArray fans = new JSONArray();
                for (JSONObject follow : page(Views.byTime(store.table("follows").where("targetId", owner.getLongValue("id")), true), request, 1000)) {
                    fans.add(views.user(follow.getLongValue("userId"), viewer));
                }
                if (isSelf(owner, viewer)) {
                    owner.put("fansSeenTime", System.currentTimeMillis());
                }
                JSONObject data = new JSONObject(true);
                data.put("fansUserList", fans);
                return data;
            }
        });
        backend.on("personal/cared", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject owner = target(request);
                JSONObject viewer = request.user();
                JSONArray cared = new JSONArray();
                for (JSONObject follow : page(Views.byTime(store.table("follows").where("userId", owner.getLongValue("id")), true), request, 1000)) {
                    cared.add(views.user(follow.getLongValue("targetId"), viewer));
                }
                if (isSelf(owner, viewer)) {
                    owner.put("caredSeenTime", System.currentTimeMillis());
                }
                JSONObject data = new JSONObject(true);
                data.put("caredUserList", cared);
                return data;
            }
        });
        backend.on("profile/info", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = existingUser(request.longParam("friendId", 0));
                int praiseCount = 0;
                for (JSONObject post : postsOf(user.getLongValue("id"))) {
                    praiseCount += store.table("praises").where("postId", post.getLongValue("id")).size();
                }
                JSONObject data = new JSONObject(true);
                data.put("info", views.user(user, request.user()));
                data.put("praiseCount", praiseCount);
                return data;
            }
        });
        backend.on("profile/feed", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return feed(request, postsOf(feedOwner(request)));
            }
        });
        backend.on("profile/tagfeed", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                long tagId = request.longParam("tagId", 0);
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject post : postsOf(feedOwner(request))) {
                    if (post.getLongValue("tagId") == tagId) {
                        posts.add(post);
                    }
                }
                return feed(request, posts);
            }
        });
        backend.on("profile/detail", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject data = new JSONObject(true);
                data.put("detail", detail(request.requireUser()));
                return data;
            }
        });
        backend.on("user/uploadhead", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                String url = request.upload("image");
                if (url == null) {
                    throw new Refusal(-1, "请选择头像图片");
                }
                user.put("headImage", url);
                user.put("headImageSmall", url);
                JSONObject data = new JSONObject(true);
                data.put("url", url);
                data.put("headImageSmall", url);
                return data;
            }
        });
        backend.on("user/updatename", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                user.put("name", request.param("name"));
                return views.user(user, user);
            }
        });
        backend.on("user/updategender", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                user.put("gender", request.intParam("gender", user.getIntValue("gender")));
                return views.user(user, user);
            }
        });
        backend.on("user/updatemituid", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                String mituId = request.param("mituId", "");
                if (!isEmpty(user.getString("mituId"))) {
                    throw new Refusal(-1, "ID只能修改一次");
                }
                for (JSONObject other : store.table("users").all()) {
                    if (mituId.equalsIgnoreCase(other.getString("mituId"))) {
                        throw new Refusal(-1, "该ID已被使用");
                    }
                }
                user.put("mituId", mituId);
                return views.user(user, user);
            }
        });
        backend.on("account/modify", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return modifyAccount(request);
            }
        });
        backend.on("user/qr", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                // The user's card: the JSON of the app's data.BarcodeData, type 1 and the user id.
                JSONObject card = new JSONObject(true);
                card.put("type", 1);
                card.put("data", String.valueOf(existingUser(request.longParam("friendId", 0)).getLongValue("id")));
                return qrPng(card.toJSONString());
            }
        });
        backend.on("weibo/bind", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                user.put("weiboId", request.param("weiboId"));
                user.put("weiboName", request.param("weiboName"));
                return views.user(user, user);
            }
        });
        backend.on("weibo/unbind", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                user.remove("weiboId");
                user.remove("weiboName");
                for (JSONObject friend : store.table("weiboFriends").where("userId", user.getLongValue("id"))) {
                    store.table("weiboFriends").remove(friend.getLongValue("id"));
                }
                return views.user(user, user);
            }
        });
        backend.on("weibo/uploadfriends", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                Store.Table table = store.table("weiboFriends");
                for (JSONObject friend : table.where("userId", user.getLongValue("id"))) {
                    table.remove(friend.getLongValue("id"));
                }
                String friends = request.param("friends", "");
                JSONArray list = friends.isEmpty() ? new JSONArray() : JSON.parseArray(friends);
                for (int i = 0; i < list.size(); i++) {
                    JSONObject row = new JSONObject(true);
                    row.put("userId", user.getLongValue("id"));
                    row.put("weiboId", list.getJSONObject(i).getString("weiboId"));
                    row.put("weiboName", list.getJSONObject(i).getString("weiboName"));
                    table.insert(row);
                }
                JSONObject data = new JSONObject(true);
                data.put("count", list.size());
                return data;
            }
        });
    }

    /** The user a profile call is about: noticedUserId, else userId, else the caller. */
    private JSONObject target(Request request) throws Refusal {
        long id = request.longParam("noticedUserId", 0);
        if (id <= 0) {
            id = request.longParam("userId", 0);
        }
        if (id <= 0) {
            return request.requireUser();
        }
        return existingUser(id);
    }

    /** The user of profile/feed and profile/tagfeed: friendId, else the caller. */
    private long feedOwner(Request request) throws Refusal {
        long id = request.longParam("friendId", 0);
        return id > 0 ? existingUser(id).getLongValue("id") : request.requireUser().getLongValue("id");
    }

    private JSONObject existingUser(long id) throws Refusal {
        JSONObject user = store.table("users").get(id);
        if (user == null) {
            throw new Refusal(-1, "用户不存在");
        }
        return user;
    }

    private static boolean isSelf(JSONObject user, JSONObject viewer) {
        return viewer != null && viewer.getLongValue("id") == user.getLongValue("id");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** mvp.profile.mode.ProfileBean. */
    private JSONObject profileBean(JSONObject owner, JSONObject viewer) {
        long id = owner.getLongValue("id");
        List<JSONObject> fans = store.table("follows").where("targetId", id);
        List<JSONObject> cared = store.table("follows").where("userId", id);
        JSONObject bean = new JSONObject(true);
        bean.put("user", views.user(owner, viewer));
        bean.put("fansNum", fans.size());
        bean.put("careNum", cared.size());
        bean.put("dynamicNum", postsOf(id).size());
        bean.put("integralAmount", owner.getIntValue("integralAmount"));
        int newFans = 0;
        int newCared = 0;
        if (isSelf(owner, viewer)) {
            // New fans: follows of me since I last opened my fans list. New in following: users
            // I follow who posted since I last opened my following list.
            for (JSONObject follow : fans) {
                if (follow.getLongValue("createTime") > owner.getLongValue("fansSeenTime")) {
                    newFans++;
                }
            }
            for (JSONObject follow : cared) {
                for (JSONObject post : postsOf(follow.getLongValue("targetId"))) {
                    if (post.getLongValue("createTime") > owner.getLongValue("caredSeenTime")) {
                        newCared++;
                        break;
                    }
                }
            }
        }
        bean.put("newFansNum", String.valueOf(newFans));
        bean.put("newCareNum", String.valueOf(newCared));
        bean.put("noticeStatus", viewer == null ? Views.NOT_NOTICED : views.noticeStatus(viewer.getLongValue("id"), id));
        return bean;
    }

    /** A user's posts, newest first. */
    private List<JSONObject> postsOf(long userId) {
        return Views.byTime(store.table("posts").where("userId", userId), true);
    }

    /** The posts with photos: the photo and favourite tabs show each post's first photo. */
    private static List<JSONObject> withImages(List<JSONObject> posts) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject post : posts) {
            JSONArray images = post.getJSONArray("images");
            if (images != null && !images.isEmpty()) {
                found.add(post);
            }
        }
        return found;
    }

    /** One page of rows by the page (from 1) and size params. */
    private static List<JSONObject> page(List<JSONObject> rows, Request request, int defaultSize) {
        int size = Math.max(1, request.intParam("size", defaultSize));
        int from = (Math.max(1, request.intParam("page", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<JSONObject>()
                : new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** DynamicItem / ColumnPictureInfo: a post as one picture. */
    private static JSONObject dynamicItem(JSONObject post) {
        JSONObject item = new JSONObject(true);
        item.put("id", post.getLongValue("id"));
        item.put("userId", post.getLongValue("userId"));
        item.put("updateTime", post.getLongValue("createTime"));
        JSONArray images = post.getJSONArray("images");
        item.put("imagesList", images == null ? new JSONArray() : images);
        item.put("mediaCode", post.getIntValue("mediaCode"));
        item.put("videoUrl", post.getString("videoUrl"));
        return item;
    }

    private List<JSONObject> columnPosts(JSONObject column) {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : postsOf(column.getLongValue("userId"))) {
            if (post.getLongValue("columnId") == column.getLongValue("id")) {
                posts.add(post);
            }
        }
        return posts;
    }

    private int praisesOf(List<JSONObject> posts) {
        int count = 0;
        for (JSONObject post : posts) {
            count += store.table("praises").where("postId", post.getLongValue("id")).size();
        }
        return count;
    }

    /** The follows of a column (tagFollows: userId, targetId the owner, tagId). */
    private List<JSONObject> columnFans(JSONObject column) {
        List<JSONObject> fans = new ArrayList<JSONObject>();
        for (JSONObject follow : store.table("tagFollows").where("targetId", column.getLongValue("userId"))) {
            if (follow.getLongValue("tagId") == column.getLongValue("tagId")) {
                fans.add(follow);
            }
        }
        return fans;
    }

    private boolean columnNoticed(JSONObject column, JSONObject viewer) {
        if (viewer == null) {
            return false;
        }
        for (JSONObject follow : columnFans(column)) {
            if (follow.getLongValue("userId") == viewer.getLongValue("id")) {
                return true;
            }
        }
        return false;
    }

    /** mvp.profile.mode.ProfileColumnItem. */
    private JSONObject columnItem(JSONObject column, JSONObject viewer) {
        List<JSONObject> posts = columnPosts(column);
        JSONObject item = new JSONObject(true);
        item.put("columnId", column.getLongValue("id"));
        item.put("tagId", column.getLongValue("tagId"));
        item.put("columnName", column.getString("columnName"));
        JSONObject tag = store.table("tags").get(column.getLongValue("tagId"));
        item.put("tagName", tag == null ? null : tag.getString("name"));
        item.put("dynamicNum", posts.size());
        item.put("praiseNum", praisesOf(posts));
        item.put("fansNum", columnFans(column).size());
        item.put("noticed", columnNoticed(column, viewer));
        JSONArray pictures = new JSONArray();
        for (JSONObject post : withImages(posts)) {
            if (pictures.size() == COLUMN_PICTURES) {
                break;
            }
            pictures.add(dynamicItem(post));
        }
        item.put("list", pictures);
        return item;
    }

    /** personal/tagList: mvp.profile.mode.ProfileColumnDetailData of one column. */
    private JSONObject columnDetail(Request request) throws Refusal {
        JSONObject column = store.table("columns").get(request.longParam("columnId", 0));
        if (column == null) {
            long owner = request.longParam("noticedUserId", 0);
            long tagId = request.longParam("tagId", 0);
            for (JSONObject row : store.table("columns").where("userId", owner)) {
                if (row.getLongValue("tagId") == tagId) {
                    column = row;
                }
            }
        }
        if (column == null) {
            throw new Refusal(-1, "专栏不存在");
        }
        JSONObject viewer = request.user();
        JSONObject owner = views.user(column.getLongValue("userId"), viewer);
        List<JSONObject> posts = columnPosts(column);

        JSONObject userColumn = new JSONObject(true);
        userColumn.put("id", column.getLongValue("id"));
        userColumn.put("tagId", column.getLongValue("tagId"));
        userColumn.put("userId", column.getLongValue("userId"));
        userColumn.put("user", owner);
        userColumn.put("columnName", column.getString("columnName"));
        userColumn.put("description", column.getString("description"));
        userColumn.put("noticedStatus", columnNoticed(column, viewer));

        JSONArray tagList = new JSONArray();
        for (JSONObject post : page(withImages(posts), request, 40)) {
            tagList.add(dynamicItem(post));
        }
        JSONObject data = new JSONObject(true);
        data.put("columnName", column.getString("columnName"));
        data.put("tagId", column.getLongValue("tagId"));
        data.put("dynamicNum", posts.size());
        data.put("praiseNum", praisesOf(posts));
        data.put("fansNum", columnFans(column).size());
        data.put("user", owner);
        data.put("userColumn", userColumn);
        data.put("tagList", tagList);
        return data;
    }

    /**
     * profile/feed and profile/tagfeed: {feeds, stamp}. The stamp is the id of the last post sent;
     * a call that brings it back continues after that post, else the page param counts.
     */
    private JSONObject feed(Request request, List<JSONObject> posts) {
        int size = Math.max(1, request.intParam("size", 30));
        int from = (Math.max(1, request.intParam("page", 1)) - 1) * size;
        return views.feedPage(posts, from, size, request);
    }

    /** data.UserProfileDetail of the caller. */
    private JSONObject detail(JSONObject user) {
        JSONObject detail = views.user(user, user);
        detail.put("phoneNumber", user.getString("phone"));
        detail.put("weiBoName", user.getString("weiboName"));
        boolean wx = !isEmpty(user.getString("wxOpenId")) || !isEmpty(user.getString("wxUnionId"));
        detail.put("weiXinBinded", wx);
        detail.put("isWeiXinBinded", wx);
        detail.put("weiXinNickName", user.getString("wxNickname"));
        detail.put("hasPassword", !isEmpty(user.getString("password")));
        return detail;
    }

    /**
     * account/modify: binds a phone with the pin code account/sendcode sent it, or sets birth,
     * signature or area.
     */
    private JSONObject modifyAccount(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        String phone = request.param("phone");
        if (phone != null) {
            phone = phone.trim();
            JSONObject owner = store.table("users").first("phone", phone);
            if (owner != null && owner != user) {
                throw new Refusal(AccountActions.PHONE_ALREADY_REGISTER, "该手机号已注册");
            }
            AccountActions.usePinCode(store, phone, request.param("code", "").trim(), "account/sendcode");
            user.put("phone", phone);
        }
        for (String field : new String[] {"birth", "signature", "area"}) {
            if (request.param(field) != null) {
                user.put(field, request.param(field));
            }
        }
        return views.user(user, user);
    }

    /** A QR code of the text as PNG bytes, black on white. */
    private static byte[] qrPng(String text) throws Refusal {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new Refusal(-1, "二维码生成失败");
        } catch (IOException e) {
            throw new Refusal(-1, "二维码生成失败");
        }
    }
}
