package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in backend: the actions of things (entities), search, import from the web,
 * photos, columns and publishing. Its tables, besides the documented ones:
 * <ul>
 * <li>entities: the things, stored as model.Entity reads them (posts embed the row as it is):
 * name, categoryId, categoryName, descriptions (array of lines, never missing), images (array of
 * URLs), coverImage ({small, middle, origin}, never missing; "" when there is no picture),
 * imageType, summary, operationStatus; plus thirdPartyInfo ([{name, url, icon}]), playList
 * ([PlaylistData]), pkgName (apps added from the phone), sourceId and sourceName (things read
 * from a web page), userId (who added it), createTime</li>
 * <li>columns: a user's columns: userId, tagId, columnName, description, createTime</li>
 * <li>spiders: the web pages things can be read from, as data.SpiderCatagoryInfo: name, list
 * ([{icon, name, genre, entryUrl, searchUrl, itemUrlPrefix, script}])</li>
 * </ul>
 * A published post goes into posts with columnId beside the documented fields; its contentType
 * is 1 when it recommends a thing, 0 for a plain post.
 */
class ThingActions {

    /** Photos of a thing shown on its detail page before "more" leads to the album. */
    private static final int DETAIL_PHOTOS = 10;
    /** Posts of a thing per entity/share page. */
    private static final int SHARE_PAGE = 20;
    private static final int SEARCH_PAGE = 20;
    private static final int SUGGESTIONS = 10;
    /** The most photos a post can carry (image1..image9). */
    private static final int MAX_IMAGES = 9;

    /** The category names of the category ids the app's search and publish screens name. */
    private static final Object[][] CATEGORIES = {
        {"影视", new long[] {10000, 10001, 10010, 10014, 10026}},
        {"图书", new long[] {10008, 10009}},
        {"游戏", new long[] {10002}},
        {"应用", new long[] {10003, 10028}},
        {"美食", new long[] {10011, 10023, 10024}},
        {"购物", new long[] {10030, 10018, 10017, 10016}},
        {"空间", new long[] {10027}},
    };

    private Store store;
    private Views views;

