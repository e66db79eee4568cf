/*
 * Shows one item's detail screen: a list header with poster, name, category, counts, descriptions,
 * photo strip and third-party links sits above a pull-to-refresh list of recommendations. Startup
 * builds the header, attaches it to the list, and then takes the item detail from the fragment
 * arguments, the on-disk cache or a network request. Reviews load as a chain: a friend-review
 * request fills the shared mListRec, and a second request for the other reviews appends to it and
 * calls fillData, which binds the header and refreshes the list adapter. Login and logout
 * broadcasts, and observer notifications for the same item, rerun that chain; both registrations
 * are removed in onDestroy.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;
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
import com.meldaren.recommandationapp.data.EntityThirdPartyInfo;
import com.meldaren.recommandationapp.data.FeedDetailData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Comment;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.entity.EntityFriendShareMessage;
import com.meldaren.recommandationapp.service.feed.FeedDetailMessage;
import com.meldaren.recommandationapp.ui.AtFriendListActivity;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.EntityDetailActivity;
import com.meldaren.recommandationapp.ui.adapter.EntityDetailFeedAdapter;
import com.meldaren.recommandationapp.ui.adapter.FeedListAdapter;
import com.meldaren.recommandationapp.ui.popdialog.EntityMoreInfoPopFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.view.CatagoryTextView;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.ui.widget.viewpager.CommentInputDialog;
import com.meldaren.recommandationapp.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Every request callback edits mListRec in place before fillData notifies the adapter, so the list
 * adapter and the network callbacks share one collection. All callbacks and click handlers run
 * through mContext, which must stay the hosting BaseActivity.
 */
public class CommenEntitydetailFragment extends BaseFragment {
    
    private View mFragmentView;
    private BaseActivity mContext;
    private PullToRefreshListView ptrLv;
    private EntityDetailFeedAdapter mAdapter;
    /**
     * The list that EntityDetailFeedAdapter displays. A pull-down response clears it, and each
     * response then appends at most five items.
     */
    private ArrayList<Recommendation> mListRec = new ArrayList<>();
    /**
     * Read from the "tag_id" argument in onCreate and passed on as "tag_id" when a tag tap opens
     * another detail screen.
     */
    private long mTagId;
    /**
     * Read from the "entity" argument in getData. It is sent as entityId with every request and
     * compared with the id carried by observer notifications.
     */
    private long mEntityId;

    /**
     * Stays null until the arguments, the cache or getEntityInfo supply it, so every click handler
     * that reads it checks for null first.
     */
    private FeedDetailData entityDetailData;
    private View entityHeadView;
    private SimpleDraweeView posterView;
    private TextView entityNameView;
    private CatagoryTextView entityCataView;
    private TextView entityConcernNum;
    private TextView entityDiscriptionView;
    private LinearLayout iconLayout;
    private LinearLayout moreInfoLayout;
    private View getMoreInfo;
    private View photoLayout;
    private RecyclerView photoListView;
    private TextView morePhoto;
    private ImageView headRightFavoriteView;
    private ImageView headRightShareView;
    //用于发布评论。
    private View publishDiscuss;
    /**
     * Created anew on each comment tap. onActivityResult adds picked friends to the latest one.
     */
    private CommentInputDialog dialog = null;
    private View discriptionLayout;
    private TextView discriptionTv;
    /**
     * Set after the first successful getEntityInfo, so the information-collection call runs once
     * per fragment instance.
     */
    private boolean isUpdate = false;

    private View spaceEntraLayout;//空间入口
    private SimpleDraweeView spaceHeadView;
    private TextView spaceNameView;
    private TextView spaceDiscriptionView;

