/*
 * Holds fixed string labels, a page-name group and several groups of click-action names, all as
 * public static final String fields with no methods or state. Page labels are plain names, while
 * nearly every click label starts with the same "点击" prefix. Many constants share a value with
 * another constant under a different name. Anything that matches on the string therefore treats
 * them as the same label.
 */
package com.meldaren.recommandationapp.util;

/**
 * The fields are compile-time constants, so Java copies their values into any class that uses
 * them. Changing a value here takes effect elsewhere only after those classes are recompiled too.
 */
public class StatisticsConstants {


    /**
     * This is the only label whose value is its own name in ASCII; every other value is a Chinese
     * label.
     */
    public static final String FROM = "FROM";

    //key
    public static final String COUNT_KEY = "加载";




    // Page Start
    public static final String PAGE_GUIDE = "引导图";
    /**
     * Each PAGE_* value lacks the "点击" prefix that nearly all click labels carry. The exception is
     * Click_Publish_Vote, which holds the same value as PAGE_PUBLISH_VOTE. Several page values are
     * repeated by the fragment-named constants at the end of the class.
     */
    public static final String PAGE_START = "启动页";
    public static final String PAGE_NAV = "顶部主导航";
    public static final String PAGE_TAB = "底部主导航";
    public static final String PAGE_PUSH = "推送";
    public static final String PAGE_HOME = "首页";
    public static final String PAGE_FIND = "发现";
    public static final String PAGE_ME = "我的";
    public static final String PAGE_SEARCH = "搜索";
    public static final String PAGE_TOPICS = "全局话题列表";
    public static final String PAGE_TOPIC = "话题详情";
    public static final String PAGE_ENTITY = "实体详情";
    public static final String PAGE_PUBLISH = "发布页";
    public static final String PAGE_TAGS = "空间推荐列表";
    public static final String PAGE_TAG = "空间详情";
    public static final String PAGE_TAG_MEMBERS = "空间成员";
    public static final String PAGE_TAG_TOPICS = "空间话题列表";
    public static final String PAGE_SEARCH_SUG = "搜索建议";
    public static final String PAGE_SEARCH_RESULTS = "搜索结果";
    public static final String PAGE_MSG_LIST = "消息列表";
    public static final String PAGE_MSG_DETAIL = "消息详情";
    public static final String PAGE_SCAN = "扫一扫";
    public static final String PAGE_BUBBLES = "兴趣泡泡";
    public static final String PAGE_POLL_RESULT_LIST = "投票结果列表";
    public static final String PAGE_PUBLISH_VOTE = "发布投票页";
    public static final String PAGE_CREATE_TOPIC = "话题创建";
    public static final String PAGE_LOGIN = "登录";
    public static final String PAGE_REGISTER = "注册";
    public static final String PAGE_BIND_PHONE = "绑定手机号";
    public static final String PAGE_FIND_PASSWORD = "忘记密码";
    public static final String PAGE_SET = "设置";
    public static final String PAGE_TAG_MORE = "更多操作";
    public static final String PAGE_FRIENDS = "朋友列表";
    public static final String PAGE_NEW_FRIENDS = "新朋友";
    public static final String PAGE_MOBILE_CONTACTS = "手机联系人";
    public static final String PAGE_NEARBY = "附近的人";
    public static final String PAGE_SELECT_TAG = "选择空间";
    public static final String PAGE_FRIEND_PROFILE = "好友profile";
    public static final String PAGE_OTHER_PROFILE = "非好友frofile";
    // Page END

    //点击
    public static final String CLICK_CHECK_UPDATE                  = "点击检测新版本";
    /**
     * The click labels that follow mostly begin with "点击". Their inline comments name the screen
     * each belongs to, but that screen is not part of the value.
     */
    public static final String CLICK_CLEAR_CACHE                   = "点击清除缓存";
    public static final String CLICK_FEEDBACK                      = "点击意见反馈";
    public static final String CLICK_FEED_PRAISED_AVATAR           = "点击feed赞列表头像";
    public static final String CLICK_MSG                           = "点击消息item";
    public static final String CLICK_MSG_LIST                      = "点击消息";
    public static final String CLICK_SET                           = "点击设置";
    public static final String CLICK_AVATAR                        = "点击头像";
    public static final String CLICK_REGISTER_AVATAR               = "点击传头像";
    public static final String CLICK_REGISTER_NEXT                 = "点击下一步";
    /**
     * CLICK_FRIENDS ("点击朋友") and CLICK_FRIEND_ITEM ("点击好友item") differ only in wording, so they
     * stay distinct labels.
     */
    public static final String CLICK_FRIENDS                       = "点击朋友";      //个人页面
    public static final String CLICK_FRIEND_ITEM                   = "点击好友item"; //朋友列表
    public static final String CLICK_FRIEND_SEARCH                 = "点击搜索好友";
    public static final String CLICK_RELATED_TAG                   = "点击相关空间";   //空间详情页
    /**
     * The parenthesised text is part of the value itself, so any exact match must include it.
     */
    public static final String CLICK_LOGOUT                        = "点击退出登录(确认)";
    public static final String CLICK_FRIEND_REMARK                 = "点击修改备注"; //点击好友profile页的修改备注
    public static final String CLICK_FRIEND_DELETE                 = "点击删除好友"; //点击好友profile页面删除好友


