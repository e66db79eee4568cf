/*
 * Turns a list of Recommendation records into list rows. getItemViewType sorts each record by
 * contentType and showWay, and getView inflates or reuses a row of that kind and binds it. Choice
 * rows share one holder class and setUpChoiceItemData, which calls setupReward, setupPraise,
 * setupwishList and setupShare to style and wire the action bar; showWay 0 picks white text and
 * icons, any other value grey ones. Click handlers send messages through the FusionBus, write
 * results back into the shared Recommendation objects and call notifyDataSetChanged to redraw. The
 * constructor starts a reward-level query whose list and copper total are handed to the reward
 * dialog later; until the reply arrives they stay null and zero.
 */
package com.meldaren.recommandationapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.config.ConfigManager;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.RewardLevelData;
import com.meldaren.recommandationapp.operation.ChoiceOperatorViewManager;
import com.meldaren.recommandationapp.operation.OperatorData;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.publish.PublishWithShareToWXMessage;
import com.meldaren.recommandationapp.service.redpackage.CopperRewardItemMessage;
import com.meldaren.recommandationapp.share.WeiboShare;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.AddFriendMainActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.FeedDetailActivity;
import com.meldaren.recommandationapp.ui.FeedVideoDetailActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.UserProfileDetailActivity;
import com.meldaren.recommandationapp.ui.WeiboAuthorActivity;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.popdialog.RewardChooseFragment;
import com.meldaren.recommandationapp.ui.popdialog.ShareDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.WilllistChooseFragment;
import com.meldaren.recommandationapp.ui.view.ChoiceOperatorView;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.util.FusionMessagUtil;
import com.meldaren.recommandationapp.util.ViewHolderUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter over mListRec. It keeps no view cache of its own: rows are rebuilt or rebound on
 * every getView call, and choice rows reuse the view the list passes back.
 */
public class WordMouthFeedAdapter extends BaseAdapter {
    /**
     * Type returned for any record that matches no other rule in getItemViewType, including a null
     * record.
     */
    public static final int TYPE_DEFAULT = 1;

    // 空间推荐
    public static final int SPACE_RECOMMEND = 2;

    // 个人资料
    public static final int ADD_PROFILEINFO_ITEM = 3;
    public static final int ADD_FRIEND_ITEM = 4;

    public static final int TYPE_VOTE = 5;

    public static final int TOP_INTROUCTION = 6;

    public static final int BIND_WEIBO_ITEM = 7;
    
    public static final int OPERATOR_ITEM = 8;
    
    public static final int BIG_CHOICE_ITEM = 9;
    public static final int SMALL_CHOICE_ITEM = 10;

    /**
     * Returned by getViewTypeCount. The list widget needs every value from getItemViewType to be
     * below this count, and every constant here lies between 1 and 10.
     */
    private static final int TYPE_COUNT = 101;

    /**
     * Position label sent as the "position" field of every analytics event in this adapter, and
     * used as the event group in recordCountEvent. It stays null unless the owner assigns it.
     */
    public String str;
    /**
     * Copied onto each operator row's manager when that row is built.
     */
    public String tabName;
    private BaseActivity mContext;

    private boolean mIsShowComment = true;
    private boolean mEnableComment = true;
    /**
     * Replaced in the constructor by the caller's own list reference, so the adapter and its owner
     * share one list. Removals made here are visible to the owner, and the owner's edits show
     * after notifyDataSetChanged.
     */
    private ArrayList<Recommendation> mListRec = new ArrayList<Recommendation>();

    protected WxFriendShare wxFriendShare;
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Filled in by the callback of startRewardListQuery and read only when a reward dialog is
     * opened. Before the reply arrives it is null and mTotalCopper is 0.
     */
    private ArrayList<RewardLevelData> rewardLevelDatas;
    private int mTotalCopper;

    private int interestFriendCount;

    private int interestCount;

    /**
     * A value of "0" turns on tag labels in choice rows. It is also passed to the detail screen as
     * topFeedId, to the collection call and to operator rows.
     */
    private String mChannelId;

    public void setChannelId(String id) {
        this.mChannelId = id;
    }

