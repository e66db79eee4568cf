package com.meldaren.recommandationapp.util;

/**
 * 微博开发平台.
 */
public interface WeiboConstants {

    /**
     * 微博开放平台上应用对应的App Key
     */
    String APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * 微博开放平台上应用选择应用授权时的回调地址
     */
    String REDIRECT_URL = "http://redirect.example";

    /**
     * 授权时申请的权限范围
     */
    String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,invitation_write";



}