    /**
     * Kept in a field so onDestroy can remove the same instance from the observable centre.
     */
    private JianjianObserver observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to be a BaseActivity; any other host throws a
        // ClassCastException here.
        mContext = (BaseActivity) getActivity();
        if (getArguments() != null) {
            mTagId = getArguments().getLong("tag_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView =  View.inflate(mContext, R.layout.activity_entity_detail, null);
        // The receiver is registered on the activity, not the fragment, and must be unregistered
        // in onDestroy or the activity keeps a reference to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralenex.login.success");
        filter.addAction("com.bralenex.logout");
        mContext.registerReceiver(newMessageReceiver, filter);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header must exist before initView adds it to the list. The loading indicator is
        // shown before any data arrives because fillData is what dismisses it.
        initListHeadView();
        JianjianLoading.showLoading(mContext);
        initView();

        getData();
        observer = new JianjianObserver() {
            @Override
            public void update(Observable observable, Object data) {
                // A null payload leaves entityID at 0, so such a notification matches only when
                // mEntityId is also 0.
                long entityID = 0;
                if (data != null) {
                    entityID = ((Intent) data).getLongExtra(
                            "recommend_entity", 0);
                }

                // Only type 5 notifications for this fragment's item trigger a reload. For
                // example, an Intent carrying "recommend_entity" = 42 reloads only the screen
                // showing item 42.
                if (((JianjianObservable) observable).getObservableType() == 5
                        && entityID == mEntityId) {
                    getEntityDiscuss(true);
                }
            }
        };
        // The observer is registered for type 5 here and removed again in onDestroy.
        JianjianObserableCenter.getInstance().addObserver(observer, 5);
    }

    private void initListHeadView(){
        entityHeadView = View.inflate(mContext, R.layout.entity_detail_header_layout, null);
        posterView = (SimpleDraweeView)entityHeadView.findViewById(R.id.search_reslut_item_poster);
        entityNameView = (TextView)entityHeadView.findViewById(R.id.result_name);
        entityCataView = (CatagoryTextView)entityHeadView.findViewById(R.id.result_category);
        entityConcernNum = (TextView)entityHeadView.findViewById(R.id.result_evalutaion);
        entityDiscriptionView = (TextView)entityHeadView.findViewById(R.id.result_discription);
        moreInfoLayout = (LinearLayout)entityHeadView.findViewById(R.id.more_info_entra);
        iconLayout = (LinearLayout) entityHeadView.findViewById(R.id.more_info_entra_layout);
        getMoreInfo = entityHeadView.findViewById(R.id.get_more_info);
        spaceEntraLayout = entityHeadView.findViewById(R.id.relative_space);
        spaceHeadView = (SimpleDraweeView) entityHeadView.findViewById(R.id.entity_space_poster);
        spaceNameView = (TextView) entityHeadView.findViewById(R.id.entity_space_name);
        spaceDiscriptionView = (TextView) entityHeadView.findViewById(R.id.entity_space_discription);
        discriptionLayout = entityHeadView.findViewById(R.id.entity_discription);
        discriptionTv = (TextView)entityHeadView.findViewById(R.id.entity_discription_tv);
        photoLayout = entityHeadView.findViewById(R.id.entity_photo_layout);
        photoListView = (RecyclerView)entityHeadView.findViewById(R.id.entity_photo_listview);
        morePhoto = (TextView)entityHeadView.findViewById(R.id.entity_more_photo);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        // A horizontal layout makes the header's photo strip scroll sideways instead of stacking
        // photos vertically.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoListView.setLayoutManager(mLayoutManager);

        publishDiscuss = entityHeadView.findViewById(R.id.publish_disscuss);
    }

    private void initView(){

        // The publish button does nothing until the item detail has loaded. Logged-out users are
        // sent to login; otherwise the photo chooser opens with the item and a limit of 9 photos,
        // and an analytics event is recorded.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (entityDetailData != null) {
                    if (!UserAccountInfo.isLogin()) {
                        Utils.startLoginActivity(mContext);
                    } else {
                        Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
                        intent.putExtra("FROM", "实体详情");
                        intent.putExtra("extra.max_count", 9);
                        intent.putExtra("RECOM_ENTITY", entityDetailData.entity);
                        startActivity(intent);


                        HashMap<String, Object> eventObject = new HashMap<String, Object>();
                        eventObject.put("position", "实体");
                        eventObject.put("type", "发布按钮");
                        ZhugeSDK.getInstance().track(mContext, "发布", eventObject);
                    }
                }
            }
        };

        publishDiscuss.setOnClickListener(clickListener);
        ptrLv = (PullToRefreshListView)mFragmentView.findViewById(R.id.lv_item_news);
        // The header is added here, before fillData sets the adapter, because older ListView
        // versions reject addHeaderView after setAdapter.
        ptrLv.getRefreshableView().addHeaderView(entityHeadView);
        ptrLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getEntityDiscuss(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getEntityDiscuss(false);
            }
        });
        // Only pull-down refresh is enabled; pull-up and scroll loading are turned off, so
        // onPullUpToRefresh has no gesture that reaches it from this setup.
        ptrLv.setPullRefreshEnabled(true);
        ptrLv.setPullLoadEnabled(false);
        ptrLv.setScrollLoadEnabled(false);
        ptrLv.getRefreshableView().setDivider(null);
    }

    /**
     * Binds entityDetailData into the header views when it is present, then creates the list
     * adapter on the first call and refreshes it on later calls. It runs after every successful
     * non-friend and friend review request, so each header update must tolerate being repeated.
     */
    private void fillData(){
        if (entityDetailData != null){

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)posterView.getLayoutParams();

            StringBuilder strBuilder = new StringBuilder ();
            // The two branches differ only in poster height: imageType 0 gives a 93x133 dp tall
            // poster and any other value a 93x93 dp square. Descriptions are joined with a newline
            // between items and none after the last, so ["a","b","c"] becomes "a\nb\nc".
            if(entityDetailData.entity.imageType == 0){
                 lp.width = Utils.dip2px(93);
                lp.height = Utils.dip2px(133);
                for(int i= 0;i<entityDetailData.entity.descriptions.size();i++){
                    strBuilder.append(entityDetailData.entity.descriptions.get(i));
                    if(i != entityDetailData.entity.descriptions.size() - 1 ){
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            }else{
                 lp.width = Utils.dip2px(93);
                lp.height = Utils.dip2px(93);
                for(int i= 0;i<entityDetailData.entity.descriptions.size();i++){
                    strBuilder.append(entityDetailData.entity.descriptions.get(i));
                    if(i != entityDetailData.entity.descriptions.size() - 1 ){
                        strBuilder.append("\n");
                    }
                }
                entityDiscriptionView.setEllipsize(TextUtils.TruncateAt.END);
                entityDiscriptionView.setText(strBuilder.toString());
            }
            posterView.setLayoutParams(lp);
            posterView.setImageURI(Uri.parse(entityDetailData.entity.coverImage.middle));
            // Tapping the poster opens the photo viewer on a one-item list. The photo's middle
            // field is set to the origin URL, so the viewer shows the full-size cover.
            posterView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    if(entityDetailData != null){
                        ArrayList<RecPhoto> firstList = new ArrayList<>();
                        RecPhoto photo = new RecPhoto();
                        photo.isNet = true;
                        photo.small = entityDetailData.entity.coverImage.small;
                        photo.middle = entityDetailData.entity.coverImage.origin;
                        photo.origin = entityDetailData.entity.coverImage.origin;
                        firstList.add(photo);
                        Intent intent = new Intent(mContext, PhotoReviewActivity.class);
                        intent.putExtra("paths", firstList);
                        intent.putExtra("model", 4);
                        intent.putExtra("from_net", true);
                        intent.putExtra("default_selection", 0);
                        startActivity(intent);
                    }
                }
            });

            entityNameView.setText(entityDetailData.entity.getName());
            // The string resource is formatted with two numbers in this order: the friend
            // recommendation count, then the total recommendation count.
            entityConcernNum.setText(mContext.getResources().getString(R.string.str_entity_evalute,
                    entityDetailData.friendRecommendCount, entityDetailData.recommendCount));

            entityCataView.setCatagory(entityDetailData.entity.getCategoryId());
            entityCataView.setText(entityDetailData.entity.getCategoryName());

            // The space entry block in the header is hidden unconditionally on every fill.
            spaceEntraLayout.setVisibility(View.GONE);

            // The photo strip shows only for a non-empty image list. A new adapter is built on
            // every fill, so later fills replace the earlier strip rather than adding to it.
            if(entityDetailData.imageList != null && entityDetailData.imageList.size() != 0){
                photoLayout.setVisibility(View.VISIBLE);
                EntityPhotoListAdapter adapter = new EntityPhotoListAdapter(mContext, entityDetailData.imageList);

                photoListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The more-photos link appears only when the server flags extra images. Tapping it
                // opens the photo chooser in mode 4 for this item.
                if(entityDetailData.hasMoreImage){
                    morePhoto.setVisibility(View.VISIBLE);
                    morePhoto.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            if(entityDetailData != null){
                                Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
                                intent.putExtra("entity", entityDetailData.entity);
                                intent.putExtra("extra.mode", 4);
                                startActivity(intent);
                            }
                        }
                    });
                }else{
                    morePhoto.setVisibility(View.GONE);
                }
            }else{
                photoLayout.setVisibility(View.GONE);
            }
            // This call must come before the summary check below, because fillThridPartyInfo also
            // reads the summary to decide whether the icon row shows.
            fillThridPartyInfo(entityDetailData.thirdPartyInfo);
            if(TextUtils.isEmpty(entityDetailData.entity.summary)){
                discriptionLayout.setVisibility(View.GONE);
            }else{
                discriptionLayout.setVisibility(View.VISIBLE);
                discriptionTv.setText(entityDetailData.entity.summary);
            }

            // The more-info button appears only when at least one third-party entry exists. The
            // click handler checks the list again because entityDetailData can be replaced before
            // the tap.
            if (entityDetailData.thirdPartyInfo != null && entityDetailData.thirdPartyInfo.size() != 0) {
                getMoreInfo.setVisibility(View.VISIBLE);
                getMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (entityDetailData != null
                                && entityDetailData.thirdPartyInfo != null
                                && entityDetailData.thirdPartyInfo.size() != 0) {
                            // A single entry opens straight in the web view with that entry's name
                            // as title; two or more open a pop-up fragment listing the whole list.
                            if (entityDetailData.thirdPartyInfo != null && entityDetailData.thirdPartyInfo.size() == 1) {
                                Intent intent = new Intent(mContext, X5WebviewActivity.class);
                                intent.putExtra("channel", entityDetailData.thirdPartyInfo.get(0).getUrl());
                                intent.putExtra("channel_name", entityDetailData.thirdPartyInfo.get(0).getName());
                                startActivity(intent);
                            } else {
                                EntityMoreInfoPopFragment fragment = new EntityMoreInfoPopFragment();
                                Bundle bundle = new Bundle();

                                bundle.putSerializable("data", entityDetailData.thirdPartyInfo);
                                fragment.setArguments(bundle);
                                fragment.show(mContext.getSupportFragmentManager(), "");
                            }
                        }
                    }
                });
            } else {
                getMoreInfo.setVisibility(View.GONE);
            }
        }

        // The adapter is created once and bound to mListRec. Later calls only notify it, so
        // replacing mListRec with a new list would stop the list from updating.
        if (mAdapter == null) {
            mAdapter = new EntityDetailFeedAdapter(mContext
                    , mListRec, ptrLv.getRefreshableView(), true);

            ptrLv.getRefreshableView().setAdapter(mAdapter);
            mAdapter.str = "实体详情";

            // 当评论时，显示评论输入框，弹出键盘
            mAdapter.setCommentListener(commentClickListener);
        }
        mAdapter.notifyDataSetChanged();

        // Dismissal is delayed by 500 ms, and any exception from the loading helper is swallowed
        // so the fill itself completes.
        try{
            JianjianLoading.dismissLoading(500);
        }catch(Exception e){

        }
    }

    /**
     * Called only from inside fillData's null check, so entityDetailData is non-null here. Icons
     * appear only when the summary is empty and the list is non-null; an empty list still shows
     * the row, just with no icons.
     */
    private void fillThridPartyInfo(ArrayList<EntityThirdPartyInfo> thirdPartyInfo) {
        if (TextUtils.isEmpty(entityDetailData.entity.summary) && thirdPartyInfo != null) {
            iconLayout.setVisibility(View.VISIBLE);
            // The row is cleared before rebuilding because fillData can run several times per
            // screen; without this, icons would duplicate on each refresh.
            iconLayout.removeAllViews();

            for (int i = 0; i < thirdPartyInfo.size(); i++) {
                final EntityThirdPartyInfo info = thirdPartyInfo.get(i);
                View cicleView = View.inflate(mContext, R.layout.circle_item_layout, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.leftMargin = Utils.dip2px(12);
                lp.rightMargin = Utils.dip2px(12);
                cicleView.setLayoutParams(lp);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) cicleView.findViewById(R.id.item_poster);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams
                        (Utils.dip2px(30), Utils.dip2px(30));
                lp2.gravity = Gravity.CENTER_VERTICAL;
                simpleDraweeView.setLayoutParams(lp2);
                simpleDraweeView.setPadding(0,0,0,0);
                // A 15 dp corner radius on a 30 dp icon is half its size, which makes the
                // background a circle.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(Utils.dip2px(15));
                cicleView.setBackgroundDrawable(drawable);
                iconLayout.addView(cicleView);
                simpleDraweeView.setImageURI(Uri.parse(info.getIcon()));
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A Taobao entry opens the item through the trade SDK; the item id is
                        // the URL's "id" query parameter, so "detail?id=123" gives "123". Other
                        // entries, and one without an id, open in the web view titled with the
                        // entity name.
                        String id = StringUtils.isStringEqual(info.getName().trim(),"淘宝".trim())
                                ? Uri.parse(info.getUrl()).getQueryParameter("id") : null;
                        if (id != null) {
                            showItemDetailPage(id);
                        }else {
                            Intent intent = new Intent(mContext, X5WebviewActivity.class);
                            intent.putExtra("channel", info.getUrl());
                            intent.putExtra("channel_name", entityDetailData.entity.getName());
                            intent.putExtra("type", false);
                            MiStatInterface.recordCountEvent("实体详情", "点击第三方icon");
                            startActivity(intent);
                        }
                    }
                });
                TextView name = (TextView) cicleView.findViewById(R.id.item_name);
                // Only the icon is shown; each item's name label is hidden.
                name.setVisibility(View.GONE);
            }
        } else {
            iconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses where the item detail comes from: the serialized "entity_detail" argument first,
     * then the cache, then the network. A missing or zero "entity" id finishes the activity, but
     * the method still continues with id 0.
     */
    private void getData(){
        Bundle intent = getArguments();
        if(intent != null){
            mEntityId = intent.getLong("entity", 0);
            if(mEntityId == 0){
                mContext.finish();
            }
            entityDetailData = (FeedDetailData)intent.getSerializable("entity_detail");
            if(entityDetailData == null){
                // The cache key combines a fixed prefix with the id, so item 42 is looked up under
                // "cache_feed_info42".
                entityDetailData = (FeedDetailData)CacheManager.loadCache(
                        mContext, "cache_feed_info" + mEntityId, false);
            }

            // With no detail available, reviews load only after getEntityInfo succeeds. Otherwise
            // they are requested at once using the detail already in hand.
            if(entityDetailData == null){
                getEntityInfo();
            }else{
                getEntityDiscuss(true);
            }

        }
    }

    /**
     * Fetches the item detail with the session token and item id. On success it stores the result
     * and starts the review chain.
     */
    private void getEntityInfo() {
        FeedDetailMessage message = new FeedDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        message.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        message.setParam("entityId", mEntityId);
        message.setFusionCallBack(new JianjianFusionCallBack(mContext, true){
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The response is used without a null check, and the information-collection call
                // dereferences entity right after.
                entityDetailData = (FeedDetailData)msg.getResponseData();
                getEntityDiscuss(true);
                if(!isUpdate){
                    InformationCollectionMessage.collectionInfo(mContext,
                            1000, entityDetailData.entity.getId(),
                            0L, entityDetailData.entity.getCategoryId(),
                            0, 0L);
                    isUpdate = true;
                }
            }
        });
        FusionBus.getInstance(mContext).sendMessage(message);
    }

    //获取实体下的评论
    private void getEntityDiscuss(boolean isPullDown) {

        // The true flag makes this the same kind of friend-review request that the two-argument
        // overload sends when isFriend is true.
        EntityFriendShareMessage entityMessage = new EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, true);
        entityMessage.setContext(mContext);
        entityMessage.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        entityMessage.setParam("entityId", mEntityId);

        // Only a non-pull-down load sends the stored paging stamp; a pull-down load omits it and
        // so asks for the first page.
        if(!isPullDown){
            String stamp = AppPrefs.getInstance(mContext).getEntityStamp();
            entityMessage.setParam("stamp", stamp);
        }
        entityMessage.setFusionCallBack(new FusionCallBack(){

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                ArrayList<Recommendation> data = (ArrayList<Recommendation>)msg.getResponseData();

                //下拉刷新时，刷新前将数据集清空
                if(isPullDown){
                    mListRec.clear();
                }

                // An empty result on a page load shows a "no more" toast. On pull-down the first
                // item gets the heading, and a null list adds nothing.
                if((data == null || data.size() == 0) && !isPullDown){
                    Toast.makeText(mContext, R.string.no_more_info, Toast.LENGTH_SHORT).show();
                }else if(data != null){
                    if(isPullDown){
                        if(data.size() != 0){
                            data.get(0).itemTagStr = "朋友们的评价";
                        }

                        // Only five items are kept per response, and the fifth is flagged
                        // gotoMore. For example, 8 items add items 0 to 4, and item 4 gets
                        // gotoMore = true; 3 items are added as-is with no flag.
                        if(data.size() > 5){
                            mListRec.addAll(data.subList(0, 5));
                            mListRec.get(mListRec.size() - 1).gotoMore = true;
                        }else{
                            mListRec.addAll(data);
                        }
                    }else{
                        if(data.size() > 5){
                            mListRec.addAll(data.subList(0, 5));
                            mListRec.get(mListRec.size() - 1).gotoMore = true;
                        }else{
                            mListRec.addAll(data);
                        }

                    }
                }

                // Whatever this response held, a non-friend pull-down request follows. That
                // request appends the other reviews and calls fillData, which this callback never
                // calls itself.
                getEntityDiscuss(true, false);
                onLoaded();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // A failed request dismisses the loading indicator right away and ends the refresh
                // animation, but starts no follow-up request, so fillData does not run.
                super.onFailed(msg);
                JianjianLoading.dismissLoading();
                onLoaded();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(entityMessage);
    }

    /**
     * isFriend picks which list the request asks for and which heading the first item gets. Only a
     * friend pull-down request clears mListRec; a non-friend request appends after whatever the
     * friend request left. A successful friend request is followed by the non-friend one only
     * while the user is logged in.
     */
    private void getEntityDiscuss(boolean isPullDown, final boolean isFriend){
        EntityFriendShareMessage entityMessage;
        if(isFriend){
            entityMessage = new EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, true);
        }else{
            entityMessage= new EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, false);
        }

        entityMessage.setContext(mContext);
        entityMessage.setParam("token", AppPrefs.getInstance(mContext).getSessionId());
        entityMessage.setParam("entityId", mEntityId);

        // As in the one-argument overload, the stamp is sent only for page loads.
        if(!isPullDown){
            String stamp = AppPrefs.getInstance(mContext).getEntityStamp();
            entityMessage.setParam("stamp", stamp);
        }
        entityMessage.setFusionCallBack(new FusionCallBack(){

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                ArrayList<Recommendation> data = (ArrayList<Recommendation>)msg.getResponseData();

                // A logged-out user's friend response does not clear the list here; it clears only
                // in the branch below, and only when that response has items.
                if(isFriend && isPullDown && UserAccountInfo.isLogin()){
                    mListRec.clear();
                }
                // Items are appended only on pull-down, so a page-load response that has items
                // changes nothing in mListRec.
                if((data == null || data.size() == 0) && !isPullDown){
                    Toast.makeText(mContext, R.string.no_more_info, Toast.LENGTH_SHORT).show();
                }else if(isPullDown && data != null && data.size() != 0){
                    if(isFriend){
                        if(isPullDown){
                            mListRec.clear();
                        }
                        data.get(0).itemTagStr = "朋友们的评价";
                    }else{
                        // Non-friend items get a heading on their first item and land after any
                        // friend items already in mListRec.
                        data.get(0).itemTagStr = "咪兔er的评价";
                    }
                    // The same five-item cap applies: the fifth appended item is flagged gotoMore
                    // when the response has more than five.
                    if(data.size() > 5){
                        mListRec.addAll(data.subList(0, 5));
                        mListRec.get(mListRec.size() - 1).gotoMore = true;
                    }else{
                        mListRec.addAll(data);
                    }
                }
                // fillData runs after every successful response, including an empty one, so the
                // header and loading state update even when no reviews arrive.
                fillData();
                // Only a friend request for a logged-in user chains to the non-friend request. A
                // logged-out friend refresh therefore ends with the friend items alone.
                if(isFriend && UserAccountInfo.isLogin()){
                    getEntityDiscuss(true, false);
                }
                onLoaded();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // Failure skips fillData and the follow-up request, leaving mListRec as it was.
                super.onFailed(msg);
                JianjianLoading.dismissLoading();
                onLoaded();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(entityMessage);
    }

    /**
     * AtFriendListActivity.RESULT_CODE returns a picked user for the comment dialog's @ list; it
     * expects the dialog to exist, which happens only after a comment tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 201 && resultCode == 108) {


        } else if(resultCode == AtFriendListActivity.RESULT_CODE){
            dialog.addToAtFriendList((User)data.getExtras().get("user"));
        }

    }

    private void setLastUpdateTime() {

    }

    /**
     * Both refresh indicators are ended, since the same callbacks serve pull-down and page loads.
     */
    private void onLoaded() {
        ptrLv.onPullDownRefreshComplete();
        ptrLv.onPullUpRefreshComplete();
        setLastUpdateTime();
    }

    @Override
    public void onDestroy() {
        // The observer and the receiver are removed here to match their registrations in
        // onViewCreated and onCreateView.
        JianjianObserableCenter.getInstance().deleteObserver(observer);
        mContext.unregisterReceiver(newMessageReceiver);
        super.onDestroy();
    }


    /**
     * Any login or logout broadcast reloads reviews from the first page, starting with the friend
     * request, so the list reflects the new account state.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                getEntityDiscuss(true, true);
            }
        }
    };


    /**
     * Binds the header photo strip. Each cell shows the small image, and a tap opens the viewer on
     * the full list at that position.
     */
    public class EntityPhotoListAdapter extends RecyclerView.Adapter<EntityPhotoListAdapter.ViewHolder>{
        private ArrayList<RecPhoto> photoList;
        private Context mContext;

        public EntityPhotoListAdapter(Context context, ArrayList<RecPhoto> list){
            mContext = context;
            photoList = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public SimpleDraweeView photo;

            public ViewHolder(View itemView) {
                super(itemView);

                photo = (SimpleDraweeView)itemView.findViewById(R.id.photo);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The cell view is inflated with no parent, so onBindViewHolder reads its layout
            // params as RelativeLayout params from the photo inside it.
            final View view = View.inflate(mContext, R.layout.entity_detail_photo_layout, null);
            //创建ViewHolder
            ViewHolder holder = new ViewHolder(view);
            //返回ViewHolder对象
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            // Edge cells get 12 dp outer and 3 dp inner padding with a 99 dp width; middle cells
            // get 3 dp on both sides with a 90 dp width. Either way the image area is 84 dp wide
            // (99−15 or 90−6), matching the 84 dp height. A one-photo list takes the first branch.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.photo.getLayoutParams();
            if(i == 0){
                viewHolder.photo.setPadding(Utils.dip2px(12), 0, Utils.dip2px(3), 0);
                lp.width = Utils.dip2px(99);
                lp.height = Utils.dip2px(84);
            }else if(i == photoList.size() - 1){
                viewHolder.photo.setPadding(Utils.dip2px(3), 0, Utils.dip2px(12), 0);
                lp.width = Utils.dip2px(99);
                lp.height = Utils.dip2px(84);
            }else{
                viewHolder.photo.setPadding(Utils.dip2px(3), 0, Utils.dip2px(3), 0);
                lp.width = Utils.dip2px(90);
                lp.height = Utils.dip2px(84);
            }
            viewHolder.photo.setLayoutParams(lp);
            // The small image URL is shown in the strip; the viewer receives the full list with
            // each photo's other sizes.
            viewHolder.photo.setImageURI(Uri.parse(photoList.get(i).small));

            viewHolder.photo.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PhotoReviewActivity.class);
                    intent.putExtra("paths", photoList);
                    intent.putExtra("model", 4);
                    intent.putExtra("from_net", true);
                    // i is the cell's position, so the viewer opens on the tapped photo.
                    intent.putExtra("default_selection", i);
                    mContext.startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields 0 items instead of failing on size().
            if(photoList != null && photoList.size() != 0){
                return photoList.size();
            }else {
                return 0;
            }
        }
    }

    /**
     * The input dialog is built anew on each comment tap; its callbacks keep that tap's progress
     * dialog, rec and reply.
     */
    private FeedListAdapter.OnCommentClickListener commentClickListener = new FeedListAdapter.OnCommentClickListener() {

        @Override
        public void onCommentClick(final Recommendation rec, final Comment replyComment) {

            // Each tap creates its own progress dialog, so a slow publish from one tap cannot
            // dismiss the dialog of another.
            final ProgressDialog mProgressDialog = new ProgressDialog(mContext);

                dialog = new CommentInputDialog(mContext,rec, replyComment,
                        new CommentInputDialog.PublishCommentCallBack() {

                            @Override
                            public void onStartPublishCallBack(Recommendation rec,
                                                               Comment replyComment) {

                                // Touching outside does not close the progress dialog; only the
                                // success or failure callback closes it.
                                mProgressDialog.setCanceledOnTouchOutside(false);

                                mProgressDialog.setMessage("正在发布^_^");
                                mProgressDialog.show();
                            }

                            @Override
                            public void onPublishSuccessCallBack(Recommendation rec,
                                                                  Comment replyComment) {

                                // After a successful publish the whole review chain reloads from
                                // the first page, so the new comment appears, and then the
                                // progress dialog closes.
                                getEntityDiscuss(true);
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onPublishFailureCallBack(Recommendation rec,
                                                                  Comment replyComment) {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }

                        });
            dialog.show(null, null);
        }

        @Override
        public void onTagClicked(Entity entity) {

            Intent intent = new Intent();
            // For category 10027 no target class is set, so getComponent stays null and the tap
            // opens nothing. Every other category opens EntityDetailActivity with this fragment's
            // tag id.
            if (entity.getCategoryId() != 10027) {
                intent.putExtra("FROM", "实体详情");
                intent.putExtra("tag_id", mTagId);
                intent.setClass(mContext, EntityDetailActivity.class);
            }
            intent.putExtra("entity", entity.getId());
            if (intent.getComponent() != null) {
                startActivity(intent);
            }
        }

        @Override
        public void onPraiseClicked(){
        }

    };


    /**
     * Builds an item detail page for the given id and shows it through the trade SDK's
     * TradeService with mContext as the host. Both result callbacks are empty, so a successful
     * payment or a failure leaves this screen unchanged.
     */
    public void showItemDetailPage(String strId) {
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);

        ItemDetailPage page = new ItemDetailPage(strId, null);

        TaokeParams taokeParams = new TaokeParams();
        //设置pid
        taokeParams.pid = "YOUR_TAOKE_PID";
        taokeParams.unionId = "null";

        tradeService.show(page, taokeParams, mContext, null, new TradeProcessCallback() {

            @Override
            public void onPaySuccess(TradeResult tradeResult) {

            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }
}