    /**
     * Stores the activity, the shared list and the two comment flags, and fetches the share
     * helpers. It then starts the reward query right away, so reward data can be loaded before the
     * user first taps a reward button.
     */
    public WordMouthFeedAdapter(BaseActivity paramBaseActivity, ArrayList<Recommendation> paramArrayList,
            AbsListView paramListView, boolean isShowComment, boolean enableComment) {
        this.mContext = paramBaseActivity;
        this.mListRec = paramArrayList;
        this.mIsShowComment = isShowComment;
        this.mEnableComment = enableComment;
        wxFriendShare = WxFriendShare.getWXFriendShare();
        mWeiboShareAPI = WeiboShare.getWeiboShareApi();
        startRewardListQuery();
    }

    

    @Override
    public int getItemViewType(int position) {
        // Only choice content (contentType 1) and operator content (contentType 8) get their own
        // types. For example, contentType 1 with showWay 0 gives BIG_CHOICE_ITEM (9), showWay 1
        // gives SMALL_CHOICE_ITEM (10), contentType 8 gives OPERATOR_ITEM (8), and contentType 1
        // with showWay 2 falls through to TYPE_DEFAULT (1).
        Recommendation rec = getItem(position);
        int viewType;
        if(null != rec && rec.contentType == 1 && rec.showWay == 0){
            viewType = BIG_CHOICE_ITEM;
        }else if(null != rec && rec.contentType == 1 && rec.showWay == 1){
            viewType = SMALL_CHOICE_ITEM;
        }else if(null != rec && rec.contentType == 8){
            viewType = OPERATOR_ITEM;
        }else{
            viewType = TYPE_DEFAULT;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return this.mListRec.size();
    }

    @Override
    public Recommendation getItem(int position) {
        return this.mListRec.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's own id, so the list widget identifies rows by recommendation rather
        // than by position.
        return this.mListRec.get(position).getId();
    }

    public int getInterestFriendCount() {
        return interestFriendCount;
    }

    public void setInterestFriendCount(int interestFriendCount) {
        this.interestFriendCount = interestFriendCount;
    }

    public int getInterestCount() {
        return interestCount;
    }

    public void setInterestCount(int interestCount) {
        this.interestCount = interestCount;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The type is computed once and decides both which layout is used and whether a recycled
        // view can be cast to ChoiceItemViewHolder.
        final int itemViewType = getItemViewType(position);
        final Recommendation r = getItem(position);
        if (itemViewType == SMALL_CHOICE_ITEM) {
            ChoiceItemViewHolder holder = null;
            // A fresh inflate builds a holder, and the holder's constructor tags the view with
            // itself. A recycled view comes from the same type, because big and small choices have
            // separate types, so its tag is already a ChoiceItemViewHolder with the small layout's
            // views.
            if (view == null) {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.wordmouth_item_smallchoice, null);
                holder = new ChoiceItemViewHolder(mContext, view);
            } else {
                holder = (ChoiceItemViewHolder) view.getTag();
            }

            // Binding runs on every call, new or recycled, so each field and listener is set again
            // for the current record.
            setUpChoiceItemData(r, holder);

        } else if (itemViewType == BIG_CHOICE_ITEM) {
            ChoiceItemViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.wordmouth_item_bigchoice, null);
                // Same holder class as the small row, so both choice layouts must contain every
                // view id the holder looks up.
                holder = new ChoiceItemViewHolder(mContext, view);
            } else {
                holder = (ChoiceItemViewHolder) view.getTag();
            }