    void register(final Backend backend) {
        store = backend.store;
        views = new Views(store);

        backend.on("entity/detail", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return detail(request);
            }
        });
        backend.on("entity/share", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return share(request);
            }
        });
        backend.on("entity/album", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject entity = entity(request.longParam("entityId", 0));
                List<String> photos = photosOf(entity.getLongValue("id"));
                int size = request.intParam("size", 200);
                JSONArray images = new JSONArray();
                for (int i = 0; i < photos.size() && i < size; i++) {
                    images.add(Views.photo(photos.get(i)));
                }
                JSONObject data = new JSONObject(true);
                data.put("images", images);
                return data;
            }
        });
        backend.on("entity/spiders", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                JSONArray spiders = new JSONArray();
                for (JSONObject row : store.table("spiders").all()) {
                    JSONObject spider = new JSONObject(true);
                    spider.put("name", row.getString("name"));
                    spider.put("list", row.getJSONArray("list") == null ? new JSONArray() : row.getJSONArray("list"));
                    spiders.add(spider);
                }
                JSONObject data = new JSONObject(true);
                data.put("spiderInfo", spiders);
                return data;
            }
        });
        backend.on("entity/add", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return addApp(request);
            }
        });
        backend.on("search/q", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                List<JSONObject> found = search(request);
                int page = Math.max(1, request.intParam("page", 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * SEARCH_PAGE; i < found.size() && i < page * SEARCH_PAGE; i++) {
                    list.add(entityView(found.get(i)));
                }
                JSONObject data = new JSONObject(true);
                data.put("list", list);
                return data;
            }
        });
        backend.on("search/entitysuggestion", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                List<JSONObject> found = search(request);
                JSONArray suggestions = new JSONArray();
                for (int i = 0; i < found.size() && i < SUGGESTIONS; i++) {
                    JSONObject entity = entityView(found.get(i));
                    JSONObject suggestion = new JSONObject(true);
                    suggestion.put("id", entity.getLongValue("id"));
                    suggestion.put("name", entity.getString("name"));
                    suggestion.put("categoryId", entity.getLongValue("categoryId"));
                    suggestion.put("category", entity.getString("categoryName"));
                    suggestion.put("description", join(entity.getJSONArray("descriptions"), " "));
                    suggestion.put("image", entity.getJSONObject("coverImage").getString("small"));
                    suggestions.add(suggestion);
                }
                JSONObject data = new JSONObject(true);
                data.put("suggestion", suggestions);
                return data;
            }
        });
        backend.on("recommend/publish", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONObject entity;
                if (request.longParam("entityId", 0) > 0) {
                    entity = entity(request.longParam("entityId", 0));
                } else if (request.param("entityJson") != null) {
                    entity = entityFromWeb(request.param("entityJson"), user);
                } else {
                    throw new Refusal(-1, "没有要推荐的东西");
                }
                return publish(request, user, entity);
            }
        });
        backend.on("discuss/publish", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                return publish(request, request.requireUser(), null);
            }
        });
        backend.on("tag/publish", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                JSONArray tags = new JSONArray();
                for (JSONObject row : store.table("tags").all()) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("tagId", row.getLongValue("id"));
                    tag.put("name", row.getString("name"));
                    tags.add(tag);
                }
                JSONObject data = new JSONObject(true);
                data.put("tagList", tags);
                return data;
            }
        });
        backend.on("personal/listColumn", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONArray columns = new JSONArray();
                for (JSONObject row : Views.byTime(store.table("columns").where("userId", user.getLongValue("id")), false)) {
                    JSONObject column = new JSONObject(true);
                    column.put("id", row.getLongValue("id"));
                    column.put("tagId", row.getLongValue("tagId"));
                    column.put("userId", row.getLongValue("userId"));
                    column.put("columnName", row.getString("columnName"));
                    column.put("description", row.getString("description"));
                    column.put("noticedStatus", false);
                    column.put("user", views.user(user, user));
                    columns.add(column);
                }
                JSONObject data = new JSONObject(true);
                data.put("personalColumnList", columns);
                return data;
            }
        });
        backend.on("personal/addColumn", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                String name = columnName(request);
                long tagId = request.longParam("tagId", 0);
                if (store.table("tags").get(tagId) == null) {
                    throw new Refusal(-1, "请选择专栏的类别");
                }
                JSONObject column = new JSONObject(true);
                column.put("userId", user.getLongValue("id"));
                column.put("tagId", tagId);
                column.put("columnName", name);
                column.put("description", request.param("description", ""));
                column.put("createTime", System.currentTimeMillis());
                JSONObject data = new JSONObject(true);
                data.put("columnId", store.table("columns").insert(column));
                return data;
            }
        });
        backend.on("personal/modifyColumn", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject column = ownColumn(request);
                column.put("columnName", columnName(request));
                column.put("description", request.param("description", ""));
                JSONObject data = new JSONObject(true);
                data.put("columnId", column.getLongValue("id"));
                return data;
            }
        });
        backend.on("personal/delColumn", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject column = ownColumn(request);
                // The column goes with its posts, as the app warns before deleting.
                for (JSONObject post : store.table("posts").where("columnId", column.getLongValue("id"))) {
                    long postId = post.getLongValue("id");
                    for (String table : new String[] {"comments", "praises", "favorites"}) {
                        for (JSONObject row : store.table(table).where("postId", postId)) {
                            store.table(table).remove(row.getLongValue("id"));
                        }
                    }
                    store.table("posts").remove(postId);
                }
                store.table("columns").remove(column.getLongValue("id"));
                return new JSONObject();
            }
        });
    }

    /** entity/detail: data.FeedDetailData. */
    private JSONObject detail(Request request) throws Refusal {
        JSONObject row = entity(request.longParam("entityId", 0));
        long id = row.getLongValue("id");
        JSONObject viewer = request.user();
        long viewerId = viewer == null ? 0 : viewer.getLongValue("id");

        List<JSONObject> posts = store.table("posts").where("entityId", id);
        int friends = 0;
        for (JSONObject post : posts) {
            if (viewerId != 0 && store.table("follows").first("userId", viewerId, "targetId",
                    post.getLongValue("userId")) != null) {
                friends++;
            }
        }
        List<String> photos = photosOf(id);
        JSONArray imageList = new JSONArray();
        for (int i = 0; i < photos.size() && i < DETAIL_PHOTOS; i++) {
            imageList.add(Views.photo(photos.get(i)));
        }
        boolean favorite = false;
        for (JSONObject favoriteRow : store.table("favorites").where("entityId", id)) {
            if (viewerId != 0 && favoriteRow.getLongValue("userId") == viewerId && favoriteRow.getLongValue("postId") == 0) {
                favorite = true;
            }
        }

        JSONObject data = new JSONObject(true);
        data.put("entity", entityView(row));
        data.put("recommendCount", posts.size());
        data.put("friendRecommendCount", friends);
        data.put("imageList", imageList);
        data.put("hasMoreImage", photos.size() > imageList.size());
        data.put("isFavorite", favorite);
        data.put("playList", row.getJSONArray("playList") == null ? new JSONArray() : row.getJSONArray("playList"));
        data.put("thirdPartyInfo", row.getJSONArray("thirdPartyInfo") == null ? new JSONArray() : row.getJSONArray("thirdPartyInfo"));
        return data;
    }

    /**
     * entity/share: the posts about a thing, newest first. The stamp is the id of the last post
     * of the page before; without one the first page comes.
     */
    private JSONObject share(Request request) throws Refusal {
        JSONObject entity = entity(request.longParam("entityId", 0));
        // isFriend=true asks for the posts of people the viewer follows, false for the others'.
        boolean friends = Boolean.parseBoolean(request.param("isFriend"));
        JSONObject viewer = request.user();
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : Views.byTime(store.table("posts").where("entityId", entity.getLongValue("id")), true)) {
            boolean followed = viewer != null && views.noticeStatus(viewer.getLongValue("id"), post.getLongValue("userId")) != Views.NOT_NOTICED;
            if (followed == friends) {
                posts.add(post);
            }
        }
        return views.feedPage(posts, 0, SHARE_PAGE, request);
    }

    /** entity/add: an app from the phone becomes a thing, or the thing it already is comes back. */
    private JSONObject addApp(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        String pkgName = request.param("pkgName", "");
        String name = request.param("name", "");
        if (name.isEmpty()) {
            throw new Refusal(-1, "名称不能为空");
        }
        JSONObject row = pkgName.isEmpty() ? null : store.table("entities").first("pkgName", pkgName);
        if (row == null) {
            long categoryId = request.longParam("categoryId", 10003);
            row = new JSONObject(true);
            row.put("name", name);
            row.put("categoryId", categoryId);
            row.put("categoryName", categoryName(categoryId));
            JSONArray descriptions = new JSONArray();
            descriptions.add(categoryName(categoryId));
            row.put("descriptions", descriptions);
            JSONArray images = new JSONArray();
            String icon = request.upload("image");
            if (icon != null) {
                images.add(icon);
            }
            row.put("images", images);
            row.put("coverImage", Views.photo(icon == null ? "" : icon));
            row.put("imageType", 1);
            row.put("pkgName", pkgName);
            row.put("userId", user.getLongValue("id"));
            row.put("createTime", System.currentTimeMillis());
            store.table("entities").insert(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("entity", entityView(row));
        return data;
    }

    /**
     * A thing read from a web page (the JSON the page's script built): the thing already known by
     * its source id, or else by name and category, or a new one.
     */
    private JSONObject entityFromWeb(String json, JSONObject user) throws Refusal {
        JSONObject web;
        try {
            web = JSON.parseObject(json);
        } catch (JSONException e) {
            web = null;
        }
        if (web == null || web.getString("name") == null || web.getString("name").trim().isEmpty()) {
            throw new Refusal(-1, "无法从此网页中获取信息");
        }
        String name = web.getString("name").trim();
        long categoryId = web.getLongValue("categoryId");
        String sourceId = web.getString("sourceId");
        for (JSONObject row : store.table("entities").all()) {
            if (sourceId != null ? sourceId.equals(row.getString("sourceId"))
                    : name.equals(row.getString("name")) && row.getLongValue("categoryId") == categoryId) {
                return row;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put("categoryId", categoryId);
        row.put("categoryName", categoryName(categoryId));
        JSONArray descriptions = new JSONArray();
        for (String key : new String[] {"price", "subtitle", "address", "sourceName"}) {
            if (web.getString(key) != null && !web.getString(key).trim().isEmpty()) {
                descriptions.add(web.getString(key).trim());
            }
        }
        row.put("descriptions", descriptions);
        JSONArray images = new JSONArray();
        JSONArray webImages = web.getJSONArray("image");
        for (int i = 0; webImages != null && i < webImages.size(); i++) {
            if (webImages.getString(i) != null && !webImages.getString(i).isEmpty()) {
                images.add(webImages.getString(i));
            }
        }
        row.put("images", images);
        row.put("coverImage", Views.photo(images.isEmpty() ? "" : images.getString(0)));
        row.put("imageType", 0);
        row.put("summary", web.getString("summary"));
        row.put("sourceId", sourceId);
        row.put("sourceName", web.getString("sourceName"));
        row.put("thirdPartyInfo", pageOnSite(web.getString("sourceName"), sourceId));
        row.put("userId", user.getLongValue("id"));
        row.put("createTime", System.currentTimeMillis());
        store.table("entities").insert(row);
        return row;
    }

    /**
     * The thing's page on the site it was read from, as entity/detail sends third-party links.
     * The app sends the site's name and its own id of the thing (sourceId, after the "_"), not
     * the address: that is the site's item page (the first itemUrlPrefix of its entity/spiders
     * entry) with the id. None when the site is not one of entity/spiders.
     */
    private JSONArray pageOnSite(String site, String sourceId) {
        JSONArray links = new JSONArray();
        for (JSONObject group : store.table("spiders").all()) {
            JSONArray list = group.getJSONArray("list");
            for (int i = 0; list != null && i < list.size() && sourceId != null; i++) {
                JSONObject channel = list.getJSONObject(i);
                String prefix = channel.getString("itemUrlPrefix");
                if (channel.getString("name").equals(site) && prefix != null) {
                    prefix = prefix.split("\\|")[0];
                    String id = sourceId.substring(sourceId.lastIndexOf('_') + 1);
                    JSONObject link = new JSONObject(true);
                    link.put("name", site);
                    link.put("url", prefix + (prefix.endsWith("/") ? id : "?id=" + id));
                    link.put("icon", channel.getString("icon"));
                    links.add(link);
                    return links;
                }
            }
        }
        return links;
    }

    /** recommend/publish and discuss/publish: a post with photos image1..n into a column of mine. */
    private JSONObject publish(Request request, JSONObject user, JSONObject entity) throws Refusal {
        long columnId = request.longParam("columnId", 0);
        JSONObject column = store.table("columns").get(columnId);
        if (column == null || column.getLongValue("userId") != user.getLongValue("id")) {
            throw new Refusal(-1, "请选择要发布到的专栏");
        }
        JSONArray images = new JSONArray();
        // The app numbers the photos from 1 and leaves the number of one it could not read unused.
        for (int i = 1; i <= MAX_IMAGES; i++) {
            String url = request.upload("image" + i);
            if (url != null) {
                images.add(url);
            }
        }
        if (images.isEmpty()) {
            throw new Refusal(-1, "没有图哦");
        }
        JSONObject post = new JSONObject(true);
        post.put("userId", user.getLongValue("id"));
        post.put("description", request.param("description", ""));
        post.put("images", images);
        post.put("tagId", column.getLongValue("tagId"));
        post.put("columnId", columnId);
        if (entity != null) {
            post.put("entityId", entity.getLongValue("id"));
        }
        post.put("mediaCode", 0);
        post.put("contentType", entity == null ? 0 : 1);
        post.put("createTime", System.currentTimeMillis());
        JSONObject data = new JSONObject(true);
        data.put("id", store.table("posts").insert(post));
        return data;
    }

    private JSONObject entity(long id) throws Refusal {
        JSONObject row = store.table("entities").get(id);
        if (row == null) {
            throw new Refusal(-1, "这个东西不存在");
        }
        return row;
    }

    private JSONObject ownColumn(Request request) throws Refusal {
        JSONObject user = request.requireUser();
        JSONObject column = store.table("columns").get(request.longParam("columnId", 0));
        if (column == null || column.getLongValue("userId") != user.getLongValue("id")) {
            throw new Refusal(-1, "专栏不存在");
        }
        return column;
    }

    private static String columnName(Request request) throws Refusal {
        String name = request.param("columnName", "").trim();
        if (name.isEmpty()) {
            throw new Refusal(-1, "名称不能为空");
        }
        return name;
    }

    /** The photos of the posts about a thing, newest post first. */
    private List<String> photosOf(long entityId) {
        List<String> photos = new ArrayList<String>();
        for (JSONObject post : Views.byTime(store.table("posts").where("entityId", entityId), true)) {
            JSONArray images = post.getJSONArray("images");
            for (int i = 0; images != null && i < images.size(); i++) {
                photos.add(images.getString(i));
            }
        }
        return photos;
    }

    /**
     * The things whose name holds the query q, in the categories the category param names (ids
     * separated by commas; a leading "-" leaves that id out), newest first.
     */
    private List<JSONObject> search(Request request) {
        String q = decode(request.param("q", "")).trim().toLowerCase();
        String category = request.param("category", "");
        List<Long> only = new ArrayList<Long>();
        List<Long> except = new ArrayList<Long>();
        for (String id : category.split(",")) {
            id = id.trim();
            try {
                if (id.startsWith("-")) {
                    except.add(Long.parseLong(id.substring(1)));
                } else if (!id.isEmpty()) {
                    only.add(Long.parseLong(id));
                }
            } catch (NumberFormatException e) {
                // not a category id: no filter from it
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        if (q.isEmpty()) {
            return found;
        }
        for (JSONObject row : Views.byTime(store.table("entities").all(), true)) {
            long categoryId = row.getLongValue("categoryId");
            String name = row.getString("name") == null ? "" : row.getString("name").toLowerCase();
            if (name.contains(q) && (only.isEmpty() || only.contains(categoryId)) && !except.contains(categoryId)) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * The app encodes q before its request layer encodes it again, and puts suggestion keywords
     * in double quotes: this undoes both.
     */
    private static String decode(String q) {
        if (q.matches(".*%[0-9a-fA-F]{2}.*")) {
            try {
                q = URLDecoder.decode(q, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // left as it came
            }
        }
        q = q.trim();
        if (q.length() >= 2 && q.startsWith("\"") && q.endsWith("\"")) {
            q = q.substring(1, q.length() - 1);
        }
        return q;
    }

    /** model.Entity of a stored thing; lists the app reads without checks are never missing. */
    private static JSONObject entityView(JSONObject row) {
        JSONObject entity = new JSONObject(true);
        entity.put("id", row.getLongValue("id"));
        entity.put("name", row.getString("name"));
        entity.put("categoryId", row.getLongValue("categoryId"));
        entity.put("categoryName", row.getString("categoryName") != null ? row.getString("categoryName")
                : categoryName(row.getLongValue("categoryId")));
        JSONArray descriptions = row.getJSONArray("descriptions");
        entity.put("descriptions", descriptions == null ? new JSONArray() : descriptions);
        JSONArray images = row.getJSONArray("images");
        JSONObject cover = row.getJSONObject("coverImage");
        if (cover == null) {
            cover = Views.photo(images == null || images.isEmpty() ? "" : images.getString(0));
        }
        if (images == null || images.isEmpty()) {
            images = new JSONArray();
            images.add(cover.getString("origin"));
        }
        entity.put("images", images);
        entity.put("coverImage", cover);
        entity.put("imageType", row.getIntValue("imageType"));
        entity.put("summary", row.getString("summary"));
        entity.put("operationStatus", row.getIntValue("operationStatus"));
        return entity;
    }

    private static String categoryName(long categoryId) {
        for (Object[] category : CATEGORIES) {
            for (long id : (long[]) category[1]) {
                if (id == categoryId) {
                    return (String) category[0];
                }
            }
        }
        return "其他";
    }

    private static String join(JSONArray lines, String separator) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(lines.getString(i));
        }
        return text.toString();
    }
}
