package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Random;

/**
 * Part of the stand-in backend: the actions of config, analytics and the account jobs: register, log in, forgotten password, log out, WeChat sign-in, onboarding.
 * <p>
 * Tables of its own:
 * <ul>
 * <li>pinCodes: phone, code, action (the action that sent it: account/sendcode or
 * account/findpwdsendcode), createTime. Only the newest code of a phone and action counts; a
 * code is used up when it is accepted. The SMS it would go by is the line "phone code" in
 * {@link Backend#smsLog}.</li>
 * <li>wxCodes: code (the OAuth code a WeChat auth response carries), openId, unionId, nickname,
 * headImage: the WeChat identity each code stands for. Tests fill it.</li>
 * </ul>
 * Users signed in through WeChat carry wxOpenId, wxUnionId and wxNickname. The config row
 * (id 1) holds the client settings that client/config answers (the keys of the app's
 * data.ConfigData) plus interestSelectNum, the least number of interests tag/save expects.
 */
class AccountActions {

    /** Codes of the app's util.ErrorInfo. */
    static final int UNKNOWN_ERROR = -1;
    static final int PHONE_ALREADY_REGISTER = 100;
    static final int CHECK_CODE_ERROR = 101;
    static final int PASSWORD_ERROR = 103;
    static final int INVITATION_CODE_ERROR = 104;
    static final int PHONE_NOT_EXISTS = 107;

    private static final Random RANDOM = new SecureRandom();

