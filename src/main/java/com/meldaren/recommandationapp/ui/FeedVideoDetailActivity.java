/*
 * Shows one video post in detail: snapshot and video, author, text, linked entity, likes,
 * comments, and actions for follow, like, comment, wish list, share and delete. onCreate draws any
 * cached FeedDetailInfo at once, then getComments fetches the post, caches it, redraws it through
 * fillData and prepares the MediaPlayer. Later changes either patch mFeedData and call fillData
 * again (likes) or refetch through getComments (new comments, follow, login or logout broadcasts,
 * observer type 9). Playback state sits in shared fields read by the tap handler, the progress
 * thread, the surface callback and the player listeners. onDestroy undoes what onCreate and initUI
 * registered and releases the player.
 */
package com.meldaren.recommandationapp.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.mvp.profile.mode.Fan;
import com.meldaren.recommandationapp.mvp.profile.netmessage.AttentionUtil;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.delete.DeleteRecommendMessage;
import com.meldaren.recommandationapp.service.publish.PublishWithShareToWXMessage;
import com.meldaren.recommandationapp.service.recommend.RecommendationDetailMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.adapter.EntityCommentAdapter;
import com.meldaren.recommandationapp.ui.adapter.UserIconAdapter;
import com.meldaren.recommandationapp.ui.adapter.UserIconBean;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.popdialog.CommentLongPressDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.FeedMoreActionChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.WilllistChooseFragment;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.widget.ListViewForScrollView;
import com.meldaren.recommandationapp.ui.widget.NoScrollGridView;
import com.meldaren.recommandationapp.ui.widget.ObservableScrollView;
import com.meldaren.recommandationapp.ui.widget.textwatcher.AtTextWatcher;
import com.meldaren.recommandationapp.ui.widget.viewpager.CommentInputDialog;
import com.meldaren.recommandationapp.util.FusionMessagUtil;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.ViewHolderUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * Feed detail page for video.
 */
public class FeedVideoDetailActivity extends BaseActivity implements AtTextWatcher.OnAtInputtedListener {

    /**
     * Pixel amount the video side grows or shrinks by in animateVideoSize; with it the enlarged
     * side ends at 1080 and the shrunk side at 600.
     */
    private static final int WIDTH_DIFF = 400;
    /**
     * Offset in milliseconds that playback falls back to after completion and when the surface is
     * created again.
     */
    private static final int START_POSITION = 0;
    private BaseActivity mContext;
    /**
     * Caller's source code from the "source" extra, 1001 when the intent lacks it.
     */
    private int mSource = 1001;
    /**
     * Post on screen. It is null until the cache load or a fetch succeeds. Handlers patch it in
     * place (like count, likers, follow status, reward flag) and redraw from it, so the views
     * follow this object.
     */
    private FeedDetailInfo mFeedData;
    /**
     * Cache key per post: "cache_comments" followed by the post id. For example, id 42 gives
     * "cache_comments42". onCreate loads under this key and every successful fetch saves under it.
     */
    private String cacheName;

    // Intent data
    private long mRecID;
    /**
     * When true, setupSpace hides the space banner and its button.
     */
    private boolean isFromSpace;
    /**
     * One-shot request to open the comment input; fillData consumes it the first time it runs and
     * then clears it.
     */
    private boolean isOpenInput;

    // View elements
    private SimpleDraweeView ivFirstScreen;//快照
    private TextView tvUserName;//用户姓名
    private TextView tvAction;//发布时间
    private SimpleDraweeView ivBadge;
    private TextView tvFollow;
    private TextView tvContent;//多文帖
    private View vEntity;//实体
    private View vInteraction;//点赞和评论
    /**
     * Play overlay icon. It is hidden while playing and shown when the player is prepared, paused,
     * finished, or paused by a refetch.
     */
    private ImageView ivPlay;

    private LinearLayout llPraiseLayout;//点赞
    private View llCommentsLayout; //评论
    private NoScrollGridView mGridView;//点赞列表

    private ObservableScrollView mScrollView;
    private SurfaceView sv;
    private View vSurfaceView;
    private SeekBar seekBar;

    private ListViewForScrollView llComments;//评论列表
    /**
     * Friends picked through the @ picker; onActivityResult adds to it through
     * Utils.checkDuplicateAndAdd.
     */
    private ArrayList<User> mAtUserList = new ArrayList<User>();

    /**
     * Main-thread handler that opens the comment dialog 100 ms after the comment action is tapped.
     */
    private Handler mHandler = new Handler();
    /**
     * Read and written by the main thread and by the progress thread in play(). Setting it false
     * ends that thread's loop at its next check.
     */
    private boolean isPlaying;

    private View pariseView;
    private View commentLayout;
    private ImageView rewardIcon;
    private ImageView wishListIcon;
    private ImageView pariseActionImg;

    // 试验视频播放器----------------
    private MediaPlayer mediaPlayer;
    /**
     * Last known playback position in milliseconds. The progress thread refreshes it every 500 ms,
     * a tap on the frame resumes from it, and completion or surface re-creation puts it back to
     * START_POSITION.
     */
    private int currentPosition = START_POSITION;
    private View commentActionLayout;

    @Override
    protected String getHeaderTitle() {
        return "动态详情";
    }

    /**
     * True while the video is at, or animating toward, its small size. shrinkVideo and
     * enlargeVideo check it so each runs once per direction.
     */
    private boolean isMiniMode;
    /**
     * Scroll offset seen at the previous ACTION_MOVE. The scroll listener compares it with the new
     * offset to tell the direction.
     */
    private int currentY;
    /**
     * True while a resize animation is between its first and last frame; the scroll listener
     * ignores move events then.
     */
    private boolean isChanging;
    /**
     * Set by the prepared listener. play() and the frame tap do nothing until it is true, and
     * initVideoPlayer creates no player once it is.
     */
    private boolean isVideoPrepared;

    /**
     * Keeps the "enter Feed detail" analytics event to the first successful fetch, although
     * getComments runs many times per activity.
     */
    private boolean hasUpdate = false;
    /**
     * Taken from the "topFeedId" extra and replaced by "0" when absent.
     */
    private String mChannelId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inner classes use mContext to reach dialogs, the fragment manager and the analytics
        // calls.
        mContext = this;
        setContentView(R.layout.activity_video_detail);
        // The loading overlay stays up until fillData or the fetch result dismisses it.
        JianjianLoading.showLoading(this);
        setUpHeader();

