/*
 * Shows one recommendation in full and lets the user act on it. onCreate reads the content id from
 * the intent and renders any cached FeedDetailInfo at once. getComments then fetches fresh detail,
 * caches it and passes it to fillData, which binds the author, follow button, text, linked entity,
 * photos, praise avatars, comments and action icons. Praise, follow, comment publishing, type-9
 * observer notifications and login/logout broadcasts all lead back to getComments or fillData, so
 * mFeedData is the state every handler reads. onCreate registers an observer and a receiver, and
 * onDestroy removes both.
 */
package com.meldaren.recommandationapp.ui;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.JianjianObservable;
import com.meldaren.recommandationapp.app.JianjianObserver;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.cache.CacheManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.FeedDetailInfo;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.RewardLevelData;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.delete.DeleteRecommendMessage;
import com.meldaren.recommandationapp.service.publish.PublishWithShareToWXMessage;
import com.meldaren.recommandationapp.service.recommend.RecommendationDetailMessage;
import com.meldaren.recommandationapp.service.redpackage.CopperRewardItemMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.adapter.EntityCommentAdapter;
import com.meldaren.recommandationapp.ui.adapter.FeedPhotoAdapter;
import com.meldaren.recommandationapp.ui.adapter.UserIconAdapter;
import com.meldaren.recommandationapp.ui.adapter.UserIconBean;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.popdialog.CommentLongPressDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.WilllistChooseFragment;
import com.meldaren.recommandationapp.ui.view.CatagoryTextView;
import com.meldaren.recommandationapp.ui.widget.ListViewForScrollView;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;
import com.meldaren.recommandationapp.ui.widget.ObservableScrollView;
import com.meldaren.recommandationapp.ui.widget.textwatcher.AtTextWatcher;
import com.meldaren.recommandationapp.ui.widget.viewpager.CommentInputDialog;
import com.meldaren.recommandationapp.util.FusionMessagUtil;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class FeedDetailActivity extends BaseActivity implements View.OnClickListener, AtTextWatcher.OnAtInputtedListener {

    private ListViewForScrollView llComments;
    private View newTitleView;
    private SimpleDraweeView ivBadge;
    private TextView tvUserName;
    private TextView tvAction;
    private TextView tvFollow;
    private TextView tvContent;
    private NoScrollGridView gvPhotos;
    private View vInteraction;
    private LinearLayout llPraiseLayout;
    private TextView praiseNum;
    private TextView commentNum;
    private View llCommentsLayout;
    private NoScrollGridView mGridView;
    private View divideLine;
    private View vEntity;
    private View vSpace;
    private FeedDetailInfo mFeedData;
    private CommentInputDialog dialog;
    private ImageView pariseActionImg;
    private View commentActionLayout;
    private ObservableScrollView mScrollView;
    /**
     * Overwritten from the "source" extra in onCreate, with the same value as the fallback when
     * the extra is absent.
     */
    private int mSource = 1001;
    private String cacheName;
    /**
     * Id of the shown recommendation, from the "contentId" extra (0 if missing); used as the
     * request parameter and in the cache key.
     */
    private long mRecID;
    /**
     * Friends picked through the @ flow in onActivityResult; Utils.checkDuplicateAndAdd keeps a
     * user from being added twice.
     */
    private ArrayList<User> mAtUserList = new ArrayList<>();
    /**
     * Read only by setupSpace, which shows the space card only when this is false.
     */
    private boolean isFromSpace;
    private boolean isOpenInput;
    /**
     * Filled together with mTotalCopper by startRewardListQuery when the reward list response
     * arrives.
     */
    private ArrayList<RewardLevelData> rewardLevelDatas;
    private long mReplyUserId;
    private BaseActivity mContext;
    /**
     * Raw "position" extra, forwarded unchanged as the "position" property of the detail-entry
     * analytics event.
     */
    private String postion;
    private View recDetailView;
    /**
     * Created on the main thread in field initialisation, so runnables posted by setupComment run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ImageView rewardIcon;
    private ImageView wishListIcon;
    /**
     * Created in onCreate and registered for notification types 9 and 14; onDestroy removes it
     * from the observable center.
     */
    private JianjianObserver observer;
    private int mTotalCopper;
    private boolean hasUpdate = false; // 进入详情的统计事件只上报一次
    /**
     * Holds the "topFeedId" extra; onCreate replaces a missing value with "0" so it is never null
     * after creation.
     */
    private String mChannelId = "";
    /**
     * Registered in onCreate for the login-success and logout actions and unregistered in
     * onDestroy; either broadcast refetches the detail, which sends the session token stored at
     * that moment.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                getComments(null);
            }
        }
    };

    @Override
    protected String getHeaderTitle() {
        // Title text shown in the header that BaseActivity builds in setUpHeader.
        return "动态详情";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.layout_feed_detail);
        // The loading overlay stays up until fillData or the getComments response dismisses it
        // after a delay.
        JianjianLoading.showLoading(FeedDetailActivity.this);
        setUpHeader();

        Intent intent = getIntent();
        if (intent != null) {
            // Every extra has a fallback: source 1001, contentId 0, both boolean flags false; the
            // two string extras come back null when absent.
            mSource = intent.getIntExtra("source", 1001);
            mRecID = intent.getLongExtra("contentId", 0);
            isFromSpace = intent.getBooleanExtra("intent_data", false);
            postion = intent.getStringExtra("position");
            isOpenInput = intent.getBooleanExtra("intent_data", false);
            mChannelId = intent.getStringExtra("topFeedId");
        }
        // getStringExtra returns null for a missing key, so the channel id is normalised to "0".
        if (mChannelId == null) {
            mChannelId = "0";
        }
        // initUI must run before fillData, because fillData writes to the view fields it looks up.
        initUI();
        // One cache entry per recommendation, e.g. id 42 gives the key "cache_comments42".
        cacheName = "cache_comments" + mRecID;
        // Any failure while loading or casting the cached object counts as no cache, and the
        // screen then waits for the network response.
        try {
            mFeedData = (FeedDetailInfo) CacheManager.loadCache(FeedDetailActivity.this, cacheName, true);
        } catch (Exception e) {
            mFeedData = null;
        }
        // Rendering the cached copy first shows content immediately; the network response below
        // replaces it when it arrives.
        if (mFeedData != null) {
            fillData(mFeedData);
        }
        // The fetch runs whether or not a cache hit was rendered, so the cached copy is only ever
        // a placeholder.
        getComments(null);
        startRewardListQuery();
        HashMap<String, String> map = new HashMap<>();
        if (getIntent() != null) {
            // statisticsConstantsFromPage is inherited from BaseActivity; the "FROM" extra is
            // stored there and sent as the page-load event's only property.
            statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
            map.put("FROM", statisticsConstantsFromPage);
        }
        JianjianLoading.showLoading(FeedDetailActivity.this);
        MiStatInterface.recordPageStart(this, "消息详情");
        MiStatInterface.recordCountEvent("消息详情", "加载", map);
        observer = new JianjianObserver() {

            @Override
            public void update(Observable observable, Object data) {
                // This local shadows the field and holds the id carried by the notification's
                // Intent, or 0 when no data came with it.
                long mRecID = 0;
                if (null != data) {
                    mRecID = ((Intent) data).getLongExtra("contentId", 0);
                }
                // A type-9 notification refetches only when it names the shown recommendation,
                // e.g. id 42 while 42 is on screen; any other id leads to no action.
                if (mFeedData != null && mFeedData.recommend != null && ((JianjianObservable) observable).getObservableType() == 9
                        && mRecID == mFeedData.recommend.getContentId()) {
                    getComments(null);
                } else if (((JianjianObservable) observable).getObservableType() == 14
                        && data != null) {
                    // Type 14 carries the content id under "content" and the reward state under
                    // "integral/reward"; a match updates the rewarded flag and rebinds the share
                    // icon.
                    long updataContentId = ((Intent) data).getLongExtra("content", 0);
                    boolean isReward = ((Intent) data).getBooleanExtra("integral/reward", false);
                    if (mFeedData != null && mFeedData.recommend != null
                            && updataContentId == mFeedData.recommend.getContentId()) {
                        mFeedData.recommend.rewarded = isReward;
                        setupShare(mFeedData, rewardIcon);
                    }
                }
            }
        };
        // Both types go to the same observer, which branches on getObservableType.
        JianjianObserableCenter.getInstance().addObserver(observer, 9);
        JianjianObserableCenter.getInstance().addObserver(observer, 14);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralenex.login.success");
        filter.addAction("com.bralenex.logout");
        registerReceiver(newMessageReceiver, filter);
    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        // The header's right icon opens the action sheet with share(true), which also offers copy,
        // report and delete.
        mIvHeaderRight.setImageResource(R.drawable.iconfont_fenxiang_black);
        mIvHeaderRight.setVisibility(View.VISIBLE);
        mIvHeaderRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share(true);
            }
        });
    }

    private void initUI() {
        mScrollView = (ObservableScrollView)findViewById(R.id.pull_scrollview);
        recDetailView = findViewById(R.id.ll_rec_detail);
        // The detail block stays hidden until fillData makes it visible at its end, so no
        // half-bound layout appears while the first response loads.
        recDetailView.setVisibility(View.GONE);
        // Some views are looked up inside recDetailView and others in the whole activity layout; a
        // change to layout ids must keep each in the right container.
        tvUserName = (TextView)recDetailView.findViewById(R.id.tv_user);
        tvAction = (TextView)recDetailView.findViewById(R.id.tv_action);
        ivBadge = (SimpleDraweeView)recDetailView.findViewById(R.id.img_badge);
        tvFollow = (TextView)findViewById(R.id.tv_follow);
        tvContent = (TextView)recDetailView.findViewById(R.id.tv_content);
        // A long press on the text opens a dialog offering to copy its current text; returning
        // true consumes the press so no click follows.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommentLongPressDialogFragment longPressFrg = new CommentLongPressDialogFragment();
                longPressFrg.setCopyContent(FeedDetailActivity.this.tvContent.getText().toString());
                FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                // The fragment was created just above, so it is not yet added and the add always
                // runs; commitAllowingStateLoss lets the commit go through even after state has
                // been saved.
                if (!longPressFrg.isAdded()) {
                    ft.add(longPressFrg, "longPressFragment");
                    ft.commitAllowingStateLoss();
                }
                return true;
            }
        });
        gvPhotos = (NoScrollGridView)recDetailView.findViewById(R.id.photos);
        vInteraction = findViewById(R.id.rl_interaction);
        llPraiseLayout = (LinearLayout)recDetailView.findViewById(R.id.ll_praise_detail);
        praiseNum = (TextView)findViewById(R.id.ll_praise_count);
        llCommentsLayout = recDetailView.findViewById(R.id.ll_comment_detail);
        llComments = (ListViewForScrollView)recDetailView.findViewById(R.id.ll_comments);
        commentNum = (TextView)findViewById(R.id.all_commment_count);
        divideLine = findViewById(R.id.devide_line);
        mGridView = (NoScrollGridView)findViewById(R.id.ll_praised_list);
        vEntity = findViewById(R.id.rl_entity_detail);
        vSpace = findViewById(R.id.entity_space_detail);
        pariseActionImg = (ImageView)findViewById(R.id.praise_layout);
        commentActionLayout = findViewById(R.id.comment_layout);
        rewardIcon = (ImageView) findViewById(R.id.share_view);
        wishListIcon = (ImageView) findViewById(R.id.share_add_wishlist);
        newTitleView = findViewById(R.id.tv_header_twolevel);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers an action, but true is returned for every item, so all menu
        // selections count as handled.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
        }
        return true;
    }

    private void startRewardListQuery() {
        // GET request authorised with the session from UserAccountInfo, whereas the other requests
        // here take it from AppPrefs.
        CopperRewardItemMessage msg = new CopperRewardItemMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(new FusionCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response holds the reward levels, and the typed message holds the total
                // copper count alongside them.
                rewardLevelDatas = (ArrayList<RewardLevelData>)msg.getResponseData();
                mTotalCopper = ((CopperRewardItemMessage)msg).getmTotalCopper();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Does nothing; each view in this activity gets its own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Central refresh: fetches the recommendation detail by mRecID, and on success caches and
     * re-renders it. callBack, when given, runs after that refresh so callers can follow up, e.g.
     * scroll to the bottom after a new comment.
     */
    private void getComments(final JianjianFusionCallBack callBack) {
        RecommendationDetailMessage message = new RecommendationDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("recommendId", String.valueOf(mRecID));
        // Token comes from AppPrefs, so after a login or logout broadcast the refetch runs under
        // the new session.
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setFusionCallBack(new JianjianFusionCallBack(this) {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // mFeedData is replaced only by a non-null response. Only non-null data is
                // cached and rendered, so the views keep showing the previous fill.
                FeedDetailInfo data = (FeedDetailInfo)msg.getResponseData();
                if (data != null) {
                    mFeedData = data;
                    CacheManager.saveCache(FeedDetailActivity.this, cacheName, mFeedData);
                    fillData(mFeedData);
                }
                try {
                    // Any exception from dismissing the overlay is swallowed so the analytics and
                    // callback steps below still run.
                    JianjianLoading.dismissLoading(1000);
                } catch (Exception e) {}
                // The entry event is sent at most once per activity instance, on the first
                // non-null response; later refreshes leave it alone.
                if (!hasUpdate && data != null) {
                    HashMap<String, Object> eventObject = new HashMap<String, Object>();
                    eventObject.put("position", postion);
                    // content_type is chosen by whether the recommendation links an entity: with
                    // one it is labelled as a review, without one as a discussion.
                    if (mFeedData.recommend.entity != null) {
                        eventObject.put("content_type", "口碑评价");
                    } else {
                        eventObject.put("content_type", "讨论");
                    }
                    // user_type is checked in order: own post, friendType 1, friendType 2, then
                    // author id 1. A stranger's post with friendType 3 matches none and is sent
                    // without a user_type key.
                    if (mFeedData.recommend.getUserId() == UserAccountInfo.getInstance().getId()) {
                        eventObject.put("user_type", "我");
                    } else if (mFeedData.recommend.getFriendType() == 1) {
                        eventObject.put("user_type", "1度朋友");
                    } else if (mFeedData.recommend.getFriendType() == 2) {
                        eventObject.put("user_type", "2度朋友");
                    } else if (mFeedData.recommend.getUserId() == 1) {
                        eventObject.put("user_type", "我");
                    }
                    Log.d("zhuge", eventObject.toString());
                    ZhugeSDK.getInstance().track(mContext, "进入Feed详情", eventObject);
                    hasUpdate = true;
                }
                // The caller's callback receives null rather than the message, so overrides must
                // not read it; on failure onFailed runs instead and the callback is never invoked.
                if (callBack != null) {
                    callBack.onFinish(null);
                }
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }
        });
        FusionBus.getInstance(this).sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every part of the detail from ret. It reads ret.recommend and its user without checks,
     * so both must be present. Callers always pass mFeedData, which lets the comment callbacks
     * index mFeedData's comment list by adapter position.
     */
    private void fillData(final FeedDetailInfo ret) {
        newTitleView.setVisibility(View.GONE);

        // Name shown is the user's remark as resolved by Utils.getUserRemark.
        tvUserName.setText(Utils.getUserRemark(this, ret.recommend.getUser()));
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(Utils.getStandardDate(ret.recommend.getUpdateTime()));
        ivBadge.setImageURI(Uri.parse(ret.recommend.getUser().getHeadImageSmall()));
        ivBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("消息详情", "点击feed发布者头像");
                Utils.startUserProfileActivity(mContext, ret.recommend.getUserId(), "feed详情-发布者");
            }
        });
        // The follow button is hidden on one's own post. Otherwise noticeStatus 0, 1 and 2 pick
        // its label and selected state, and any other value hides it.
        final boolean isMyInfo = UserAccountInfo.getInstance().isMyInfo(ret.recommend.getUserId());
        tvFollow.setVisibility(isMyInfo ? View.GONE : View.VISIBLE);
        if (!isMyInfo) {
            switch (ret.recommend.getUser().noticeStatus) {
                case 0: {
                    tvFollow.setText("+ 关注");
                    tvFollow.setSelected(false);
                    break;
                }
                case 1: {
                    tvFollow.setText("已关注");
                    tvFollow.setSelected(true);
                    break;
                }
                case 2: {
                    tvFollow.setText("相互关注");
                    tvFollow.setSelected(true);
                    break;
                }
                default: {
                    tvFollow.setVisibility(View.GONE);
                    break;
                }
            }

            tvFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any status other than Fan.NOTNOTICE, including the mutual-follow case, is
                    // treated as followed, so a tap unfollows; only NOTNOTICE leads to a follow
                    // request.
                    if (ret.recommend.getUser().noticeStatus != Fan.NOTNOTICE) {
                        AttentionUtil.cancellAttention(mContext, ret.recommend.getUser().getId(), 0, new FusionCallBack() {
                            @Override
                            public void onFinish(FusionMessage msg) {
                                super.onFinish(msg);
                                // The unfollow path updates the button and the stored status. The follow path
                                // refetches so fillData can show the server's status, such as
                                // mutual follow.
                                ret.recommend.getUser().noticeStatus = Fan.NOTNOTICE;
                                tvFollow.setSelected(false);
                                tvFollow.setText("+ 关注");
                            }

                            @Override
                            public void onFailed(FusionMessage msg) {
                                super.onFailed(msg);
                            }
                        });
                    } else {
                        AttentionUtil.addAttention(mContext, ret.recommend.getUser().getId(), 0, new FusionCallBack() {
                            @Override
                            public void onFinish(FusionMessage msg) {
                                super.onFinish(msg);
                                // Only the selected state changes here; the label follows when
                                // getComments refills the view with the server's status.
                                tvFollow.setSelected(true);
                                getComments(new JianjianFusionCallBack(FeedDetailActivity.this) {

                                    @Override
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(FusionMessage msg) {
                                super.onFailed(msg);
                            }
                        });
                    }
                }
            });
        }

        // The text is hidden only when both description and topic are empty. With a topic, it is
        // prefixed and joined with one space, e.g. topic "#t" and description "d" give "#t d".
        if (TextUtils.isEmpty(ret.recommend.getDescription()) && TextUtils.isEmpty(ret.recommend.topic)) {
            tvContent.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(ret.recommend.topic)) { // 将话题拼接到description
                SpannableString spStr;
                if (!TextUtils.isEmpty(ret.recommend.getDescription())) {
                    // Utils.trimAtData cleans the description before display in both branches.
                    spStr = new SpannableString(ret.recommend.topic + " " + Utils.trimAtData(ret.recommend.getDescription()));
                } else {
                    spStr = new SpannableString(ret.recommend.topic);
                }
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(spStr);
                // The topic branch installs LinkMovementMethod so clickable spans in the text
                // respond; the plain branch clears any click listener instead.
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(Utils.trimAtData(ret.recommend.getDescription()));
                tvContent.setOnClickListener(null);
            }
        }

        setupEntity(ret.recommend.entity, vEntity);
        // The space card is always hidden on this screen; setupSpace is the code that would fill
        // it.
        vSpace.setVisibility(View.GONE);
        setupImages(ret.recommend, gvPhotos);

        // The interaction block appears when there is at least one comment or praise. Inside it,
        // each section shows only if its own list is non-empty.
        if ((ret.recommend.getComments() != null && ret.recommend.getComments().size() != 0) || (ret.recommend.getPraises() != null && ret.recommend.getPraises().size() != 0)) {
            vInteraction.setVisibility(View.VISIBLE);
            if (ret.recommend.getPraises() != null && ret.recommend.getPraises().size() > 0) {
                setupPraiseUser(ret.recommend, null, mGridView);
                // The praise section copies the visibility setupPraiseUser gave the grid.
                llPraiseLayout.setVisibility(mGridView.getVisibility());
            } else {
                llPraiseLayout.setVisibility(View.GONE);
            }
            if (ret.recommend.getComments() != null && ret.recommend.getComments().size() > 0) {
                llCommentsLayout.setVisibility(View.VISIBLE);
                setupCommentUser(ret.recommend, llComments);
            } else {
                llCommentsLayout.setVisibility(View.GONE);
            }
            // The divider shows only when both sections are visible, since both cannot be hidden
            // in this branch; e.g. praises with no comments give VISIBLE against GONE, so the
            // divider is hidden.
            if (llCommentsLayout.getVisibility() != llPraiseLayout.getVisibility()) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
        } else {
            vInteraction.setVisibility(View.GONE);
        }
        // These rebind click listeners on every fill, so each one captures the freshest
        // Recommendation object.
        setupPraise(ret.recommend, pariseActionImg);
        setupComment(ret.recommend, commentActionLayout);

        setupShare(ret, rewardIcon);
        setupWillList(ret, wishListIcon);

        // setupComment above must already have set the listener for callOnClick to open the input.
        // The flag is cleared so the second fill (cache, then network) does not open it again.
        if (isOpenInput) {
            commentActionLayout.callOnClick();
            isOpenInput = false;
        }
        recDetailView.setVisibility(View.VISIBLE);
        // The overlay is dismissed 500 ms after the block is revealed; getComments also schedules
        // its own 1000 ms dismissal.
        JianjianLoading.dismissLoading(500);
    }

    private void setupEntity(final Entity entity, View entityView) {
        // With an entity the card is filled and clickable; without one it is hidden.
        if (entity != null) {

            entityView.setVisibility(View.VISIBLE);
            SimpleDraweeView posterView = (SimpleDraweeView)entityView.findViewById(R.id.search_reslut_item_poster);
            TextView entityNameView = (TextView)entityView.findViewById(R.id.tv_name);
            CatagoryTextView entityCataView = (CatagoryTextView)entityView.findViewById(R.id.result_category);
            TextView entityDiscriptionView = (TextView)entityView.findViewById(R.id.tv_discription);
            ImageView entityStatusIv = (ImageView)entityView.findViewById(R.id.entity_status);
            // The play icon is shown only for Entity.CAN_PLAY; otherwise the icon keeps whatever
            // visibility the layout or an earlier fill gave it.
            if (entity.operationStatus == Entity.CAN_PLAY) {
                entityStatusIv.setVisibility(View.VISIBLE);
                entityStatusIv.setImageResource(R.drawable.play_icon);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)posterView.getLayoutParams();
            int i;
            StringBuilder strBuilder = new StringBuilder();
            // imageType 0 selects a 93x133 dp poster and every other value a 93x93 dp one; both
            // branches also join all descriptions with newlines.
            if (entity.imageType == 0) {
                lp.width = Utils.dip2px(93);
                lp.height = Utils.dip2px(133);
                // entity.descriptions is read here before the null check further down, so a null
                // list is skipped.
                for (i = 0; entity.descriptions != null && i < entity.descriptions.size(); i++) {
                    strBuilder.append(entity.descriptions.get(i));
                    if (i != entity.descriptions.size() - 1) {
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            } else {
                lp.width = Utils.dip2px(93);
                lp.height = Utils.dip2px(93);
                for (i = 0; entity.descriptions != null && i < entity.descriptions.size(); i++) {
                    strBuilder.append(entity.descriptions.get(i));
                    if (i != entity.descriptions.size() - 1) {
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            } // end of entity poster type
            posterView.setLayoutParams(lp);
            posterView.setImageURI(Uri.parse(entity.coverImage.middle));
            entityNameView.setText(entity.getName());
            entityCataView.setCatagory(entity.getCategoryId());
            entityCataView.setText(entity.getCategoryName());
            StringBuilder strbuilder = new StringBuilder();
            if (entity.descriptions != null && entity.descriptions.size() > 0) {
                for (i = 0; i < entity.descriptions.size() && i <= 2; i++) {
                    strbuilder.append(entity.descriptions.get(i));
                    if (i != entity.descriptions.size() - 1 && i != 2) {
                        strbuilder.append("\n");
                    }
                }
                entityDiscriptionView.setVisibility(View.VISIBLE);
                entityDiscriptionView.setText(strbuilder.toString());
            } else {
                entityDiscriptionView.setVisibility(View.GONE);
            }
            entityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Only categories other than 10027 open EntityDetailActivity and get
                    // the "进入实体详情" event.
                    if (entity.getCategoryId() != 10027) {
                        intent.setClass(FeedDetailActivity.this, EntityDetailActivity.class);
                        HashMap eventObject = new HashMap<String, Object>();
                        eventObject.put("entityId", entity.getId() + "");
                        eventObject.put("position", "Feed详情");
                        ZhugeSDK.getInstance().track(FeedDetailActivity.this, "进入实体详情", eventObject);
                        intent.putExtra("entity", entity.getId());
                        startActivity(intent);
                    }
                }
            });
        } else {
            entityView.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the space card only when the screen was not opened from a space and the response names
     * a fromEntity; otherwise both the card and its button are hidden.
     */
    private void setupSpace(FeedDetailInfo ret, View view) {
        TextView gotoTag = (TextView)findViewById(R.id.tv_publish_button);
        gotoTag.setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
        if (!isFromSpace && ret.fromEntity != null) {

            view.setVisibility(View.VISIBLE);
            gotoTag.setVisibility(View.VISIBLE);
            gotoTag.setText("进入");
            SimpleDraweeView spaceHeadView = (SimpleDraweeView)view.findViewById(R.id.entity_space_poster);
            TextView spaceNameView = (TextView)view.findViewById(R.id.entity_space_name);
            TextView spaceDiscriptionView = (TextView)view.findViewById(R.id.entity_space_discription);
            spaceHeadView.setImageURI(Uri.parse(ret.fromEntity.coverImage.middle));
            // The entity name gets a fixed suffix, and the description is the str_feed_friend
            // resource formatted with the interested-friend count and then the interest count.
            spaceNameView.setText(ret.fromEntity.getName() + "空间");
            spaceDiscriptionView.setText(getResources().getString(R.string.str_feed_friend, ret.interestFriendCount, ret.interestCount));
            gotoTag.setTextColor(getResources().getColorStateList(R.color.header_background));
        } else {
            view.setVisibility(View.GONE);
            gotoTag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 117 returns the friend picked in AtFriendListActivity under the "user" extra.
        // The friend is added to mAtUserList and to the open comment dialog, so dialog must
        // already exist by then.
        switch (requestCode) {
            case 117: {
                if (data != null) {
                    User user = (User)data.getSerializableExtra("user");
                    if (user != null) {
                        Utils.checkDuplicateAndAdd(user, mAtUserList);
                        dialog.addToAtFriendList(user);
                    }
                }
                break;
            }
        }
    }

    private void setupImages(Recommendation r, GridView gvPhotos) {
        // The grid is filled only when the recommendation has at least one image, and hidden
        // otherwise.
        if (r != null && r.getImages() != null && r.getImages().size() > 0) {
            FeedPhotoAdapter photoAdapter = new FeedPhotoAdapter(mContext, r.getImages());
            photoAdapter.setRatio(1f);
            photoAdapter.setPhotoSize(3);
            gvPhotos.setAdapter(photoAdapter);
            gvPhotos.setVisibility(View.VISIBLE);
        } else {
            gvPhotos.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each praising user into a UserIconBean for the avatar grid. The head image path fills
     * several slots and the small head image fills one. An empty or null list hides the grid,
     * which fillData mirrors onto the praise section.
     */
    private void setupPraiseUser(Recommendation r, LinearLayout stub, NoScrollGridView gridView) {
        ArrayList<User> praiseUser = r.getPraises();
        if (praiseUser != null && praiseUser.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            List<UserIconBean> buckets = new ArrayList<>();
            for (User user : praiseUser) {
                String imagePath = user.getHeadImage();
                UserIconBean bean = new UserIconBean(user.getId(), imagePath, "", user.getHeadImageSmall(), imagePath,
                        imagePath);
                buckets.add(bean);
            }

            UserIconAdapter mAdapter;

            if (buckets.size() != praiseUser.size()) {
                buckets.add(new UserIconBean(0, "", "", "", "", ""));
                mAdapter = new UserIconAdapter(mContext, buckets, buckets.size(), praiseUser.size(), 84, 84);
            } else {
                mAdapter = new UserIconAdapter(mContext, buckets, buckets.size(), -1, 84, 84);
            }
            gridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the comment list adapter and its callback. A tap on a comment opens a reply dialog
     * after a login check, and a long press refetches the detail. An empty list only hides the
     * list view; fillData controls the section's visibility.
     */
    private void setupCommentUser(final Recommendation r, ListViewForScrollView llComments) {
        if (r != null && r.getComments() != null && r.getComments().size() > 0) {
            EntityCommentAdapter adapter = new EntityCommentAdapter(this, r);
            EntityCommentAdapter.CommentActionCallback callback = new EntityCommentAdapter.CommentActionCallback() {

                @Override
                public void clickCallMethod(final int pos) {
                    if (!UserAccountInfo.isLogin()) {
                        Utils.startLoginActivity(FeedDetailActivity.this);
                    } else {
                        // pos indexes mFeedData.recommend's comments; this is the list the adapter
                        // was built from, because fillData is always called with mFeedData.
                        dialog = new CommentInputDialog(FeedDetailActivity.this, mFeedData.recommend, mFeedData.recommend.getComments().get(pos), new CommentInputDialog.PublishCommentCallBack() {
                            @Override
                            public void onStartPublishCallBack(Recommendation rec, Comment replyComment) {
                                // Back is disabled while publishing so the overlay cannot be
                                // dismissed mid-request.
                                JianjianLoading.setIsCanBack(false);
                                JianjianLoading.showLoading(FeedDetailActivity.this, "正在发布^_^");
                            }

                            @Override
                            public void onPublishSuccessCallBack(Recommendation rec, Comment replyComment) {
                                JianjianLoading.dismissLoading(500);
                                // After a successful reply the detail is refetched, and the view
                                // scrolls to the bottom only once that refetch has finished.
                                getComments(new JianjianFusionCallBack(FeedDetailActivity.this) {
                                    @Override
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                        mScrollView.fullScroll(View.FOCUS_DOWN);
                                    }
                                });

                            }

                            @Override
                            public void onPublishFailureCallBack(Recommendation rec, Comment replyComment) {
                                JianjianLoading.dismissLoading(500);
                            }
                        });
                        dialog.show(null, null);
                    }
                }

                @Override
                public void longClickCallMethod(int pos) {
                    getComments(null);
                }
            };
            // Divider drawn with the colore6e6e6 colour resource at 1 px height.
            llComments.setDivider(getResources().getDrawable(R.color.colore6e6e6));
            llComments.setDividerHeight(1);
            adapter.setonClickCallback(callback);
            llComments.setAdapter(adapter);
        } else {
            llComments.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAtInputted() {
        // Opens the friend picker with the friend list from UserAccountInfo;
        // FLAG_ACTIVITY_SINGLE_TOP reuses the picker if it is already on top.
        Intent intent = new Intent();
        intent.setClass(FeedDetailActivity.this, AtFriendListActivity.class);
        intent.putExtra("user", UserAccountInfo.getInstance().getFriendFromlist());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request 117 is the one onActivityResult reads the picked friend under.
        startActivityForResult(intent, 117);
    }

    /**
     * The icon reflects the praised flag. Tapping an unpraised item praises at once, while tapping
     * a praised one first asks for confirmation in a two-button dialog whose delete action calls
     * handleRec(r, false).
     */
    private void setupPraise(final Recommendation r, final ImageView praisedView) {
        if (r.praised) {
            praisedView.setImageResource(R.drawable.wordmouth_praised);
        } else {
            praisedView.setImageResource(R.drawable.wordmouth_unpraise);
        }
        praisedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (r.praised) {
                    TripBaseFragment.DialogClickListener positionListener = new TripBaseFragment.DialogClickListener() {
                        @Override
                        public void onDialogClickListener() {
                            handleRec(r, false);
                            mContext.dismissDialog();
                        }
                    };
                    TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {
                        @Override
                        public void onDialogClickListener() {
                            mContext.dismissDialog();
                        }
                    };
                    mContext.showTwoButtonDialog(mContext.getString(R.string.delete_praise), mContext.getString(R.string.whether_delete_praise),
                            mContext.getString(R.string.cancel_back), mContext.getString(R.string.delete_praise), false, negativeListener, positionListener);
                } else {
                    handleRec(r, true);
                }
            }
        });
    }

    private void setupComment(final Recommendation r, View commentView) {
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-out users go to login instead of getting the input dialog.
                if (!UserAccountInfo.isLogin()) {
                    Utils.startLoginActivity(FeedDetailActivity.this);
                } else {
                    // The dialog is built 100 ms later through mHandler rather than inside the
                    // click itself; it comments on the whole recommendation with no reply target.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new CommentInputDialog(FeedDetailActivity.this, r, null, new CommentInputDialog.PublishCommentCallBack() {
                                @Override
                                public void onStartPublishCallBack(Recommendation rec, Comment replyComment) {
                                    JianjianLoading.setIsCanBack(false);
                                    JianjianLoading.showLoading(FeedDetailActivity.this, "正在发布^_^");
                                }

                                @Override
                                public void onPublishSuccessCallBack(Recommendation rec, Comment replyComment) {
                                    JianjianLoading.dismissLoading(500);
                                    // As with replies, the scroll to the bottom waits for the
                                    // refetch so the new comment is already rendered.
                                    getComments(new JianjianFusionCallBack(FeedDetailActivity.this) {
                                        @Override
                                        public void onFinish(FusionMessage msg) {
                                            super.onFinish(msg);
                                            mScrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    });
                                }

                                @Override
                                public void onPublishFailureCallBack(Recommendation rec, Comment replyComment) {
                                    JianjianLoading.dismissLoading(500);
                                }
                            });
                            dialog.show(null, null);
                        }
                    }, 100);
                }

            }
        });
    }

    /**
     * Sends the like or unlike request with the current praise count. On success it changes the
     * local Recommendation and redraws with fillData, without refetching; on failure nothing
     * changes.
     */
    private void handleRec(final Recommendation rec, final boolean like) {
        FusionMessagUtil.sendLikeRecMessage(mContext, rec.getContentId(), rec.getPraiseCount(), like, null, new FusionMessagUtil.FusionCallback() {
            @Override
            public void onSuccessful() {
                if (!like) {
                    // 点赞减少, 去除点赞数据
                    rec.setPraiseCount(rec.getPraiseCount() - 1);
                    rec.praised = false;
                    for (int i = 0; rec.getPraises() != null && i < rec.getPraises().size(); i++) {
                        if (rec.getPraises().get(i).getId() == UserAccountInfo.getInstance().getId()) {
                            rec.getPraises().remove(i);
                            break;
                        }
                    }
                } else {
                    rec.setPraiseCount(rec.getPraiseCount() + 1);
                    // UserAccountInfo's instance is appended as the praising user, so the grid
                    // shows the current account at the end; e.g. 4 becomes 5.
                    rec.getPraises().add(UserAccountInfo.getInstance());
                    rec.praised = true;
                }
                fillData(mFeedData);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void setupShare(final FeedDetailInfo info, ImageView shareIcon) {
        // The share icon always opens the sheet without copy, report or delete. Rebinding from the
        // type-14 observer replaces the listener with the same behaviour.
        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share(false);
            }
        });
    }

    private void setupWillList(final FeedDetailInfo info, ImageView wishListIcon) {
        wishListIcon.setVisibility(View.VISIBLE);
        // Red icon when the recommendation is already a favourite, gray otherwise. A tap on a
        // favourite opens the removal dialog; otherwise the linked entity and content id are
        // added.
        if (info.recommend.favorite) {
            wishListIcon.setImageResource(R.drawable.feed_word_mouth_wishlist_red);
        } else {
            wishListIcon.setImageResource(R.drawable.feed_word_mouth_wishlist_gray);
        }

        wishListIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info.recommend.favorite) {
                    WilllistChooseFragment.showDeleteDialog(mContext, info.recommend, info.recommend.entity);
                } else {
                    WilllistChooseFragment.addFavorite(mContext, info.recommend.entity, info.recommend.getContentId(), null);
                }
            }
        });
    }

    public void deleteRecommand(final Recommendation r) {
        // The positive choice sends a delete request for this recommendation. A response of 0
        // closes the screen, and any other value shows a failure toast.
        TripBaseFragment.DialogClickListener positiveListener = new TripBaseFragment.DialogClickListener() {
            @Override
            public void onDialogClickListener() {
                DeleteRecommendMessage message = new DeleteRecommendMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
                message.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
                message.setParam("recommendId", r.getContentId());
                message.setFusionCallBack(new JianjianFusionCallBack(mContext) {

                    @Override
                    public void onFinish(FusionMessage msg) {
                        super.onFinish(msg);
                        // The response must be an Integer; it is unboxed before the comparison.
                        int ret = (Integer)msg.getResponseData();
                        if (ret == 0) {
                            finish();
                        } else {
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailed(FusionMessage msg) {
                        super.onFailed(msg);
                        // A failed request resets the message object.
                        message.reset();
                    }
                });
                FusionBus.getInstance(mContext).sendMessage(message);
            }
        };
        TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {
            @Override
            public void onDialogClickListener() {
                mContext.dismissDialog();
            }
        };
        // The dialog's two labels are passed in the same order as their listeners.
        mContext.showTwoButtonDialog("删除", "确定删除吗？", "删除", "取消", false, positiveListener, negativeListener);
    }

    @Override
    protected void onDestroy() {
        // Undoes the two registrations made in onCreate before the base class tears down.
        unregisterReceiver(newMessageReceiver);
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        super.onDestroy();
    }

    /**
     * Fetches a server-rendered image for the recommendation as bytes and hands them to the WeChat
     * share helper: to a chat session when isToSence is true, otherwise to the timeline.
     */
    private void getShareToWxBitmap(long recommendId, final boolean isToSence) {
        PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        msg.setParam("recommendId", recommendId);
        msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {
                byte[] ba = (byte[])msg.getResponseData();
                if (isToSence) {
                    WxFriendShare.getWXFriendShare().newShare2Session(ba);
                } else {
                    WxFriendShare.getWXFriendShare().newShare2Timeline(ba);
                }
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Fetches the same image bytes with the same request type and passes them, with the caller's
     * callback, to the Weibo picture share.
     */
    private void getShareToWeiBoBitmap(long recommendId, final WeiboShare.WeiboShareCallBack weiboShareCallBack) {
        PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        msg.setParam("recommendId", recommendId);
        msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {
                byte[] ba = (byte[])msg.getResponseData();
                WeiboShare.ShareWeiboPicture(mContext, WeiboShare.getWeiboShareApi(), ba, weiboShareCallBack);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Span that draws linked text without an underline in a fixed colour and forwards clicks to
     * its listener; a null listener makes clicks do nothing.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(0xFFFD5C60);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }

    /**
     * Builds the action sheet. showMoreActions toggles the copy, report and delete entries
     * together: the header icon passes true and the share icon passes false. It reads mFeedData,
     * so it needs detail data to be loaded.
     */
    private void share(final boolean showMoreActions) {

        final FeedMoreActionChooseFragment fragment = new FeedMoreActionChooseFragment();
        fragment.setRecommendation(mFeedData.recommend.getUser().getId(), false);
        fragment.setShowCopy(showMoreActions);
        fragment.setShowReport(showMoreActions);
        fragment.setShowDelete(showMoreActions);
        fragment.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are told apart by comparing the tapped view with the fragment's action
                // views; WeChat share type 0 goes to a chat session and 1 to the timeline.
                if (v == fragment.getShareTOSenceActionView()) {
                    shareByWeixin(0);
                } else if (v == fragment.getShareToTimelineActionView()) {
                    shareByWeixin(1);
                } else if (v == fragment.getShareToWeiboActionView()) {
                    shareByWeibo();
                } else if (v == fragment.getDeleteFeedActionView()) {
                    deleteRecommand(mFeedData.recommend);
                } else if (v == fragment.getCopyFeedActionView()) {
                    ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mFeedData.recommend.getDescription());
                }
                // The sheet closes after any click, including taps that match none of the handled
                // views.
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(fragment, "shareFragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shares a web page to WeChat with the first image's small URL as thumbnail. A recommendation
     * without images returns early and nothing is shared.
     */
    private void shareByWeixin(int shareType) {
        ArrayList<RecPhoto> imgList = mFeedData.recommend.getImages();
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        RecPhoto firstPhoto = imgList.get(0);
        if (firstPhoto != null) {
            String smallUrl = firstPhoto.small;
            User user = mFeedData.recommend.getUser();
            String userName = user.getName();
            String tagName = mFeedData.recommend.tagName;
            // Title is the author name, a middle dot, the tag name, then the media word and a
            // fixed suffix; e.g. name "A", tag "B" and a photo post give "A·B专栏的照片" followed by
            // the suffix.
            String title = String.format("%s·%s专栏的%s - 咪兔生活", userName, tagName, isVideo() ? "视频" : "照片");
            String desc = mFeedData.recommend.getDescription();
            String shareURL = mFeedData.shareUrl;
            WxFriendShare.getWXFriendShare().share2Session(title, shareURL, smallUrl, desc, shareType);
        }
    }

    /**
     * Same title and description as the WeChat path, but shared as a web page with no image
     * requirement.
     */
    private void shareByWeibo() {
        User user = mFeedData.recommend.getUser();
        String userName = user.getName();
        String tagName = mFeedData.recommend.tagName;
        String title = String.format("%s·%s专栏的%s - 咪兔生活", userName, tagName, isVideo() ? "视频" : "照片");
        String desc = mFeedData.recommend.getDescription();
        String shareURL = mFeedData.shareUrl;
        WeiboShare.shareWebPage(this, title, desc, shareURL);
    }

    boolean isVideo() {
        // mediaCode 1 selects the video wording in share titles; any other value uses the photo
        // wording.
        return mFeedData.recommend.mediaCode == 1;
    }

}