            setUpChoiceItemData(r, holder);

        } else if (itemViewType == ADD_PROFILEINFO_ITEM) {
            /**
             * 首页—我关注的，完善个人资料
             */

            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.interest_feed_add_profile_info_item, null);

            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_posters);
            iv_pic.setImageResource(R.drawable.user_profile_icon);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the profile-prompt preference before opening the profile screen, so
                    // the owner can leave this prompt row out next time.
                    AppPrefs.getInstance(JianjianApplication.getInstance()).set("show_profile_info",
                            false);

                    MiStatInterface.recordCountEvent("首页", "点击个人资料");

                    Intent intent = new Intent(mContext, UserProfileDetailActivity.class);
                    intent.putExtra("FROM", "首页");
                    mContext.startActivity(intent);

                }
            });

            TextView tv_update_count_num = (TextView) view.findViewById(R.id.update_count_num);

        } else if (itemViewType == ADD_FRIEND_ITEM) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.interest_feed_add_profile_info_item, null);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_posters);
            iv_pic.setImageResource(R.drawable.user_addfriend_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDiscription = (TextView) view.findViewById(R.id.tv_description);
            TextView tvinfo = (TextView) view.findViewById(R.id.update_count_num);

            tvName.setText("添加好友");
            tvDiscription.setText("朋友太少怎么能high");
            tvinfo.setText("添加");

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clears the friend-prompt preference, then signals observers under key 2
                    // before opening the add-friend screen.
                    AppPrefs.getInstance(JianjianApplication.getInstance()).set(
                            "need_show_home_friend", false);

                    MiStatInterface.recordCountEvent("首页", "点击添加好友");

                    Intent intent = new Intent(mContext, AddFriendMainActivity.class);
                    intent.putExtra("FROM", "首页");
                    JianjianObserableCenter.getInstance().setChanged(2);
                    JianjianObserableCenter.getInstance().notifyObservers(2, null);
                    mContext.startActivity(intent);

                }
            });

        } else if (itemViewType == BIND_WEIBO_ITEM) {
            /**
             * 首页—绑定微博
             */

            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.interest_feed_add_profile_info_item, null);
            ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_posters);
            iv_pic.setImageResource(R.drawable.user_weibo_icon);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDiscription = (TextView) view.findViewById(R.id.tv_description);
            TextView tvinfo = (TextView) view.findViewById(R.id.update_count_num);

            tvName.setText("绑定微博");
            tvDiscription.setText("找到更多的朋友");
            tvinfo.setText("绑定");

            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WeiboAuthorActivity.class);
                    // The weibo authorisation screen is opened with type 1 as its only extra.
                    intent.putExtra("type", 1);
                    mContext.startActivity(intent);

                }
            });

        } else if (itemViewType == SPACE_RECOMMEND) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.interest_feed_add_profile_info_item, null);
            TextView tvEntityName = ViewHolderUtils.get(view, R.id.tv_name);
            TextView tvDescription = ViewHolderUtils.get(view, R.id.tv_description);
            TextView tv_update_count_num = (TextView) view.findViewById(R.id.update_count_num);
            tv_update_count_num.setText("进入");

            // The title is the entity name with a suffix. The description is a string resource
            // formatted with interestFriendCount and interestCount, which the owner sets through
            // the setters above.
            tvEntityName.setText(getItem(position).entity.getName() + "空间");
            tvDescription.setText(mContext.getString(R.string.str_feed_friend, interestFriendCount,
                    interestCount));

        } else if (itemViewType == TOP_INTROUCTION) {

            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.interest_feed_add_profile_info_item, null);

            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDiscription = (TextView) view.findViewById(R.id.tv_description);
            TextView tvinfo = (TextView) view.findViewById(R.id.update_count_num);

            tvName.setText("口碑榜上榜规则介绍");
            tvDiscription.setText("爱生活，爱分享，爱上榜");
            tvinfo.setText("查看");
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, FeedDetailActivity.class);
                    // Uses the configured guide feed id, or a fixed fallback id when the
                    // configuration returns 0.
                    intent.putExtra("contentId", ConfigManager.data.getKbbGuideFeedID() == 0 ? 12088L
                            : ConfigManager.data.getKbbGuideFeedID());
                    intent.putExtra("FROM", "首页");

                    mContext.startActivity(intent);
                    // Records that the guide was shown, then removes this row from the shared list
                    // at the position captured when the row was bound, and redraws.
                    AppPrefs.getInstance(JianjianApplication.getInstance()).set("show_top_guide",
                            true);

                    mListRec.remove(position);
                    notifyDataSetChanged();
                }
            });

        } else if(itemViewType == OPERATOR_ITEM){
            
            // Operator rows are built fresh by a new manager on every call and never reuse the
            // passed view. The record is cast to OperatorData, so any item with contentType 8 must
            // be an OperatorData instance or a ClassCastException is thrown.
            ChoiceOperatorViewManager manager =  new ChoiceOperatorViewManager(mContext, (OperatorData) getItem(position));
            view = manager.getView();
            ((ChoiceOperatorView)view).getWhiteDevideLine().setVisibility(View.VISIBLE);
            ((ChoiceOperatorView)view).getDevideLine().setVisibility(View.GONE);
            // The manager gets the tab name, the row position, location 2 and the channel id, so
            // its own click handling can report where the row was.
            manager.tabName = this.tabName;
            manager.postion = position;
            manager.location = 2;
            manager.setChannelId(mChannelId);
            view.requestLayout();
        } else if (view == null) {
            view = new View(mContext);
        }
        return view;

    }

    /**
     * Sends a like or unlike for the record along with its current praise count. Only on success
     * is the local copy changed and the list redrawn. On failure nothing changes, so the row keeps
     * showing its old state.
     */
    private void handleRec(final Recommendation rec, final boolean like) {
        FusionMessagUtil.sendLikeRecMessage(mContext,
                rec.getContentId(),
                rec.getPraiseCount(), like, null,
                new FusionMessagUtil.FusionCallback() {

                    @Override
                    public void onSuccessful() {
                        if (!like) {
                            // An unlike decrements the count and removes the first praise entry
                            // whose id equals the current user's id. The loop checks for a null
                            // praise list on each pass and stops after one removal.
                            rec.setPraiseCount(rec.getPraiseCount() - 1);
                            rec.praised = false;
                            for (int i = 0; rec.getPraises() != null && i < rec.getPraises().size(); i++) {
                                if (rec.getPraises().get(i).getId() == UserAccountInfo
                                        .getInstance().getId()) {
                                    rec.getPraises().remove(i);
                                    break;
                                }
                            }
                        } else {
                            // A like increments the count and appends the current user's account
                            // object to the praise list, so a count of 4 becomes 5 with the user
                            // listed last.
                            rec.setPraiseCount(rec.getPraiseCount() + 1);
                            rec.getPraises().add(UserAccountInfo.getInstance());
                            rec.praised = true;
                        }
                        notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure() {

                    }

                });
    }

    /**
     * Styles the praise button and sets its click handler. Icon priority is: praised, then white
     * unpraised when showWay is 0, then grey. For example, praised with a count of 3 shows the
     * filled icon and "3"; unpraised with a count of 0 shows the outline icon and the literal
     * label.
     */
    private void setupPraise(final Recommendation r, final TextView praisedView) {

        if (r.showWay == 0) {
            praisedView.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
        } else {
            praisedView.setTextColor(mContext.getResources().getColorStateList(R.color.color999999));
        }
        Drawable zanDrawble;
        if (r.praised) {
            zanDrawble = mContext.getResources().getDrawable(R.drawable.wordmouth_praised);
        } else if (r.showWay == 0) {
            zanDrawble = mContext.getResources().getDrawable(R.drawable.wordmouth_unpraise_white);
        } else {
            zanDrawble = mContext.getResources().getDrawable(R.drawable.wordmouth_unpraise);
        }

        praisedView.setCompoundDrawablesWithIntrinsicBounds(zanDrawble, null, null, null);
        if (r.getPraiseCount() > 0) {
            praisedView.setText(r.getPraiseCount() + "");
        } else {
            praisedView.setText("赞");
        }

        praisedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // 诸葛统计
                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                eventObject.put("click_area", "赞");
                eventObject.put("position", str);// 位置
                ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);

                // Reports the praise tap with action code 1002, which is separate from the 1001
                // sent when the card itself is tapped. The trailing 2 is the same position value
                // this adapter passes elsewhere.
                InformationCollectionMessage.collectionInfo(mContext, 1002, r.getEntityId(),
                        r.getContentId(), r.getCategoryId(),2,r.tagId);

                // If the record is already praised, a two-button confirmation is shown first and
                // only the confirming button calls handleRec with false. If it is not praised, the
                // like is sent at once.
                if (r.praised) {
                    // 已赞过时先确认是否取消
                    TripBaseFragment.DialogClickListener positionListener = new TripBaseFragment.DialogClickListener() {
                        @Override
                        public void onDialogClickListener() {
                            handleRec(r, false);
                        }
                    };

                    TripBaseFragment.DialogClickListener negativeListener = new TripBaseFragment.DialogClickListener() {
                        @Override
                        public void onDialogClickListener() {
                            mContext.dismissDialog();
                        }
                    };
                    // The negative listener is passed before the positive one. The cancel text is
                    // paired with dismissDialog, and the delete text is paired with the unlike.
                    mContext.showTwoButtonDialog(mContext.getString(R.string.delete_praise),
                            mContext.getString(R.string.whether_delete_praise),
                            mContext.getString(R.string.cancel_back),
                            mContext.getString(R.string.delete_praise), false, negativeListener,
                            positionListener);
                } else {
                    handleRec(r, true);
                }

            }

        });

    }

    /**
     * Styles the reward button the same way as praise. A rewarded record gets the rewarded icon
     * whatever its showWay. A rewardCount of 0 shows the literal label; otherwise it shows the
     * number, so 7 shows "7".
     */
    private void setupReward(final Recommendation r, final TextView zanView) {

        if (r.showWay == 0) {
            zanView.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
        } else {
            zanView.setTextColor(mContext.getResources().getColorStateList(R.color.color999999));
        }
        if (r.rewarded) {
            zanView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                    R.drawable.home_choice_rewarded_icon), null, null, null);
        } else if (r.showWay == 0) {
            zanView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                    R.drawable.home_choice_unreward_icon_white), null, null, null);
        } else {
            zanView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(
                    R.drawable.home_choice_unreward_icon_gray), null, null, null);
        }

        if (r.rewardCount == 0) {
            zanView.setText("打赏");
        } else {
            zanView.setText(r.rewardCount + "");
        }

        zanView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {

                // A reward is refused with a toast when the record's author id equals the
                // signed-in user's id.
                if (r.getUserId() == UserAccountInfo.getInstance().getId()) {
                    Toast.makeText(mContext, "不能给自己打赏", Toast.LENGTH_SHORT).show();
                } else {
                    // 诸葛统计
                    HashMap<String, Object> eventObject = new HashMap<String, Object>();
                    eventObject.put("click_area", "赞");
                    eventObject.put("position", str);// 位置
                    ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);
                    Bundle mBundle = new Bundle();
                    // Packs the reward levels and the copper total captured by
                    // startRewardListQuery. If that reply has not arrived, a null list and 0 are
                    // passed. The whole record goes in too, so the dialog works on the same
                    // object.
                    mBundle.putSerializable("intent_data", rewardLevelDatas);
                    mBundle.putSerializable("recommendation", r);
                    mBundle.putInt("position", 2);
                    mBundle.putInt("coin", mTotalCopper);

                    RewardChooseFragment dialog = new RewardChooseFragment();
                    dialog.setArguments(mBundle);
                    FragmentManager fm = mContext.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The dialog is added through a transaction with an empty tag.
                    // commitAllowingStateLoss lets the commit go ahead even after the activity has
                    // saved its state.
                    ft.add(dialog, "");
                    ft.commitAllowingStateLoss();

                }

            }

        });

    }

    /**
     * Binds one choice row. It sets title and body colours by showWay, picks the title, image, tag
     * and body text, shows the action bar only for records with a recommendation id, and sets the
     * card's click handler.
     */
    private void setUpChoiceItemData(final Recommendation r, ChoiceItemViewHolder holder){
        if (r.showWay == 0) {
            ColorStateList color = mContext.getResources().getColorStateList(R.color.BG_WHITE);
            holder.tvEntityTitle.setTextColor(color);
            holder.collapsibleTv.setTextColor(color);
        } else {
            holder.tvEntityTitle.setTextColor(mContext.getResources().getColorStateList(
                    R.color.color333333));
            holder.collapsibleTv.setTextColor(mContext.getResources().getColorStateList(
                    R.color.category_name_color));
        }

        // Uses the main title when it is non-empty and falls back to the entity name.
        if (!TextUtils.isEmpty(r.mainTitle)) {
            holder.tvEntityTitle.setText(r.mainTitle);
        } else {
            holder.tvEntityTitle.setText(r.entity.getName());
        }
        setUpBigImageforWordMouth(r, holder.ivPostImage);
        // 渠道ID为0时才显示标签
        if (StringUtils.isStringEqual(mChannelId, "0")) {
            if (TextUtils.isEmpty(r.tagName)) {
                holder.tvTagName.setVisibility(View.GONE);
            } else {
                holder.tvTagName.setVisibility(View.VISIBLE);
                holder.tvTagName.setText(r.tagName);
            }

        } else {
            holder.tvTagName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(r.subTitle)) {
            // Newlines in the subtitle, or in the description when there is no subtitle, are
            // turned into spaces so the body reads as one line of text.
            holder.collapsibleTv.setText(r.subTitle.replace("\n", " "));
        } else {
            holder.collapsibleTv.setText(r.getDescription().replace("\n", " "));
        }

        // 有推荐ID时显示操作栏
        if (r.getId() != 0) {
            holder.actionLayout.setVisibility(View.VISIBLE);
            setupReward(r, holder.tvReward);
            setupPraise(r, holder.tvpraise);
            setupwishList(r, holder.tvWishlist);
            setupShare(r, holder.tvShare);
        } else {
            holder.actionLayout.setVisibility(View.GONE);
        }

        // The card click is set on every bind, so a recycled view always opens the record it now
        // shows.
        holder.mItemview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The video screen is used only when mediaCode is 1 and a video URL is present. A
                // video record with an empty URL opens the normal detail screen.
                if (r.mediaCode == 1 && !StringUtils.isEmpty(r.videoUrl)) {
                    intent = new Intent(mContext, FeedVideoDetailActivity.class);
                } else {
                    intent = new Intent(mContext, FeedDetailActivity.class);
                }
                intent.putExtra("contentId", r.getContentId());
                intent.putExtra("topFeedId", mChannelId);
                // Position is passed as the string "2" here, while the reward dialog gets the int
                // 2.
                intent.putExtra("position", "2");
                mContext.startActivity(intent);
                InformationCollectionMessage.collectionInfo(mContext, 1001, r.getEntityId(),
                        r.getContentId(), r.getCategoryId(),2,r.tagId, mChannelId);

                // 诸葛统计
                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                eventObject.put("click_area", "实体卡片");
                eventObject.put("position", str);// 位置
                ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);

                MiStatInterface.recordCountEvent(str, "点击feed实体");
            }

        });
    }

    /**
     * Styles the wish-list button with the same colour and icon priority as praise, keyed on
     * favorite. A favoriteCount of 0 shows the literal label; otherwise it shows the count.
     */
    private void setupwishList(final Recommendation r, final TextView wishView) {
        if (r.showWay == 0) {
            wishView.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
        } else {
            wishView.setTextColor(mContext.getResources().getColorStateList(R.color.color999999));
        }

        Drawable wishlistdraw;
        if (r.favorite) {
            wishlistdraw = mContext.getResources().getDrawable(R.drawable.wordmouth_wishlist_added);
        } else if (r.showWay == 0) {
            wishlistdraw = mContext.getResources().getDrawable(R.drawable.wordmouth_wishlist_white);
        } else {
            wishlistdraw = mContext.getResources().getDrawable(R.drawable.wordmouth_wishlist);
        }
        wishView.setCompoundDrawablesWithIntrinsicBounds(wishlistdraw, null, null, null);
        if (r.favoriteCount == 0) {
            wishView.setText("心愿单");
        } else {
            wishView.setText(r.favoriteCount + "");
        }

        wishView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {

                // 诸葛统计
                HashMap<String, Object> eventObject = new HashMap<String, Object>();
                eventObject.put("click_area", "加心愿单");
                eventObject.put("position", str);// 位置
                ZhugeSDK.getInstance().track(mContext, "单条Feed", eventObject);

                // An item already in the list opens the delete dialog. Otherwise it is added, and
                // the callback only defers to its superclass, so this adapter does not change
                // favorite or favoriteCount itself.
                if (r.favorite) {
                    WilllistChooseFragment.showDeleteDialog(mContext, r, r.entity);
                } else {

                    WilllistChooseFragment.addFavorite(mContext, r.entity, r.getContentId(),
                            new FusionCallBack() {
                                @Override
                                public void onFailed(FusionMessage msg) {
                                    super.onFailed(msg);
                                }

                                @Override
                                public void onFinish(FusionMessage msg) {
                                    super.onFinish(msg);
                                }
                            });

                }

            }

        });

    }

    /**
     * Holds the views of one choice row. The constructor stores the holder as the row's tag, which
     * is how getView gets it back from a recycled view.
     */
    class ChoiceItemViewHolder {
        public SimpleDraweeView ivPostImage;
        public TextView tvEntityTitle;
        public TextView collapsibleTv;
        public TextView tvReward;
        public TextView tvpraise;
        public TextView tvWishlist;
        public TextView tvShare;
        public TextView tvTagName;
        public View actionLayout;
        public View mItemview;

        public ChoiceItemViewHolder(Context paramContext, View itemView) {
            itemView.setTag(this);
            this.mItemview = itemView;
            this.ivPostImage = ((SimpleDraweeView) itemView.findViewById(R.id.item_poster));
            this.tvEntityTitle = ((TextView) itemView.findViewById(R.id.item_title));
            this.collapsibleTv = ((TextView) itemView.findViewById(R.id.new_tv_content));
            // The reward button is bound to the share_tv id, while the share button is
            // share_button.
            this.tvReward = (TextView) itemView.findViewById(R.id.share_tv);
            this.tvpraise = (TextView) itemView.findViewById(R.id.praise_tv);
            this.tvWishlist = (TextView) itemView.findViewById(R.id.wishlist_tv);
            this.tvShare = (TextView) itemView.findViewById(R.id.share_button);
            this.tvTagName = (TextView) itemView.findViewById(R.id.tag_name);
            this.actionLayout = itemView.findViewById(R.id.action_layout);

        }
    }

    /**
     * Asks the server for a share image of the given recommendation, sending the session id from
     * preferences. The response is cast to a byte array and passed to the friend-chat share when
     * isToFriend is true, or to the timeline share when it is false.
     */
    private void getShareToWxBitmap(final long recommendId, final boolean isToFriend) {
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
                if (isToFriend) {
                    wxFriendShare.newShare2Session(ba);
                } else {
                    wxFriendShare.newShare2Timeline(ba);
                }

            }
        });
        // The request runs through the bus, and the share starts only inside onFinish, once the
        // image bytes have arrived.
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Sends the same image request as the chat share but passes the bytes, with the shared weibo
     * API and the caller's callback, to the weibo picture share.
     */
    private void getShareToWeiBoBitmap(final long recommendId,final  WeiboShare.WeiboShareCallBack paramCallBack) {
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

                byte[] ba = (byte[]) msg.getResponseData();
                WeiboShare.ShareWeiboPicture(mContext, mWeiboShareAPI, ba, paramCallBack);
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * The record's large image URL is parsed into a Uri and loaded by the drawee view.
     */
    private void setUpBigImageforWordMouth(final Recommendation r,
            final SimpleDraweeView bigImageView) {
        bigImageView.setImageURI(Uri.parse(r.largeEntityImage));
    }

    /**
     * Fetches the reward levels and the user's copper total, using the session from the account
     * singleton rather than the preferences used by the share requests. On finish it stores both
     * values; on failure they keep whatever they held before.
     */
    private void startRewardListQuery() {
        CopperRewardItemMessage msg = new CopperRewardItemMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(new FusionCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response is cast unchecked to a list of reward levels, and the total is read
                // from the message object itself.
                rewardLevelDatas = (ArrayList<RewardLevelData>) msg.getResponseData();
                mTotalCopper = ((CopperRewardItemMessage) msg).getmTotalCopper();
            }

            @Override
            public void onFailed(FusionMessage msgs) {
                super.onFailed(msgs);

            }
        });

        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Puts the share icon on the right side of the text, white for showWay 0 and normal otherwise.
     * The friend and moments choices request the share image with true and false.
     */
    private void setupShare(final Recommendation r, final TextView shareIcon) {

        if (r.showWay == 0) {
            shareIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources()
                    .getDrawable(R.drawable.wordmouth_share_icon_white), null);

        } else {
            shareIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources()
                    .getDrawable(R.drawable.wordmouth_share_icon), null);
        }

        // One callback is built per bind and captures this record, so every dialog opened from
        // this row shares it with the record's content id.
        final ShareDialogFragment.ShareCallBack callBack = new ShareDialogFragment.ShareCallBack() {

            @Override
            public void shareToFriend() {
                getShareToWxBitmap(r.getContentId(), true);
            }

            @Override
            public void shareToMoments() {
                getShareToWxBitmap(r.getContentId(), false);
            }

            @Override
            public void dialogDismiss() {

            }
        };

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                ShareDialogFragment dialog = new ShareDialogFragment();
                FragmentManager fm = mContext.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(dialog, "");
                // The callback is set before the transaction is committed, so it is in place when
                // the dialog is shown.
                dialog.setmCallBack(callBack);
                ft.commitAllowingStateLoss();

            }
        });
    }
}
