package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in backend: its state, in memory. Each table keeps rows (JSON objects) by
 * id; a row's "id" is set when it is inserted. The tables and their fields:
 * <ul>
 * <li>users: phone, password, name, gender (1 male, 0 female), birth, area, signature,
 * headImage, headImageSmall, mituId, level, wxOpenId, wxUnionId, createTime</li>
 * <li>tags: the channels and interest tags: name, icon, parentName</li>
 * <li>userTags: userId, tagId (the interests a user chose)</li>
 * <li>posts: userId, description, images (array of URLs), tagId, entityId, mediaCode,
 * videoUrl, contentType, createTime</li>
 * <li>comments: postId, userId, content, replyedUserId, createTime</li>
 * <li>praises, favorites: postId, userId, createTime</li>
 * <li>follows: userId (who follows), targetId (the user followed), createTime</li>
 * <li>config: one row of client settings (id 1)</li>
 * </ul>
 * Other areas add their own tables the same way, each documented at the top of its action class:
 * pinCodes, wxCodes (AccountActions); operations, tagFollows, finishedTasks, posts.readNum,
 * favorites.entityId and favorites.private (FeedActions); entities, columns, spiders and
 * posts.columnId (ThingActions); weiboFriends (ProfileActions); banners, contacts, locations,
 * operatePages (FriendActions); notifyRead, popMessages, pushRegistrations, versions, feedSeen
 * (MessageActions); integralRecords, copperRedPacks, redpacks, withdrawals, redPackLevels,
 * rewardLevels, tasks, rewards (CoinActions).
 */
public class Store {

    private final Map<String, Table> tables = new HashMap<String, Table>();

    public synchronized Table table(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table();
            tables.put(name, table);
        }
        return table;
    }

    /** Fills the tables from {"tableName": [row, ...], ...}; rows keep their ids. */
    public void load(JSONObject seed) {
        for (String name : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                table(name).insert(rows.getJSONObject(i));
            }
        }
    }

    /** One table: rows by id, in insertion order. */
    public static class Table {

        private final LinkedHashMap<Long, JSONObject> rows = new LinkedHashMap<Long, JSONObject>();
        private long nextId = 1;

        /** Adds the row; a row without an id gets the next free one. Returns the id. */
        public synchronized long insert(JSONObject row) {
            long id = row.getLongValue("id");
            if (id <= 0) {
                id = nextId;
                row.put("id", id);
            }
            nextId = Math.max(nextId, id + 1);
            rows.put(id, row);
            return id;
        }

        public synchronized JSONObject get(long id) {
            return rows.get(id);
        }

        public synchronized JSONObject remove(long id) {
            return rows.remove(id);
        }

        public synchronized List<JSONObject> all() {
            return new ArrayList<JSONObject>(rows.values());
        }

        /** The rows whose field equals the value (compared as strings). */
        public synchronized List<JSONObject> where(String field, Object value) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (JSONObject row : rows.values()) {
                if (row.get(field) != null && String.valueOf(row.get(field)).equals(String.valueOf(value))) {
                    found.add(row);
                }
            }
            return found;
        }

        public JSONObject first(String field, Object value) {
            List<JSONObject> found = where(field, value);
            return found.isEmpty() ? null : found.get(0);
        }

        /** The rows matching both fields, e.g. a user's praise of a post. */
        public synchronized JSONObject first(String field1, Object value1, String field2, Object value2) {
            for (JSONObject row : where(field1, value1)) {
                if (row.get(field2) != null && String.valueOf(row.get(field2)).equals(String.valueOf(value2))) {
                    return row;
                }
            }
            return null;
        }

        /** The row whose field equals the value; one with just that field is inserted when none does. */
        public synchronized JSONObject firstOrInsert(String field, Object value) {
            JSONObject row = first(field, value);
            if (row == null) {
                row = new JSONObject();
                row.put(field, value);
                insert(row);
            }
            return row;
        }

        public synchronized int size() {
            return rows.size();
        }
    }
}