    /*                    --- find page ----      */
    /*  发现页面  */
    public static final String Find_Click_Space_Item                           = "点击空间item";
    /**
     * Several of these find-page names reuse values declared elsewhere. Find_Click_Space_Item
     * above equals CLICK_TAG and InterestList_Click_Item. This one equals CLICK_FEED_TOPIC, the
     * next equals CLICK_TAGS, and the one after equals CLICK_TOPICS.
     */
    public static final String Find_Click_Topic_Item                           = "点击feed话题";
    public static final String Find_Click_Space_More_Item                       = "点击查看更多空间";
    public static final String Find_Click_Topic_More_Item                      = "点击查看更多话题";
    /**
     * Click_Publish equals CLICK_PUBLISH, Click_Near equals CLICK_NEARBY, and Click_Scan equals
     * CLICK_SCAN. Each pair is one label under two names.
     */
    public static final String Click_Publish                                   = "点击发布";
    public static final String Click_Near                                      = "点击附近的人";
    public static final String Click_Scan                                      = "点击扫一扫";


    /*      登录流程       */
    public static final String CLICK_LOGIN_WX                    = "点击微信登录";
    public static final String CLICK_LOGIN                       = "点击登录";
    public static final String CLICK_REGISTER                    = "点击注册";
    public static final String CLICK_FORGET_PASSWORD             = "点击忘记密码";
    public static final String CLICK_GET_VERIFY_CODE             = "点击获取验证码";
    /**
     * "点击下一步按钮" carries a suffix that CLICK_REGISTER_NEXT ("点击下一步") lacks, so the two stay
     * separate. Likewise CLICK_PUBLISH_BTN differs from CLICK_PUBLISH only by that suffix.
     */
    public static final String CLICK_NEXT_BTN                    = "点击下一步按钮";
    public static final String CLICK_PUBLISH_BTN                 = "点击发布按钮";
    public static final String CLICK_PUBLISH                     = "点击发布";

    /*动态详情页*/
    public static final String CLICK_FEED_AVATAR                   = "点击feed发布者头像";
    /**
     * Same value as Find_Click_Topic_Item, while CLICK_TOPIC ("点击话题") is a separate label.
     */
    public static final String CLICK_FEED_TOPIC                    = "点击feed话题";
    public static final String CLICK_FEED_TAG                      = "点击feed空间";
    public static final String CLICK_FEED_POLL                     = "点击feed投票选项";
    public static final String CLICK_FEED_ENTITY                   = "点击feed实体";
    public static final String CLICK_FEED_PRAISE                   = "点击feed赞";
    public static final String CLICK_FEED_COMMENT                  = "点击feed评论";
    public static final String CLICK_FEED_SHARE                    = "点击feed分享";
    public static final String CLICK_FEED_DELETE                   = "点击feed删除";


    /*搜索*/
    public static final String CLICK_HOME_SEARCH                      = "点击搜索";
    /**
     * CLICK_HOME_SEARCH above has the same value as InterestList_Click_Search. CLICK_SEARCH_BTN
     * adds a suffix and stays distinct.
     */
    public static final String CLICK_SEARCH_BTN                       = "点击搜索按钮";
    public static final String CLICK_SEARCH_SUG_ITEM                  = "点击搜索建议item";
    public static final String CLICK_SEARCH_RESULTS_ITEM              = "点击搜索结果item";
    public static final String CLICK_SEARCH_RESULTS_TAB               = "点击搜索结果切换tab";
    public static final String CLICK_SEARCH_SUG_MORE                  = "点击查看更多搜索结果";

    /*邀请分享朋友*/
    public static final String CLICK_INVITE_WX                      = "点击分享微信好友";
    /**
     * This invite label is not the same string as CLICK_SHARE2PYQ ("点击分享到朋友圈"), so invite and
     * share actions stay separate.
     */
    public static final String CLICK_INVITE_PYQ                     = "点击分享微信朋友圈";
    public static final String CLICK_INVITE_MITU                    = "点击邀请咪兔好友";


    /*添加实体*/
    public static final String CLICK_ADD_IMG                        = "点击添加图片";
    public static final String CLICK_INSERT_ENTITY                 = "点击分享东西";

    /**
     * Despite its Click_ name, the value has no "点击" prefix and equals PAGE_PUBLISH_VOTE exactly.
     */
    public static final String Click_Publish_Vote = "发布投票页";