    void register(final Backend backend) {
        final Store store = backend.store;
        final Views views = new Views(store);

        backend.on("account/sendcode", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                String phone = request.param("phone", "");
                checkPhone(phone);
                if (store.table("users").first("phone", phone) != null) {
                    throw new Refusal(PHONE_ALREADY_REGISTER, "该手机号已注册");
                }
                sendPinCode(backend, phone, request.action);
                return null;
            }
        });

        backend.on("account/findpwdsendcode", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                String phone = request.param("phone", "");
                checkPhone(phone);
                if (store.table("users").first("phone", phone) == null) {
                    throw new Refusal(PHONE_NOT_EXISTS, "该手机号未注册");
                }
                sendPinCode(backend, phone, request.action);
                return null;
            }
        });

        backend.on("account/findpwd", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                String phone = request.param("phone", "");
                JSONObject user = store.table("users").first("phone", phone);
                if (user == null) {
                    throw new Refusal(PHONE_NOT_EXISTS, "该手机号未注册");
                }
                usePinCode(store, phone, request.param("code"), "account/findpwdsendcode");
                user.put("password", request.param("password"));
                return null;
            }
        });

        backend.on("account/register", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                String phone = request.param("phone", "");
                if (store.table("users").first("phone", phone) != null) {
                    throw new Refusal(PHONE_ALREADY_REGISTER, "该手机号已注册");
                }
                if (config(store).getBooleanValue("invitationCheck")
                        && inviter(store, request.param("invitationCode")) == null) {
                    throw new Refusal(INVITATION_CODE_ERROR, "邀请码无效");
                }
                usePinCode(store, phone, request.param("code"), "account/sendcode");
                JSONObject user = newUser(request);
                user.put("phone", phone);
                user.put("password", request.param("password"));
                long id = store.table("users").insert(user);
                return login(backend, views, id);
            }
        });

        backend.on("account/login", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = store.table("users").first("phone", request.param("phone", ""));
                if (user == null) {
                    throw new Refusal(PHONE_NOT_EXISTS, "该手机号未注册");
                }
                if (!String.valueOf(user.getString("password")).equals(request.param("password"))) {
                    throw new Refusal(PASSWORD_ERROR, "密码错误");
                }
                return login(backend, views, user.getLongValue("id"));
            }
        });

        backend.on("account/logout", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                backend.dropToken(request.param("token"));
                // The app clears its home stream and loads it again logged out.
                FeedActions.forgetGiven(store, "imei:" + request.headers.get("imei"));
                return null;
            }
        });

        backend.on("account/wx", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject wx = wxIdentity(store, request.param("code"));
                JSONObject user = wxUser(store, wx.getString("openId"), wx.getString("unionId"));
                JSONObject result = new JSONObject(true);
                result.put("registered", user != null);
                result.put("openId", wx.getString("openId"));
                result.put("unionId", wx.getString("unionId"));
                result.put("name", wx.getString("nickname"));
                result.put("headImage", wx.getString("headImage"));
                if (user != null) {
                    result.putAll(login(backend, views, user.getLongValue("id")));
                }
                return result;
            }
        });

        backend.on("account/wxbind", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                String openId = request.param("openId", "");
                JSONObject wx = store.table("wxCodes").first("openId", openId);
                if (wx == null) {
                    throw new Refusal(UNKNOWN_ERROR, "微信授权信息无效");
                }
                if (wxUser(store, openId, wx.getString("unionId")) != null) {
                    throw new Refusal(UNKNOWN_ERROR, "该微信已注册");
                }
                JSONObject user = newUser(request);
                if (user.getString("headImage") == null) {
                    user.put("headImage", wx.getString("headImage"));
                    user.put("headImageSmall", wx.getString("headImage"));
                }
                user.put("wxOpenId", openId);
                user.put("wxUnionId", wx.getString("unionId"));
                user.put("wxNickname", wx.getString("nickname"));
                long id = store.table("users").insert(user);
                JSONObject result = login(backend, views, id);
                result.put("registered", true);
                result.put("openId", openId);
                result.put("unionId", wx.getString("unionId"));
                result.put("name", user.getString("name"));
                result.put("headImage", user.getString("headImage"));
                return result;
            }
        });

        backend.on("account/wxbinding", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                JSONObject user = request.requireUser();
                JSONObject wx = wxIdentity(store, request.param("code"));
                JSONObject owner = wxUser(store, wx.getString("openId"), wx.getString("unionId"));
                if (owner != null && owner != user) {
                    throw new Refusal(UNKNOWN_ERROR, "该微信已绑定其他账号");
                }
                user.put("wxOpenId", wx.getString("openId"));
                user.put("wxUnionId", wx.getString("unionId"));
                user.put("wxNickname", wx.getString("nickname"));
                return null;
            }
        });

        backend.on("account/sex", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                request.requireUser().put("gender", request.intParam("sex", 0));
                return null;
            }
        });

        backend.on("client/config", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                JSONObject data = new JSONObject(true);
                data.putAll(config(store));
                data.remove("id");
                return data;
            }
        });

        backend.on("pv.gif", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                backend.eventLog.add(new LinkedHashMap<String, String>(request.params));
                return null;
            }
        });

        backend.on("tag/list", new Backend.Action() {
            @Override
            public Object handle(Request request) {
                JSONArray tagList = new JSONArray();
                for (JSONObject tag : store.table("tags").all()) {
                    JSONObject item = new JSONObject(true);
                    item.put("tagId", tag.getLongValue("id"));
                    item.put("name", tag.getString("name"));
                    item.put("img", tag.getString("icon") == null ? "" : tag.getString("icon"));
                    item.put("code", tag.getIntValue("code"));
                    tagList.add(item);
                }
                JSONObject data = new JSONObject(true);
                data.put("tagList", tagList);
                data.put("selectNum", Math.min(config(store).getIntValue("interestSelectNum"), tagList.size()));
                return data;
            }
        });

        backend.on("tag/save", new Backend.Action() {
            @Override
            public Object handle(Request request) throws Refusal {
                long userId = request.requireUser().getLongValue("id");
                // The app clears its home stream and loads it again for the new interests.
                FeedActions.forgetGiven(store, FeedActions.viewer(request));
                JSONArray tagIds = JSON.parseArray(request.param("tagIds", "[]"));
                Store.Table userTags = store.table("userTags");
                for (JSONObject old : userTags.where("userId", userId)) {
                    userTags.remove(old.getLongValue("id"));
                }
                for (int i = 0; i < tagIds.size(); i++) {
                    if (store.table("tags").get(tagIds.getLongValue(i)) != null) {
                        JSONObject row = new JSONObject();
                        row.put("userId", userId);
                        row.put("tagId", tagIds.getLongValue(i));
                        userTags.insert(row);
                    }
                }
                return null;
            }
        });
    }

    private static void checkPhone(String phone) throws Refusal {
        if (!phone.matches("^1\\d{10}$")) {
            throw new Refusal(UNKNOWN_ERROR, "手机号不合法");
        }
    }

    /** A new random code for the phone, replacing its earlier one for that action. */
    private static void sendPinCode(Backend backend, String phone, String action) {
        Store.Table pinCodes = backend.store.table("pinCodes");
        JSONObject old = pinCodes.first("phone", phone, "action", action);
        if (old != null) {
            pinCodes.remove(old.getLongValue("id"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject row = new JSONObject();
        row.put("phone", phone);
        row.put("code", code);
        row.put("action", action);
        row.put("createTime", System.currentTimeMillis());
        pinCodes.insert(row);
        backend.smsLog.add(phone + " " + code);
    }

    /**
     * Accepts the code the phone got from the given sendcode action and uses it up; refuses any
     * other code.
     */
    static void usePinCode(Store store, String phone, String code, String action) throws Refusal {
        JSONObject row = store.table("pinCodes").first("phone", phone, "action", action);
        if (row == null || !row.getString("code").equals(code)) {
            throw new Refusal(CHECK_CODE_ERROR, "验证码错误");
        }
        store.table("pinCodes").remove(row.getLongValue("id"));
    }

    /** A users row of the profile fields register and wxbind share. */
    private static JSONObject newUser(Request request) {
        JSONObject user = new JSONObject();
        user.put("name", request.param("name"));
        user.put("gender", request.intParam("gender", 2));
        user.put("birth", request.param("birth"));
        user.put("area", request.param("area"));
        user.put("signature", request.param("signature"));
        String image = request.upload("image");
        user.put("headImage", image);
        user.put("headImageSmall", image);
        user.put("createTime", System.currentTimeMillis());
        return user;
    }

    /** Logs the user in: {token, phone, user}. */
    private static JSONObject login(Backend backend, Views views, long userId) {
        JSONObject user = backend.store.table("users").get(userId);
        JSONObject data = new JSONObject(true);
        data.put("token", backend.newToken(userId));
        data.put("phone", user.getString("phone"));
        data.put("user", views.user(user, null));
        return data;
    }

    /** The registered user an invitation code names: by Mitu ID or by id. */
    private static JSONObject inviter(Store store, String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        JSONObject user = store.table("users").first("mituId", code);
        return user != null ? user : store.table("users").first("id", code);
    }

    /** The WeChat identity an OAuth code stands for. */
    private static JSONObject wxIdentity(Store store, String code) throws Refusal {
        JSONObject wx = code == null ? null : store.table("wxCodes").first("code", code);
        if (wx == null) {
            throw new Refusal(UNKNOWN_ERROR, "微信授权失败");
        }
        return wx;
    }

    /** The user a WeChat identity belongs to, known by unionId or else by openId. */
    private static JSONObject wxUser(Store store, String openId, String unionId) {
        JSONObject user = unionId == null || unionId.isEmpty() ? null
                : store.table("users").first("wxUnionId", unionId);
        return user != null || openId == null || openId.isEmpty() ? user
                : store.table("users").first("wxOpenId", openId);
    }

    /** The config row, made with the defaults below when the store has none. */
    static JSONObject config(Store store) {
        JSONObject config = store.table("config").get(1);
        if (config == null) {
            config = defaultConfig();
            config.put("id", 1L);
            store.table("config").insert(config);
        }
        return config;
    }

    private static JSONObject defaultConfig() {
        JSONObject c = new JSONObject(true);
        c.put("feedbackChannel", "意见反馈邮箱");
        c.put("feedbackName", "feedback@app.example");
        c.put("feedbackUrl", "http://www.app.example/feedback");
        c.put("appShareContent", "发现好东西，和朋友们一起分享推荐吧");
        c.put("entityShareContent", "给你推荐一个好东西");
        c.put("invitationCheck", false);
        c.put("downloadLink", "http://www.app.example/download");
        c.put("h5EntityLink", "http://www.app.example/entity/%d");
        c.put("h5EntityTitle4WX", "给你推荐一个好东西");
        c.put("h5EntitySubTitle4WX", "看看朋友们的推荐");
        c.put("h5EntityTitle4PYQ", "给你推荐一个好东西");
        c.put("mituAssistantProfileDescription", "我是小助手，有什么问题都可以问我");
        c.put("redPackDetailShareContent", "红包已经为你准备好");
        c.put("redPackDetailShareContent2", "快来领取你的红包");
        c.put("FriendFeedInviteGuideContent", "邀请好友，一起分享推荐");
        c.put("FriendFeedInviteGuideImg", "");
        c.put("kbbGuideFeedID", 0);
        c.put("homeCategoryList", new JSONArray());
        c.put("searchCategoryList", categories(new String[] {"全部", "", "影视", "10000,10001,10010,10014",
                "图书", "10008,10009", "游戏", "10002", "应用", "10003", "空间", "10027"}));
        c.put("recommendSearchCategoryList", categories(new String[] {"全部", "-10027",
                "影视", "10000,10001,10010,10014", "图书", "10008,10009", "游戏", "10002", "应用", "10003"}));
        // The app reads spiderMap as an escaped JSON string: which web sources each category
        // may import from.
        JSONArray spiders = new JSONArray();
        spiders.add(spider("影视", "豆瓣"));
        spiders.add(spider("图书", "豆瓣"));
        spiders.add(spider("游戏", "应用宝"));
        spiders.add(spider("应用", "应用宝"));
        spiders.add(spider("美食", "大众点评", "美团"));
        spiders.add(spider("购物", "淘宝", "京东"));
        JSONObject spiderMap = new JSONObject();
        spiderMap.put("list", spiders);
        c.put("spiderMap", spiderMap.toJSONString());
        c.put("interestSelectNum", 3);
        return c;
    }

    /** SearchCategory entries from name, category pairs. */
    private static JSONArray categories(String[] pairs) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JSONObject category = new JSONObject(true);
            category.put("name", pairs[i]);
            category.put("category", pairs[i + 1]);
            list.add(category);
        }
        return list;
    }

    private static JSONObject spider(String name, String... sources) {
        JSONArray source = new JSONArray();
        for (String sourceName : sources) {
            JSONObject item = new JSONObject();
            item.put("sourceName", sourceName);
            source.add(item);
        }
        JSONObject spider = new JSONObject(true);
        spider.put("name", name);
        spider.put("source", source);
        return spider;
    }
}