        Intent intent = getIntent();
        if (intent != null) {
            mSource = intent.getIntExtra("source", 1001);
            // A missing "contentId" extra gives 0, which then goes into both the cache key and the
            // fetch request.
            mRecID = intent.getLongExtra("contentId", 0);
            isFromSpace = intent.getBooleanExtra("intent_data", false);
            postion = intent.getStringExtra("position");
            isOpenInput = intent.getBooleanExtra("intent_data", false);
            mChannelId = intent.getStringExtra("topFeedId");
        }

        if (mChannelId == null)
            mChannelId = "0";

        initUI();

        // The key must exist before the cache load below and before getComments, whose success
        // path saves under it.
        cacheName = "cache_comments" + mRecID;
        // The cast happens inside the try, so a read error and a stored object of another type
        // both end as a null mFeedData.
        try {
            mFeedData = (FeedDetailInfo) CacheManager.loadCache(FeedVideoDetailActivity.this, cacheName, true);
        } catch (Exception e) {
            mFeedData = null;

        }
        // Cached data is drawn first so the page has content before the network answers; the fetch
        // below then replaces it.
        if (mFeedData != null) {
            fillData(mFeedData);
        }
        // Always update comments data.
        getComments(null);

        // Page analytics carry the caller's "FROM" extra, which is also kept in
        // statisticsConstantsFromPage.
        HashMap<String, String> map = new HashMap<String, String>();
        if (getIntent() != null) {
            statisticsConstantsFromPage = getIntent().getStringExtra("FROM");
            map.put("FROM", statisticsConstantsFromPage);
        }
        JianjianLoading.showLoading(FeedVideoDetailActivity.this);
        MiStatInterface.recordPageStart(this, "消息详情");
        MiStatInterface.recordCountEvent("消息详情", "加载", map);
        // Type 9 events refetch, but only when the Intent's "contentId" matches this post; a null
        // argument is compared as id 0. Type 14 events read "content" and "integral/reward", set
        // the rewarded flag on the matching post, and rebind the share icon without a refetch.
        // Both branches cast the observable to JianjianObservable to read its type.
        observer = new JianjianObserver() {
            @Override
            public void update(Observable arg0, Object arg1) {
                // This local shadows the field of the same name and holds the id carried by the
                // event.
                long mRecID = 0;
                if (arg1 != null) {
                    mRecID = ((Intent) arg1).getLongExtra("contentId", 0);
                }
                if (mFeedData != null && mFeedData.recommend != null && (((JianjianObservable) arg0).getObservableType() == 9) && (mRecID == mFeedData.recommend.getContentId())) {
                    getComments(null);
                } else if ((((JianjianObservable) arg0).getObservableType() == 14) && (arg1 != null)) {
                    long updataContentId = ((Intent) arg1).getLongExtra("content", 0);
                    boolean isReward = ((Intent) arg1).getBooleanExtra("integral/reward", false);
                    if (mFeedData != null && mFeedData.recommend != null
                            && (updataContentId == mFeedData.recommend.getContentId())) {
                        mFeedData.recommend.rewarded = isReward;
                        setupShare(mFeedData, rewardIcon);
                    }
                }

            }
        };
        // The same observer is registered for types 9 and 14; onDestroy removes it with
        // deleteObserver.
        JianjianObserableCenter.getInstance().addObserver(observer, 9);
        JianjianObserableCenter.getInstance().addObserver(observer, 14);
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("com.bralenex.login.success");
        mfilter.addAction("com.bralenex.logout");
        // getComments sends the session token, so each login or logout broadcast triggers a
        // refetch with the new token. onDestroy unregisters the receiver.
        registerReceiver(newMessageReceiver, mfilter);

    }

    @Override
    protected void setUpHeader() {
        super.setUpHeader();
        mIvHeaderRight.setImageResource(R.drawable.iconfont_fenxiang_black);
        mIvHeaderRight.setVisibility(View.VISIBLE);
        // The header's share icon opens the action sheet with copy, report and delete shown,
        // whereas the reward icon from setupShare opens it without them.
        mIvHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                share(true);
            }
        });
    }

    private String postion;
    private JianjianObserver observer;

    /**
     * Binds views and listeners before any data exists, so it only wires clicks, the seek bar, the
     * surface callback and scrolling; fillData fills the content later. Resetting the three flags
     * puts playback and resizing back in the full-size, unprepared state.
     */
    private void initUI() {
        isMiniMode = false;
        isVideoPrepared = false;
        isChanging = false;
        mScrollView = (ObservableScrollView) findViewById(R.id.pull_scrollview);
        ivFirstScreen = (SimpleDraweeView) findViewById(R.id.iv_first_screen);
        ivFirstScreen.setVisibility(View.VISIBLE);
        sv = (SurfaceView) findViewById(R.id.sv);
        // --------
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        ivPlay.setVisibility(View.GONE);
        // The surface callback keeps the position when the surface goes away; onDestroy removes it
        // again.
        this.sv.getHolder().addCallback(callback);
        vSurfaceView = findViewById(R.id.fl_play);

        // A tap toggles playback only once the video is prepared. The first such tap also hides
        // the snapshot image that covered the surface.
        vSurfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isVideoPrepared) {
                    ivFirstScreen.setVisibility(View.GONE);
                    if (isPlaying) {
                        FeedVideoDetailActivity.this.pause();
                    } else {
                        // Resumes from the saved position, which is 0 after completion or after
                        // the surface was created again.
                        FeedVideoDetailActivity.this.play(currentPosition);
                    }
                }
            }
        });

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The listener only acts when a drag ends; see change below.
        seekBar.setOnSeekBarChangeListener(change);
        // ----------
        tvUserName = (TextView) findViewById(R.id.tv_user);
        tvAction = (TextView) findViewById(R.id.tv_action);
        ivBadge = (SimpleDraweeView) findViewById(R.id.img_badge);
        tvFollow = (TextView) findViewById(R.id.tv_follow);
        tvContent = (TextView) findViewById(R.id.tv_content);

        // A long press on the post text opens a dialog that can copy it. commitAllowingStateLoss
        // lets the dialog be added even after the activity's state was saved.
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                CommentLongPressDialogFragment longPressFrg = new CommentLongPressDialogFragment();
                longPressFrg.setCopyContent(tvContent.getText().toString());
                FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                if (!longPressFrg.isAdded()) {
                    ft.add(longPressFrg, "longPressFragment");
                    ft.commitAllowingStateLoss();
                }
                return true;
            }
        });
        vInteraction = findViewById(R.id.rl_interaction);//点赞和评论
        llPraiseLayout = (LinearLayout) vInteraction.findViewById(R.id.ll_praise_detail);
        llCommentsLayout = vInteraction.findViewById(R.id.ll_comment_detail);
        llComments = (ListViewForScrollView) vInteraction.findViewById(R.id.ll_comments);
        // divideLine is shown when the like block and the comment block are both visible or both
        // gone, and hidden when exactly one is shown.
        divideLine = findViewById(R.id.devide_line);
        mGridView = (NoScrollGridView) findViewById(R.id.ll_praised_list);//被点赞列表
        vEntity = findViewById(R.id.rl_entity_detail);

        pariseActionImg = (ImageView) findViewById(R.id.praise_layout);
        pariseView = findViewById(R.id.ll_praise_detail);
        commentActionLayout = findViewById(R.id.comment_layout);
        commentLayout = findViewById(R.id.ll_comment_detail);
        rewardIcon = (ImageView) findViewById(R.id.share_view);
        wishListIcon = (ImageView) findViewById(R.id.share_add_wishlist);

        // Shrink the video while scrolling up, enlarge it again at the top
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!isChanging) {
                            int scrollY = v.getScrollY();
                            int height = v.getHeight();
                            System.out.println("滑动current-scrollY= " + (currentY - scrollY));
                            int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                            // Example: a move from scrollY 200 to 260 shrinks the video. Reaching
                            // the bottom also shrinks it; that is the case where scrollY plus the
                            // view height equals the child's measured height. Moving back up
                            // enlarges the video only once scrollY reaches 0.
                            if (scrollY > currentY || (scrollY + height) == scrollViewMeasuredHeight) {
                                System.out.println("往上滑动");
                                shrinkVideo();
                            } else {
                                System.out.println("往下滑动");
                                if (scrollY == 0) {
                                    System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
                                    enlargeVideo();
                                }
                            }
                            // Updated on every handled move, even when nothing resizes, so the
                            // next move compares with this one.
                            currentY = scrollY;
                        }
                        break;
                }
                return false;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // android.R.id.home toolbar标题所在的View

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        // Returns true for every item, so items other than home are consumed with no action.
        return true;
    }

    /**
     * Fetches the post for mRecID with the session token. On success it caches the post, redraws
     * it, prepares the player and, once, logs analytics. It then calls callBack.onFinish with a
     * null message so callers can act on the refreshed views, for example scrolling to a new
     * comment. On failure mFeedData and the views stay as they were and callBack is not called.
     */
    private void getComments(final JianjianFusionCallBack callBack) {
        // Pause play video
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlaying = false;
            ivPlay.setVisibility(View.VISIBLE);
        }
        RecommendationDetailMessage message = new RecommendationDetailMessage(
                NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("recommendId", String.valueOf(mRecID));
        message.setParam("token", AppPrefs.getInstance(this).getSessionId());
        message.setFusionCallBack(new JianjianFusionCallBack(this) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // mFeedData takes the response even when it is null, but only a non-null response
                // is cached, drawn and handed to initVideoPlayer.
                mFeedData = (FeedDetailInfo) msg.getResponseData();
                if (mFeedData != null) {
                    CacheManager.saveCache(FeedVideoDetailActivity.this, cacheName, mFeedData);
                    fillData(mFeedData);
                    // initVideoPlayer does nothing while a player exists or the video is prepared,
                    // so repeated fetches keep the current player and position.
                    initVideoPlayer();
                }
                // Errors from dismissLoading are swallowed so the analytics and the caller's
                // callback below still run.
                try {
                    JianjianLoading.dismissLoading(1000);
                } catch (Exception e) {

                }

                // content_type depends on whether the post links an entity. user_type is "me" for
                // the current account, otherwise it is set from friend type 1 or 2. A poster with
                // any other friend type has no user_type, except id 1, which is also tagged "me".
                if (!hasUpdate && mFeedData != null && mFeedData.recommend != null) {
                    HashMap<String, Object> eventObject = new HashMap<String, Object>();
                    eventObject.put("position", postion);
                    if (mFeedData.recommend.entity != null)
                        eventObject.put("content_type", "口碑评价");
                    else
                        eventObject.put("content_type", "讨论");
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
                if (callBack != null) {
                    callBack.onFinish(null);
                }

            }
        });

        FusionBus.getInstance(this).sendMessage(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every post view from ret. It runs for cached data, after each fetch and after each
     * local like change, so each branch sets both the shown and the hidden state. ret.recommend
     * and its user are dereferenced without checks, so both must be present.
     */
    private void fillData(final FeedDetailInfo ret) {
        // The first image of the post is the video snapshot; a post without images keeps whatever
        // the snapshot view showed before.
        if (ret.recommend.getImages() != null && ret.recommend.getImages().size() > 0)
            ivFirstScreen.setImageURI(Uri.parse(ret.recommend.getImages().get(0).origin));

        String mBeizhu = Utils.getUserRemark(this, ret.recommend.getUser());

        tvUserName.setText(mBeizhu);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(Utils.getStandardDate(ret.recommend.getUpdateTime()));
        ivBadge.setImageURI(Uri.parse(ret.recommend.getUser().getHeadImageSmall()));
        ivBadge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MiStatInterface.recordCountEvent("消息详情", "点击feed发布者头像");
                Utils.startUserProfileActivity(mContext, ret.recommend.getUserId(),
                        "feed详情-发布者");
            }
        });
        // The follow button is hidden on one's own post. noticeStatus 0 gives the follow label, 1
        // and 2 give the two followed labels in the selected state, and any other value hides the
        // button. The click listener is still set in that last case.
        boolean isMyInfo = UserAccountInfo.getInstance().isMyInfo(ret.recommend.getUserId());
        tvFollow.setVisibility(isMyInfo ? View.GONE : View.VISIBLE);
        if (!isMyInfo) {
            switch (ret.recommend.getUser().noticeStatus) {
                case 0:
                    tvFollow.setText("+ 关注");
                    tvFollow.setSelected(false);
                    break;
                case 1:
                    tvFollow.setText("已关注");
                    tvFollow.setSelected(true);
                    break;
                case 2:
                    tvFollow.setText("相互关注");
                    tvFollow.setSelected(true);
                    break;
                default:
                    tvFollow.setVisibility(View.GONE);
                    break;
            }
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any status other than Fan.NOTNOTICE counts as followed, so a tap unfollows.
                    // Unfollowing updates the button and the stored status. Following refetches the page so the
                    // status shown comes from the server.
                    if (ret.recommend.getUser().noticeStatus != Fan.NOTNOTICE) {
                        AttentionUtil.cancellAttention(mContext, ret.recommend.getUser().getId(), 0L,
                                new FusionCallBack() {
                                    @Override
                                    public void onFailed(FusionMessage msg) {
                                        super.onFailed(msg);
                                    }

                                    @Override
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                        ret.recommend.getUser().noticeStatus = Fan.NOTNOTICE;
                                        tvFollow.setSelected(false);
                                        tvFollow.setText("+ 关注");
                                    }
                                });
                    } else {
                        AttentionUtil.addAttention(mContext, ret.recommend.getUser().getId(), 0L,
                                new FusionCallBack() {
                                    @Override
                                    public void onFailed(FusionMessage msg) {
                                        super.onFailed(msg);
                                    }

                                    @Override
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                        tvFollow.setSelected(true);
                                        getComments(new JianjianFusionCallBack(FeedVideoDetailActivity.this) {

                                            @Override
                                            public void onFinish(FusionMessage msg) {
                                                super.onFinish(msg);
                                            }
                                        });
                                    }
                                });
                    }
                }
            });
        }
        // update for description
        if (TextUtils.isEmpty(ret.recommend.getDescription()) && TextUtils.isEmpty(ret.recommend.topic)) {
            // With neither a description nor a topic, the text view is hidden.
            tvContent.setVisibility(View.GONE);
        } else {
            // With a topic, the text is the topic, a space and the trimmed description, for
            // example topic "#Trip" and description "Nice" give "#Trip Nice". LinkMovementMethod
            // lets clickable spans in that text receive taps.
            if (!TextUtils.isEmpty(ret.recommend.topic)) {
                SpannableString spStr;
                if (!TextUtils.isEmpty(ret.recommend.getDescription())) {
                    spStr = new SpannableString(ret.recommend.topic + " " + Utils.trimAtData(ret.recommend.getDescription()));
                } else {
                    spStr = new SpannableString(ret.recommend.topic);
                }

                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(spStr);
                tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(Utils.trimAtData(ret.recommend.getDescription()));
                // In the plain-description branch, any click listener on the text view is removed.
                tvContent.setOnClickListener(null);
            }
        }
        setupEntity(ret.recommend.entity, vEntity);

        // The interaction block shows when the post has at least one comment or one like. Example:
        // 3 likes and no comments show the like grid and hide the comment list; the two
        // visibilities then differ, so the divider is hidden.
        if ((ret.recommend.getComments() != null && ret.recommend.getComments().size() != 0)
                || (ret.recommend.getPraises() != null && ret.recommend.getPraises().size() != 0)
                ) {
            vInteraction.setVisibility(View.VISIBLE);
            if (ret.recommend.getPraises() != null && ret.recommend.getPraises().size() > 0) {
                setupPraiseUser(ret.recommend, null, mGridView);
                // Copies the grid visibility that setupPraiseUser has just set.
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
            if (llCommentsLayout.getVisibility() != llPraiseLayout.getVisibility()) {
                divideLine.setVisibility(View.GONE);
            } else {
                divideLine.setVisibility(View.VISIBLE);
            }
        } else {
            vInteraction.setVisibility(View.GONE);
        }
        // The action bar is rebound on every fillData, so listeners always close over the current
        // Recommendation object.
        setupPraise(ret.recommend, pariseView);
        setupComment(ret.recommend, commentLayout);
        setupShare(ret, rewardIcon);
        setupWillList(ret, wishListIcon);

        // Opens the comment input once, on the first fillData after launch, by clicking the
        // comment action. setupComment above must run first, because it installs the listener this
        // click triggers.
        if (isOpenInput) {
            commentActionLayout.callOnClick();
            isOpenInput = false;
        }
        JianjianLoading.dismissLoading(500);
    }

    /**
     * Shows the linked entity card, or hides it when entity is null. The poster is 60 by 80 dp for
     * imageType 0 and 60 by 60 dp otherwise, converted by Utils.dip2px. The description text is
     * set again further down, and that later text, capped at three lines, is what the card keeps.
     */
    private void setupEntity(final Entity entity, View entityView) {
        if (entity != null) {
            entityView.setVisibility(View.VISIBLE);
            SimpleDraweeView posterView = (SimpleDraweeView) entityView.findViewById(R.id.search_reslut_item_poster);
            TextView entityNameView = (TextView) entityView.findViewById(R.id.tv_name);
            TextView entityDiscriptionView = (TextView) entityView.findViewById(R.id.tv_discription);
            ImageView entityStatusIv = (ImageView) entityView.findViewById(R.id.entity_status);
            // A playable entity gets the play badge; this branch sets the badge visible but
            // nothing here hides it.
            if (entity.operationStatus == Entity.CAN_PLAY) {
                entityStatusIv.setVisibility(View.VISIBLE);
                entityStatusIv.setImageResource(R.drawable.play_icon);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) posterView.getLayoutParams();
            StringBuilder strBuilder = new StringBuilder();
            if (entity.imageType == 0) {
                lp.width = Utils.dip2px(60);
                lp.height = Utils.dip2px(80);

                for (int i = 0; entity.descriptions != null && i < entity.descriptions.size(); i++) {
                    strBuilder.append(entity.descriptions.get(i));
                    if (i != entity.descriptions.size() - 1) {
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            } else {
                lp.width = Utils.dip2px(60);
                lp.height = Utils.dip2px(60);
                for (int i = 0; entity.descriptions != null && i < entity.descriptions.size(); i++) {
                    strBuilder.append(entity.descriptions.get(i));
                    if (i != entity.descriptions.size() - 1) {
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            }

            // Example: imageType 0 gives a 60 by 80 dp poster, any other imageType a square 60 by
            // 60 dp one. entity.coverImage must be non-null for the URI below.
            posterView.setLayoutParams(lp);
            posterView.setImageURI(Uri.parse(entity.coverImage.middle));
            entityNameView.setText(entity.getName());

            // Show at most three description lines
            StringBuilder strbuilder = new StringBuilder();
            // Lines are joined with newlines and cut after index 2. Example: descriptions a, b, c,
            // d give "a\nb\nc", while a, b give "a\nb". An empty or null list hides the view.
            if (entity.descriptions != null && entity.descriptions.size() > 0) {
                for (int i = 0; i < entity.descriptions.size() && i <= 2; i++) {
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

            // For category 10027 no target class is set, so getComponent() stays null and nothing
            // starts. Every other category opens EntityDetailActivity with the entity id and logs
            // the analytics event first.
            entityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (entity.getCategoryId() != 10027) {
                        intent.setClass(FeedVideoDetailActivity.this, EntityDetailActivity.class);
                        HashMap<String, Object> eventObject = new HashMap<String, Object>();
                        eventObject.put("entityId", "" + entity.getId());
                        eventObject.put("position", "Feed详情");
                        ZhugeSDK.getInstance().track(FeedVideoDetailActivity.this, "进入实体详情",
                                eventObject);
                    }
                    intent.putExtra("entity", entity.getId());
                    if (intent.getComponent() != null) {
                        startActivity(intent);
                    }

                }
            });
        } else
            entityView.setVisibility(View.GONE);

    }

    /**
     * Shows the space the feed was published from.
     */
    private void setupSpace(final FeedDetailInfo ret, View view) {
        // The banner and its button show only when the page was not opened from a space and the
        // post has a fromEntity. The description fills R.string.str_feed_friend with the
        // interested-friend count and the interest count. The button's background is reset to
        // white in both cases.
        TextView gotoTag = (TextView) findViewById(R.id.tv_publish_button);
        gotoTag.setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
        if (!isFromSpace && ret.fromEntity != null) {
            view.setVisibility(View.VISIBLE);
            gotoTag.setVisibility(View.VISIBLE);
            gotoTag.setText("进入");
            SimpleDraweeView spaceHeadView = (SimpleDraweeView) view.findViewById(R.id.entity_space_poster);
            TextView spaceNameView = (TextView) view.findViewById(R.id.entity_space_name);
            TextView spaceDiscriptionView = (TextView) view.findViewById(R.id.entity_space_discription);
            spaceHeadView.setImageURI(Uri.parse(ret.fromEntity.coverImage.middle));
            spaceNameView.setText(ret.fromEntity.getName() + "空间");
            spaceDiscriptionView.setText(getResources().getString(
                    R.string.str_feed_friend, ret.interestFriendCount, ret.interestCount));
            gotoTag.setTextColor(getResources().getColorStateList(R.color.header_background));
        } else {
            view.setVisibility(View.GONE);
            gotoTag.setVisibility(View.GONE);
        }
    }

    private void setupPraiseUser(Recommendation r, LinearLayout stub, NoScrollGridView gridView) {
        // Each liker becomes one UserIconBean from its id, head image and small head image, bound
        // to the grid at 84 by 84. A placeholder bean and the liker count go to the adapter only
        // when the bean count differs from the liker count; otherwise -1 is passed. An empty list
        // hides the grid.
        ArrayList<User> praiseUser = r.getPraises();
        if (praiseUser != null && praiseUser.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            final List<UserIconBean> buckets = new ArrayList<UserIconBean>();
            for (int i = 0; i < praiseUser.size(); i++) {
                User user = praiseUser.get(i);
                String imagePath = user.getHeadImage();
                buckets.add(new UserIconBean(user.getId(), imagePath, "", user.getHeadImageSmall(), imagePath, imagePath));
            }

            UserIconAdapter mAdapter;
            if (buckets.size() != praiseUser.size()) {
                buckets.add(new UserIconBean(0, "", "", "", "", ""));
                mAdapter = new UserIconAdapter(mContext, buckets,
                        buckets.size(),
                        praiseUser.size(),
                        84, 84);
            } else {
                mAdapter = new UserIconAdapter(mContext, buckets, buckets.size(), -1, 84, 84);
            }

            gridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    private void setupCommentUser(final Recommendation r, final ListViewForScrollView llComments) {
        // Binds the comments through EntityCommentAdapter. A tap asks for login first, then opens
        // CommentInputDialog as a reply to the tapped comment; after publishing, the post is
        // refetched and the page scrolled to the bottom so the new reply is in view. A long press
        // refetches. With no comments the list is hidden.
        if (r != null && r.getComments() != null && r.getComments().size() > 0) {
            final EntityCommentAdapter adapter = new EntityCommentAdapter(this, r);
            EntityCommentAdapter.CommentActionCallback callback = new EntityCommentAdapter.CommentActionCallback() {
                @Override
                public void clickCallMethod(int pos) {
                    if (!UserAccountInfo.isLogin()) {
                        Utils.startLoginActivity(FeedVideoDetailActivity.this);
                    } else {
                        // pos indexes the comments of mFeedData at tap time. The dialog is kept in
                        // a field so onActivityResult can add an @-picked friend to it.
                        dialog = new CommentInputDialog(FeedVideoDetailActivity.this,
                                mFeedData.recommend, mFeedData.recommend.getComments().get(pos), new CommentInputDialog.PublishCommentCallBack() {
                            @Override
                            public void onStartPublishCallBack(Recommendation rec,
                                                               Comment replyComment) {
                                JianjianLoading.setIsCanBack(false);
                                JianjianLoading.showLoading(FeedVideoDetailActivity.this, "正在发布^_^");
                            }

                            @Override
                            public void onPublishSuccessCallBack(Recommendation rec,
                                                                 Comment replyComment) {
                                JianjianLoading.dismissLoading(500);
                                // The refetch's callback runs after fillData has added the new
                                // comment, so fullScroll reaches it.
                                getComments(new JianjianFusionCallBack(FeedVideoDetailActivity.this) {
                                    public void onFinish(FusionMessage msg) {
                                        super.onFinish(msg);
                                        mScrollView.fullScroll(View.FOCUS_DOWN);
                                    }

                                });
                            }

                            @Override
                            public void onPublishFailureCallBack(Recommendation rec,
                                                                 Comment replyComment) {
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
            // Each comment row is separated by a 1-pixel line drawn from the colore6e6e6 color
            // resource.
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
        // Runs when @ is typed in the comment input. It opens the friend picker with the account's
        // friend list; the picked user comes back through onActivityResult under request 117.
        Intent intent = new Intent();
        intent.setClass(this, AtFriendListActivity.class);
        intent.putExtra("user", UserAccountInfo.getInstance().getFriendFromlist());//Arraylist
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request 117 is the one onActivityResult reads the picked friend under.
        startActivityForResult(intent, 117);
    }

    private void setupPraise(final Recommendation r, final View praisedView) {
        // Shows the like icon and count, with the count hidden at 0. A tap on a liked post asks
        // for confirmation before unliking, and a tap on an unliked post likes at once; both paths
        // go through handleRec.
        TextView praiseCount = (TextView) ViewHolderUtils.get(praisedView, R.id.praise_count);
        if (r.praised) {
            pariseActionImg.setImageResource(R.drawable.wordmouth_praised);
        } else {
            pariseActionImg.setImageResource(R.drawable.wordmouth_unpraise);
        }
        if (r.getPraiseCount() > 0) {
            praiseCount.setVisibility(View.VISIBLE);
            praiseCount.setText("" + r.getPraiseCount());

        } else {
            praiseCount.setVisibility(View.GONE);
        }
        pariseActionImg.setOnClickListener(new View.OnClickListener() {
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

                    // showTwoButtonDialog takes the negative listener before the positive one
                    // here, so the confirming button is the one that calls handleRec.
                    mContext.showTwoButtonDialog(
                            mContext.getString(R.string.delete_praise),
                            mContext.getString(R.string.whether_delete_praise),
                            mContext.getString(R.string.cancel_back),
                            mContext.getString(R.string.delete_praise),
                            false,
                            negativeListener,
                            positionListener);
                } else {
                    handleRec(r, true);
                }
            }

        });

    }

    private void setupComment(final Recommendation r, final View commentView) {
        // The tip text is the same in both branches; only the count's visibility changes with
        // getCommentCount.
        TextView commentTips = (TextView) ViewHolderUtils.get(commentView, R.id.all_commment_tip);
        TextView commentCount = (TextView) ViewHolderUtils.get(commentView, R.id.all_commment_count);
        if (r.getCommentCount() > 0) {
            commentTips.setText("评论");
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText("" + r.getCommentCount());
        } else {
            commentTips.setText("评论");
            commentCount.setVisibility(View.GONE);
        }
        commentActionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!UserAccountInfo.isLogin()) {
                    Utils.startLoginActivity(FeedVideoDetailActivity.this);
                } else {
                    // The dialog opens 100 ms after the tap, on the main thread. This includes the
                    // isOpenInput path, where fillData triggers this listener with callOnClick.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new CommentInputDialog(FeedVideoDetailActivity.this, r,
                                    null, new CommentInputDialog.PublishCommentCallBack() {
                                @Override
                                public void onStartPublishCallBack(Recommendation rec,
                                                                   Comment replyComment) {
                                    JianjianLoading.setIsCanBack(false);
                                    JianjianLoading.showLoading(FeedVideoDetailActivity.this, "正在发布^_^");
                                }

                                @Override
                                public void onPublishSuccessCallBack(Recommendation rec,
                                                                     Comment replyComment) {
                                    JianjianLoading.dismissLoading(500);
                                    // After a successful post the page is refetched, and the
                                    // callback scrolls to the bottom once the redraw has added the
                                    // comment.
                                    getComments(new JianjianFusionCallBack(
                                            FeedVideoDetailActivity.this) {

                                        public void onFinish(FusionMessage msg) {
                                            super.onFinish(msg);
                                            mScrollView.fullScroll(View.FOCUS_DOWN);
                                        }
                                    });

                                }

                                @Override
                                public void onPublishFailureCallBack(Recommendation rec,
                                                                     Comment replyComment) {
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
     * Sends the like or unlike request. Only on success does it patch rec in place and redraw
     * through fillData: the count goes up or down by one, the praised flag is set, and the current
     * account is added to or removed from the liker list. Failure leaves everything unchanged.
     * Example: unliking with count 5 gives 4 and removes the first liker whose id equals the
     * current account id.
     */
    private void handleRec(final Recommendation rec, final boolean like) {
        FusionMessagUtil.sendLikeRecMessage(mContext, rec.getContentId(), rec.getPraiseCount(), like,
                null, new FusionMessagUtil.FusionCallback() {
                    @Override
                    public void onSuccessful() {
                        if (!like) {
                            rec.setPraiseCount(rec.getPraiseCount() - 1);
                            // rec需要处理数据为非点赞状态
                            rec.praised = false;


                            // 移除用户
                            for (int i = 0; rec.getPraises() != null && i < rec.getPraises().size(); i++) {
                                if (rec.getPraises().get(i).getId() == UserAccountInfo.getInstance().getId()) {
                                    rec.getPraises().remove(i);
                                    break;
                                }
                            }
                        } else {
                            rec.setPraiseCount(rec.getPraiseCount() + 1);
                            // rec需要处理数据为点赞状态
                            if (rec.getPraises() != null) {
                                // The current account object itself is appended as the liker
                                // entry, and only when the list exists; the count is raised either
                                // way.
                                rec.getPraises().add(UserAccountInfo.getInstance());
                            }
                            rec.praised = true;

                        }

                        // Redraws from mFeedData rather than from rec; the two agree because rec
                        // came from mFeedData in the previous fillData.
                        fillData(mFeedData);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void setupShare(final FeedDetailInfo info, ImageView shareIcon) {
        // The reward icon opens the same action sheet as the header, but with copy, report and
        // delete hidden. The type 14 observer calls this again after the reward flag changes.
        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedVideoDetailActivity.this.share(false);
            }
        });
    }

    private void setupWillList(final FeedDetailInfo info, ImageView wishListIcon) {
        // The icon is red when the post is favorited and gray otherwise. A tap on a favorited post
        // opens the delete dialog; otherwise the post is added with its entity and content id.
        wishListIcon.setVisibility(View.VISIBLE);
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
        // Asks for confirmation, then sends the delete request. A response of 0 closes the
        // activity and any other value shows a failure toast; after a transport failure the
        // message is reset.
        TripBaseFragment.DialogClickListener positiveListener = new TripBaseFragment.DialogClickListener() {
            @Override
            public void onDialogClickListener() {
                final DeleteRecommendMessage message = new DeleteRecommendMessage(
                        NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
                message.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
                message.setParam("recommendId", r.getContentId());
                message.setFusionCallBack(new JianjianFusionCallBack(mContext) {
                    @Override
                    public void onFinish(FusionMessage msg) {
                        super.onFinish(msg);
                        // The response is unboxed from Integer, so it must be a non-null number.
                        int ret = (Integer) msg.getResponseData();
                        if (ret == 0) {
                            finish();
                        } else {
                            Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailed(FusionMessage msg) {
                        super.onFailed(msg);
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

        mContext.showTwoButtonDialog("删除", "确定删除吗？",
                "删除", "取消", false, positiveListener, negativeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 117 is the friend picker. Its "user" extra goes into mAtUserList unless already
        // there, and into the open comment dialog's @ list.
        switch (requestCode) {
            case 117:
                if (data != null) {
                    User user = (User) data.getSerializableExtra("user");
                    if (user != null) {
                        Utils.checkDuplicateAndAdd(user, mAtUserList);
                        dialog.addToAtFriendList(user);
                    }
                }

                break;

        }

    }

    private CommentInputDialog dialog;
    private View divideLine;

    @Override
    protected void onDestroy() {


        // This undoes exactly what onCreate and initUI registered: the broadcast receiver, the
        // observer and the surface callback. It also releases the video player.
        unregisterReceiver(newMessageReceiver);
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        sv.getHolder().removeCallback(callback);
        isPlaying = false;
        if (mediaPlayer != null) {
            // Releasing frees the player's native resources. Clearing the field makes later null
            // checks in the surface callback and stop() skip the player.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    private void getShareToWxBitmap(long recommendId, final boolean isToSence) {
        // Fetches a share image for the post. The bytes go to the Wx session share when isToSence
        // is true and to the timeline share otherwise; on failure nothing is shared.
        PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(
                NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        msg.setParam("recommendId", recommendId);
        msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {

                byte[] ba = (byte[]) msg.getResponseData();
                if (isToSence) {
                    WxFriendShare.getWXFriendShare().newShare2Session(ba);
                } else {
                    WxFriendShare.getWXFriendShare().newShare2Timeline(ba);
                }

            }

        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    private void getShareToWeiBoBitmap(long recommendId, final WeiboShare.WeiboShareCallBack callBack) {
        // Uses the same request as the Wx path, but hands the image bytes and callBack to
        // WeiboShare.ShareWeiboPicture.
        PublishWithShareToWXMessage msg = new PublishWithShareToWXMessage(
                NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        msg.setParam("recommendId", recommendId);
        msg.setFusionCallBack(new JianjianFusionCallBack(mContext) {
            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);

            }

            @Override
            public void onFinish(FusionMessage msg) {
                byte[] ba = (byte[]) msg.getResponseData();

                WeiboShare.ShareWeiboPicture(mContext, WeiboShare.getWeiboShareApi(), ba, callBack);

            }

        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    protected void stop() {
        // Acts only on a playing player: it stops and releases it, clears the field and ends the
        // progress loop. A paused player is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
        }
    }

    protected void initVideoPlayer() {
        // Creates the player for recommend.videoUrl when none exists and the video is not
        // prepared. The player uses the music stream, scales to fit and draws on the SurfaceView's
        // holder. prepareAsync returns at once, and the prepared listener later marks the video
        // playable. Any setup exception is printed and leaves the video unprepared, so taps do
        // nothing.
        if (!isVideoPrepared)
            if (mFeedData != null && mFeedData.recommend != null && !StringUtils.isEmpty(mFeedData.recommend.videoUrl)) {
                String path = mFeedData.recommend.videoUrl;
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                        mediaPlayer.setDisplay(sv.getHolder());

                        // Player callbacks are delivered through the creating thread's looper, so
                        // listeners set just after prepareAsync in this main-thread call are in
                        // place before preparation can report back.
                        mediaPlayer.prepareAsync();
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                // From here on taps on the frame can start playback, beginning at
                                // 0.
                                isVideoPrepared = true;
                                currentPosition = 0;
                                ivPlay.setVisibility(View.VISIBLE);
                            }
                        });

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                isPlaying = false;
                                // START_POSITION is 0, so a finished video restarts from the
                                // beginning. The bar is left full until the next play.
                                currentPosition = START_POSITION;
                                seekBar.setProgress(seekBar.getMax());
                                ivPlay.setVisibility(View.VISIBLE);
                            }
                        });

                        // Returning false makes MediaPlayer call the completion listener after the
                        // error, which resets the position and shows the play icon.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                isPlaying = false;
                                return false;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    // ----------------

    /**
     * 视频进度条调整监听器
     */
    private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
        // Progress is in milliseconds because play() sets the bar's max to the duration; for
        // example, releasing the thumb at 30000 seeks to 30 seconds. Seeking happens only while
        // playing, and a drag while paused moves the bar but not the player.
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
            }
        }

        // 表示进度条刚开始拖动，当进度条检测到拖动触发
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // 该方法拖动进度会触发
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Starts playback, seeks to msec and sets the bar's range to the duration; it does nothing
     * until the video is prepared. A new thread then copies the position into currentPosition and
     * the bar every 500 ms until isPlaying turns false. Each call starts one such thread.
     */
    private void play(final int msec) {
        if (isVideoPrepared) {
            ivPlay.setVisibility(View.GONE);

            mediaPlayer.start();
            mediaPlayer.seekTo(msec);

            seekBar.setMax(mediaPlayer.getDuration());
            new Thread() {
                @Override
                public void run() {
                    try {
                        // isPlaying turns true inside the new thread, so it becomes true shortly
                        // after start() has already returned.
                        isPlaying = true;
                        while (isPlaying) {
                            currentPosition = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(currentPosition);
                            sleep(500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();// 启动线程
        }
    }

    /**
     * A playing video is rewound in place; otherwise play(0) starts from the beginning, which
     * still needs a prepared video.
     */
    protected void replay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        } else {
            isPlaying = false;
            play(0);
        }

    }

    /**
     * Does nothing unless playing. Clearing the flag also stops the progress thread at its next
     * check, which leaves currentPosition at the paused spot for the next tap.
     */
    protected void pause() {
        if (isPlaying) {
            mediaPlayer.pause();
            ivPlay.setVisibility(View.VISIBLE);
            isPlaying = false;

        }
    }

    /**
     * Shrinks only from full size, so repeated upward moves start at most one animation.
     */
    protected void shrinkVideo() {

        if (!isMiniMode) {
            animateVideoSize(vSurfaceView, false);
        }
    }

    /**
     * Enlarges only from mini size, so repeated moves at the top start at most one animation.
     */
    protected void enlargeVideo() {

        if (isMiniMode) {
            animateVideoSize(vSurfaceView, true);
        }
    }

    /**
     * surfaceDestroyed stores the position and stops a playing player. surfaceCreated resets any
     * stored position above 0 to START_POSITION, so the next tap plays from the start.
     * surfaceChanged fixes the buffer to the new size.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                isPlaying = false;
                currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (currentPosition > 0) {
                currentPosition = START_POSITION;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            holder.setFixedSize(width, height);

        }
    };

    /**
     * Animates the video surface between its full and mini size.
     */
    public void animateVideoSize(final View view, final boolean enlarge) {
        // The mode flips before the animation runs, so later shrinkVideo() or enlargeVideo() calls
        // during the same scroll don't start a second animation in the same direction.
        isMiniMode = !isMiniMode;
        // The animator runs a value from 1 down to 0 over 500 ms. The update listener turns each
        // value into the side length of a square SurfaceView.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "mitu", 1f, 0f).setDuration(500);
        anim.start();

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();

                int newSize;
                if (enlarge) {
                    // Enlarging: a value of 1 gives 1080 - 400 = 680, 0.5 gives 880, and the final
                    // 0 gives 1080.
                    newSize = (int) (1080f - WIDTH_DIFF * cVal);
                } else {
                    // Shrinking: a value of 1 gives 600 + 400 = 1000, 0.5 gives 800, and the final
                    // 0 gives 600.
                    newSize = (int) (600f + WIDTH_DIFF * cVal);
                }
                FrameLayout.LayoutParams sufaceviewParams = (FrameLayout.LayoutParams) sv
                        .getLayoutParams();

                // Width and height get the same value, so the surface stays square in pixels at
                // every frame.
                sufaceviewParams.width = newSize;
                sufaceviewParams.height = newSize;
                sv.setLayoutParams(sufaceviewParams);

                // Only the last frame has the value 0, and it clears the busy flag that makes the
                // scroll listener skip moves.
                if (cVal == 0) {
                    isChanging = false;
                } else {
                    isChanging = true;
                }
            }
        });
    }

    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions, login success and logout, lead to a refetch with the
            // current session token.
            if (intent != null) {
                getComments(null);
            }

        }

    };

    private void share(final boolean showMoreActions) {
        // Builds the action sheet for the post's author; showMoreActions shows or hides copy,
        // report and delete together. Taps are routed by comparing the tapped view with each
        // action view of the sheet, and the sheet is dismissed after any tap. mFeedData must be
        // loaded before this runs.
        final FeedMoreActionChooseFragment fragment = new FeedMoreActionChooseFragment();
        fragment.setRecommendation(mFeedData.recommend.getUser().getId(), false);
        fragment.setShowCopy(showMoreActions);
        fragment.setShowReport(showMoreActions);
        fragment.setShowDelete(showMoreActions);
        fragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == fragment.getShareTOSenceActionView()) {
                    // The session action passes 0 and the timeline action passes 1 to
                    // shareByWeixin.
                    shareByWeixin(0);
                } else if (v == fragment.getShareToTimelineActionView()) {
                    shareByWeixin(1);
                } else if (v == fragment.getShareToWeiboActionView()) {
                    shareByWeibo();
                } else if (v == fragment.getDeleteFeedActionView()) {
                    deleteRecommand(mFeedData.recommend);
                } else if (v == fragment.getCopyFeedActionView()) {
                    ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copy puts the post description on the clipboard.
                    cmb.setText(mFeedData.recommend.getDescription());
                }
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(fragment, "shareFragment");
            ft.commitAllowingStateLoss();
        }
    }

    private void shareByWeixin(int sessionType) {
        // A share needs a first image for the thumbnail; without images, or with a null first
        // entry, nothing is shared. The title joins the user name and tagName with a middle dot,
        // and isVideo picks the video or photo word; the text is the description and the link is
        // shareUrl.
        ArrayList<RecPhoto> imgList = mFeedData.recommend.getImages();
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        RecPhoto firstPhoto = imgList.get(0);
        if (firstPhoto == null) {
            return;
        }
        String smallUrl = firstPhoto.middle;
        User user = mFeedData.recommend.getUser();
        String userName = user.getName();
        String tagName = mFeedData.recommend.tagName;
        String title = String.format("%s·%s专栏的%s - 咪兔生活",
                userName, tagName, isVideo() ? "视频" : "照片");
        String desc = mFeedData.recommend.getDescription();
        String shareURL = mFeedData.shareUrl;
        WxFriendShare.getWXFriendShare()
                .share2Session(title, shareURL, smallUrl, desc, sessionType);
    }

    private void shareByWeibo() {
        // Builds the same title, description and link as shareByWeixin, but shares the web page
        // without an image, so it also works for posts without images.
        User user = mFeedData.recommend.getUser();
        String userName = user.getName();
        String tagName = mFeedData.recommend.tagName;
        String title = String.format("%s·%s专栏的%s - 咪兔生活",
                userName, tagName, isVideo() ? "视频" : "照片");
        String desc = mFeedData.recommend.getDescription();
        String shareURL = mFeedData.shareUrl;
        WeiboShare.shareWebPage(this, title, desc, shareURL);
    }

    boolean isVideo() {
        // mediaCode 1 marks a video; any other value counts as a photo in share titles.
        return mFeedData.recommend.mediaCode == 1;
    }

    /**
     * A span that draws its text in 0xFFFD5C60 with no underline and passes taps to the given
     * listener. With a null listener, taps do nothing.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 重写父类点击事件
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.setColor(0xFFFD5C60); // 改变字体颜色
        }

        @Override
        public void onClick(View v) {// 重写父类点击事件
            if (mListener != null) {
                mListener.onClick(v);
            }
        }
    }

}