    /*空间*/
    public static final String CLICK_TAG_JOIN                      = "点击加入空间";
    public static final String CLICK_TAG_LEAVE                     = "点击退出空间";
    public static final String CLICK_TAG_MEMBERS                   = "点击人数";
    /**
     * CLICK_TAGS and the next line's CLICK_TAG repeat the two Find_Click_Space values.
     */
    public static final String CLICK_TAGS                          = "点击查看更多空间";
    public static final String CLICK_TAG                           = "点击空间item";
    public static final String CLICK_TAG_MORE                      = "点击更多";
    public static final String CLICK_TAG_MEMBERS_INVITE            = "点击邀请好友";
    public static final String CLICK_TAG_TOPICS                    = "点击空间更多话题";

    //全局话题列表
    public static final String CLICK_TOPICS                       = "点击查看更多话题";
    public static final String CLICK_TOPIC                        = "点击话题";
    public static final String CLICK_SHARE2PYQ                    = "点击分享到朋友圈";
    public static final String CLICK_SHARE2WX                     = "点击分享到微信朋友";

    //实体详情
    public static final String CLICK_ENTITY_MORE_INFO_SITE        = "点击第三方icon";
    /**
     * "点击分享按钮" is a different string from CLICK_FEED_SHARE ("点击feed分享"), so entity-detail shares
     * and feed shares stay apart.
     */
    public static final String CLICK_ENTITY_SHARE                 = "点击分享按钮";
    public static final String CLICK_RELATED_ENTITY               = "点击相关实体卡片";

    //投票结果列表
    public static final String CLICK_POLL_RESULTS                 = "点击投票结果";
    /**
     * The singular name adds an "item" suffix to the value of CLICK_POLL_RESULTS, so the two are
     * distinct strings.
     */
    public static final String CLICK_POLL_RESULT                 = "点击投票结果item";

    //点击插入话题
    public static final String CLICK_INSERT_TOPIC                 = "点击插入话题";

    //发布页
    public static final String CLICK_SELECT_TAG_MY_ITEM           = "点击我的空间item";
    public static final String CLICK_SELECT_TAG_HOT_ITEM          = "点击推荐空间item";

    //新朋友
    public static final String CLICK_ACCEPT                        = "点击接受好友按钮";
    public static final String CLICK_ADD_FRIEND                    = "点击添加好友按钮";
    public static final String CLICK_MOBILE_CONTACTS               = "点击添加手机联系人";
    public static final String CLICK_MY_QRCODE                     = "点击二维码";
    /**
     * This line and the next repeat the values of Click_Scan and Click_Near from the find-page
     * group.
     */
    public static final String CLICK_SCAN                          = "点击扫一扫";
    public static final String CLICK_NEARBY                        = "点击附近的人";
    /**
     * "点击添加好友" is a prefix of CLICK_ADD_FRIEND's value "点击添加好友按钮". A prefix or contains match
     * would catch both, while an exact match keeps them apart.
     */
    public static final String CLICK_NEW_FRIENDS                   = "点击添加好友"; //朋友列表

    //其他增加
    public static final String CLICK_ON_TOP                            = "点击置顶";
    public static final String CLICK_NOT_ON_TOP                        = "点击取消置顶";
    public static final String CLICK_COMMON_FRIEND                     = "点击共同好友";
    /**
     * The one-degree and two-degree labels differ in a single character, which is enough to keep
     * them separate under an exact match.
     */
    public static final String CLICK_TAG_1D_FRIENDS                    = "点击一度好友";
    public static final String CLICK_TAG_2D_FRIENDS                    = "点击二度好友";
    public static final String CLICK_PROFILE_EDIT                      = "点击个人资料";


    //兴趣列表页
    public static final String InterestList_Click_Search           = "点击搜索";
    /**
     * InterestList_Click_Search above equals CLICK_HOME_SEARCH. This item label equals CLICK_TAG
     * and Find_Click_Space_Item, so all three names yield one value.
     */
    public static final String InterestList_Click_Item             = "点击空间item";


    //泡泡
    public static final String CLICK_BUBBLES_CHANGE               = "点击换一批";
    public static final String CLICK_BUBBLES_SKIP                 = "点击跳过";
    public static final String CLICK_BUBBLES_TAG                  = "点击泡泡";
    public static final String CLICK_BUBBLES_ENTER                = "点击进入咪兔";


    //发现页-----兴趣

    public static final String HomePageFindFragment                = "发现";
    /**
     * These fragment-named constants repeat page values. HomePageFindFragment equals PAGE_FIND,
     * this one equals PAGE_HOME, MyProfileFragment equals PAGE_ME, MainFragmentsBottom equals
     * PAGE_TAB, and MainFragmentsTitle equals PAGE_NAV.
     */
    public static final String HomePageInterestFragment            = "首页";
    public static final String MyProfileFragment                   = "我的";
    public static final String MainFragmentsBottom                 = "底部主导航";
    public static final String MainFragmentsTitle                  = "顶部主导航";

    /**
     * Equals PAGE_TAG, so either name produces the same page label.
     */
    public static final String FeedDiscussActivity                 = "空间详情";


}
