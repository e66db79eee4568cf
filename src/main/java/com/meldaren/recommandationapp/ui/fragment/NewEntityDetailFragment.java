/*
 * Shows one entity's detail screen: a pull-to-refresh list of friends' recommendations under a
 * header with photos, name, price or description text, plus a bottom action bar. The entity and
 * page type come from the fragment arguments. After the views are built, getEntityDiscuss requests
 * the recommendation list over FusionBus, and its callback calls fillData, which fills the header
 * and bottom bar and binds the list adapter. The same reload runs on pull-down, on the login and
 * logout broadcasts, and when the observable centre reports a type 5 event for this entity. The
 * inner EntityPhotoListAdapter draws the horizontal photo strip and opens the full photo viewer or
 * the more-photos screen.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.EntityThirdPartyInfo;
import com.meldaren.recommandationapp.data.FeedDetailData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.model.Recommendation;
import com.meldaren.recommandationapp.module.photochooser.PhotoReviewActivity;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.config.InformationCollectionMessage;
import com.meldaren.recommandationapp.service.entity.EntityFriendShareMessage;
import com.meldaren.recommandationapp.service.feed.FeedDetailMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.adapter.EntityDetailFeedAdapter;
import com.meldaren.recommandationapp.ui.popdialog.EntityMoreInfoPopFragment;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.VideoSourcePopDialog;
import com.meldaren.recommandationapp.ui.popdialog.WilllistChooseFragment;
import com.meldaren.recommandationapp.ui.webview.StringUtils;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;

/**
 * Its own onClick handles the bottom action items and the "more info" link, choosing the action by
 * mPageType (2 and 3 are the only types with special handling).
 */
public class NewEntityDetailFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Pull-to-refresh list whose inner ListView shows mListRec and carries mHeadView as its header.
   */
  private PullToRefreshListView mPullListView;
  private EntityDetailFeedAdapter mAdapter;
  /**
   * Recreated on every header fill, so it always matches the current mEntityDetail.
   */
  private EntityPhotoListAdapter mPhotoAdapter;

  private BaseActivity mContext;
  /**
   * Read from the "entity_detail" argument and dereferenced by nearly every method, so it must be
   * present before onViewCreated starts the first request.
   */
  private FeedDetailData mEntityDetail;

  private View mFragmentView;   // 界面View
  private View mHeadView;
  private View mBottomView;

  /**
   * 顶部显示的
   */
  private RecyclerView mPhotoListView;
  private TextView mEntityName;
  private TextView mEntityPrice;
  private TextView mEntityInfo;
  private TextView mEntityDiscp;
  private TextView mEntityMore;
  private TextView mActionItem1, mActionItem2, mActionItem3;

  /**
   * 是否可购买标记
   */
  private boolean isCanBuy;

  /**
   * Good id cut from that url; passed to showItemDetailPage from both the buy button and the
   * more-info link.
   */
  private String mGoodId;
  /**
   * Branch key for header text, bottom labels and click actions; the code tests only 2 (comments
   * call it goods) and 3 (film and TV).
   */
  private int mPageType;

  /**
   * The same list object is handed to EntityDetailFeedAdapter, so callbacks change it in place and
   * then call notifyDataSetChanged instead of rebinding.
   */
  private ArrayList<Recommendation> mListRec = new ArrayList<>();
  private ArrayList<RecPhoto> mPhotoList = new ArrayList<>();

  /**
   * Registered for type 5 in onViewCreated and removed in onDestroy; kept in a field so the same
   * instance can be deleted.
   */
  private JianjianObserver observer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Casting requires the host activity to be a BaseActivity; its support fragment manager is
    // used later for the dialogs.
    mContext = (BaseActivity) getActivity();
    if (getArguments() != null) {
      mEntityDetail = (FeedDetailData) getArguments().getSerializable("entity_detail");
      mPageType = getArguments().getInt("entity_page_type");
    }
  }

  /**
   * 创建View
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // 创建view
    mFragmentView = View.inflate(mContext, R.layout.activity_entity_detail, null);
    // The loading dialog stays up until the first discussion request finishes or fails.
    JianjianLoading.showLoading(mContext);

    IntentFilter filter = new IntentFilter();
    // Both the login and the logout broadcast trigger a full reload through newMessageReceiver,
    // because the list and the second request depend on login state.
    filter.addAction("com.bralenex.login.success");
    filter.addAction("com.bralenex.logout");
    // Registered on the host activity, and unregistered from mContext (the same activity) in
    // onDestroy.
    getActivity().registerReceiver(newMessageReceiver, filter);
    return mFragmentView;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Views must exist before the first request, because its callback goes straight to fillData
    // and onLoaded.
    initView();


    observer = new JianjianObserver() {
      @Override
      public void update(Observable observable, Object data) {

        // Stays 0 when the notification carries no intent, so such an event can only match an
        // entity whose id is 0.
        long entityID = 0;
        if (data != null) {
          entityID = ((Intent) data).getLongExtra("recommend_entity", 0);
        }

        // 有新推荐且是当前实体时刷新
        if (((JianjianObservable) observable).getObservableType() == 5
            && entityID == mEntityDetail.entity.getId()) {
          getEntityDiscuss(true,true);
        }
      }
    };

    // Subscribes only to type 5 events; the check inside update still filters by type and entity
    // id.
    JianjianObserableCenter.getInstance().addObserver(observer, 5);

    // First load is a pull-down, so the list is replaced, not appended to.
    getEntityDiscuss(true,true);
  }

  private void initView() {
    initListHeadView();
    initBottomView();

    mPullListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.lv_item_news);
    mPullListView.getRefreshableView().setDivider(null);
    // Leaves 58dp of scrollable space after the last row; with clipToPadding off, rows still draw
    // into that padding while scrolling.
    mPullListView.getRefreshableView().setPadding(0, 0, 0, Utils.dip2px(58));
    mPullListView.getRefreshableView().setClipToPadding(false);
    mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getEntityDiscuss(true,true);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends the saved entity stamp as a paging parameter; pull-up and scroll loading are
        // disabled just below, so this path is not reachable from the widget.
        getEntityDiscuss(false,true);
      }

    });
    mPullListView.setPullRefreshEnabled(true);
    mPullListView.setPullLoadEnabled(false);
    mPullListView.setScrollLoadEnabled(false);
  }

  private void initListHeadView() {
    mHeadView = View.inflate(mContext, R.layout.entity_detail_header_layout2, null);
    mPhotoListView = (RecyclerView) mHeadView.findViewById(R.id.entity_photo);
    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    // Horizontal orientation turns the photo RecyclerView into a sideways strip inside the list
    // header.
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mPhotoListView.setLayoutManager(layoutManager);

    mEntityName = (TextView) mHeadView.findViewById(R.id.entity_title);
    mEntityPrice = (TextView) mHeadView.findViewById(R.id.entity_price);  // 价格
    mEntityInfo = (TextView) mHeadView.findViewById(R.id.entity_info);
    mEntityDiscp = (TextView) mHeadView.findViewById(R.id.entity_discription);  // 简介
    mEntityMore = (TextView) mHeadView.findViewById(R.id.entity_more_info);
  }

  private void initBottomView() {
    // Bottom bar views come from the fragment layout, not the header, so they stay fixed while the
    // list scrolls.
    mBottomView = mFragmentView.findViewById(R.id.bottom_action_bar);
    mActionItem1 = (TextView) mFragmentView.findViewById(R.id.action_item_1);
    mActionItem2 = (TextView) mFragmentView.findViewById(R.id.action_item_2);
    mActionItem3 = (TextView) mFragmentView.findViewById(R.id.action_item_3);
  }

  /**
   * 填充底部、顶部View
   */
  private void fillHeaderBottomView() {
    fillPhotoListview();    // 填充图片
    fillHeadTextViews();    // 填充文本
    fillBottomView();       // 填充底部View
  }

  /**
   * 填充数据
   */
  private void fillData() {

    // Re-fills header and bottom bar on every response, so changed favourite state or photos show
    // after each reload.
    fillHeaderBottomView();

    // Header must be added before setAdapter: older ListView versions reject addHeaderView after
    // an adapter is set, so this is done only once, together with the adapter.
    if (mAdapter == null) {
      mAdapter = new EntityDetailFeedAdapter(mContext, mListRec, mPullListView.getRefreshableView(), true);
      mPullListView.getRefreshableView().addHeaderView(mHeadView);
      mPullListView.getRefreshableView().setAdapter(mAdapter);
    }
    mAdapter.notifyDataSetChanged();
    // Closes the loading dialog opened in onCreateView; the failure callback of the two-argument
    // request closes it as well.
    JianjianLoading.dismissLoading();
  }

  private void fillPhotoListview() {
    long mCataId = mEntityDetail.entity.getCategoryId();
    // The shared photo list is cleared and rebuilt, so repeated fills do not stack images.
    mPhotoList.clear();
    mPhotoAdapter = new EntityPhotoListAdapter(mContext, mPhotoList);
    // 这些分类先显示封面图
    if (mCataId == 10000L
        || mCataId == 10001L
        || mCataId == 10010L
        || mCataId == 10014L
        || mCataId == 10026L) {
      mPhotoList.add(mEntityDetail.entity.coverImage);
      mPhotoAdapter.setIsVideo(true);
    }
    // 更多图片
    mPhotoAdapter.setHasMore(mEntityDetail.hasMoreImage);
    mPhotoList.addAll(mEntityDetail.imageList);
    mPhotoListView.setAdapter(mPhotoAdapter);
    mPhotoAdapter.notifyDataSetChanged();
  }

  /**
   * 填充名称、简介
   */
  private void fillHeadTextViews() {

    mEntityName.setText(mEntityDetail.entity.getName());    // entity name

    // 商品
    if (mPageType == 2) {
      mEntityInfo.setVisibility(View.GONE);
      // price
      if (mEntityDetail.entity.descriptions != null && mEntityDetail.entity.descriptions.size() > 0) {
        mEntityPrice.setText(mEntityDetail.entity.descriptions.get(0));
        mEntityPrice.setVisibility(View.VISIBLE);
      } else {
        mEntityPrice.setVisibility(View.GONE);
      }

    } else {    // other
      mEntityPrice.setVisibility(View.GONE);
      if (mEntityDetail.entity.descriptions != null && mEntityDetail.entity.descriptions.size() > 0) {
        // Other pages join every description with a trailing space: ["a", "b"] becomes "a b ".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mEntityDetail.entity.descriptions.size(); i++) {
          builder.append(mEntityDetail.entity.descriptions.get(i)).append(" ");   // 以" "分割
        }

        mEntityInfo.setText(builder.toString());
        mEntityInfo.setVisibility(View.VISIBLE);
      } else {
        mEntityInfo.setVisibility(View.GONE);
      }
    }

    // An empty or null summary hides the description view; a non-empty one only sets its text.
    if (TextUtils.isEmpty(mEntityDetail.entity.summary)) {
      mEntityDiscp.setVisibility(View.GONE);
    } else {
      mEntityDiscp.setText((mEntityDetail.entity.summary));
    }

    // 更多
    if (mEntityDetail.thirdPartyInfo == null || mEntityDetail.thirdPartyInfo.size() == 0) {
      mEntityMore.setVisibility(View.GONE);
    }
    mEntityMore.setOnClickListener(this);
  }

  /**
   * BottomView文本
   */
  private void fillBottomView() {

    if (mPageType == 2) {

      mActionItem1.setText("购买");
      mActionItem2.setText("买过");

      // No third-party links means no place to buy, so the buy button is hidden below.
      if (mEntityDetail.thirdPartyInfo == null || mEntityDetail.thirdPartyInfo.size() == 0) {
        isCanBuy = false;
      } else {

        int size = mEntityDetail.thirdPartyInfo.size();

        // Only the first entry named "淘宝" is used. The good id is the text after the first "id="
        // in its url, up to any following "&", so "...?id=123&a=1" gives "123". A url without
        // "id=" leaves the item unbuyable.
        for (int i = 0; i < size; i++) {
          EntityThirdPartyInfo info = mEntityDetail.thirdPartyInfo.get(i);
          // Both sides are trimmed, so a name with surrounding spaces still matches.
          if (StringUtils.isStringEqual((info.getName().trim()), ("淘宝".trim()))) {
            int idStartLocation = info.getUrl().indexOf("id=");
            if (idStartLocation < 0) {
              // Stops at the first "淘宝" entry even when it has no id, so later entries are never
              // tried.
              break;
            }
            int idEndLocation = info.getUrl().indexOf('&', idStartLocation);

            // indexOf returns -1 when no "&" follows, so the id then runs to the end of the url:
            // "...?id=123" gives "123".
            String good_id = info.getUrl().substring(idStartLocation + 3, idEndLocation < 0 ? info.getUrl().length() : idEndLocation);
            mGoodId = good_id;
            isCanBuy = true;
            break;
          }
        }
      }
      if (isCanBuy) {
        mActionItem1.setVisibility(View.VISIBLE);
      } else {
        mActionItem1.setVisibility(View.GONE);
      }
    }
    // 影视
    else if (mPageType == 3) {
      mActionItem1.setText("观看");
      mActionItem2.setText("看过");
      if (mEntityDetail.playList == null || mEntityDetail.playList.size() == 0) {
        mActionItem1.setVisibility(View.GONE);
      } else {
        mActionItem1.setVisibility(View.VISIBLE);
      }
    }

    // The wish-list label is set on every fill, so it follows isFavorite from the latest detail
    // data.
    if (!mEntityDetail.isFavorite) {
      mActionItem3.setText("加入心愿单");
    } else {
      mActionItem3.setText("已加入心愿单");
    }

    mActionItem3.setOnClickListener(this);
    mActionItem2.setOnClickListener(this);
    mActionItem1.setOnClickListener(this);
    mBottomView.setVisibility(View.VISIBLE);
  }

  /**
   * 处理点击事件
   *
   * @param v 点击的View
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.action_item_1: {

        // 商品
        if (mPageType == 2) {
          // Records a 1007 event with the entity and category ids before opening the trade page.
          InformationCollectionMessage.collectionInfo(mContext, 1007, mEntityDetail.entity.getId(), 0, mEntityDetail.entity.getCategoryId(), 0, 0);
          showItemDetailPage(mContext, mGoodId);
        }

        // 影视
        else if (mPageType == 3) {

          // 弹出选择播放源对话框
          VideoSourcePopDialog fragment = new VideoSourcePopDialog();
          Bundle bundle = new Bundle();
          bundle.putSerializable("entity_detail", mEntityDetail);
          fragment.setArguments(bundle);

          FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
          // Added without a container or tag, so VideoSourcePopDialog shows as a dialog;
          // commitAllowingStateLoss avoids the exception a plain commit throws after the activity
          // state is saved.
          transaction.add(fragment, "");
          transaction.commitAllowingStateLoss();

          InformationCollectionMessage.collectionInfo(mContext, 1008, mEntityDetail.entity.getId(), 0, mEntityDetail.entity.getCategoryId(), 0, 0);
        }
      }
      break;
      case R.id.action_item_2: {

        // 发布
        if (mEntityDetail != null) {

          // Publishing needs a logged-in user; otherwise the login screen opens and nothing is
          // tracked.
          if (!UserAccountInfo.isLogin()) {
            Utils.startLoginActivity(getActivity());
            return;
          }

          Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
          // Lets the photo chooser pick at most 9 photos and passes the entity so the new post is
          // tied to it.
          intent.putExtra("extra.max_count", 9);
          intent.putExtra("FROM", "实体详情");
          intent.putExtra("RECOM_ENTITY", mEntityDetail.entity);
          startActivity(intent);

          HashMap<String, Object> eventObject = new HashMap<>();
          eventObject.put("position", "实体");
          eventObject.put("type", "发布按钮");
          // Tracks the "发布" event with its position and type for analytics.
          ZhugeSDK.getInstance().track(mContext, "发布", eventObject);
        }
      }
      break;
      case R.id.action_item_3: {
        if (mEntityDetail != null) {
          // 已收藏，取消收藏
          if (mEntityDetail.isFavorite) {
            WilllistChooseFragment.showDeleteDialog(mContext, null, mEntityDetail.entity);
          } else {  // 未收藏，添加到收藏
            WilllistChooseFragment.addFavorite(mContext, mEntityDetail.entity, 0, null);
          }
        }
      }
      break;
      case R.id.entity_more_info:
        if (mEntityDetail != null) {
          // With exactly one link, a buyable goods item opens the trade page and anything else
          // opens the url in the web view; zero or several links open the list pop-up.
          if (mEntityDetail.thirdPartyInfo != null && mEntityDetail.thirdPartyInfo.size() == 1) {
            if (isCanBuy) {
              showItemDetailPage(mContext, mGoodId);
            } else {
              Intent intent = new Intent(mContext, X5WebviewActivity.class);
              intent.putExtra("channel", mEntityDetail.thirdPartyInfo.get(0).getUrl());
              intent.putExtra("channel_name", mEntityDetail.thirdPartyInfo.get(0).getName());
              startActivity(intent);
            }
          } else {
            EntityMoreInfoPopFragment fragment = new EntityMoreInfoPopFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mEntityDetail.thirdPartyInfo);
            fragment.setArguments(bundle);
            fragment.show(mContext.getSupportFragmentManager(), "");
          }
        }
        break;
    }
  }

  @Override
  public void onDestroy() {
    // Detaches the observer and receiver before the fragment goes away, so later events do not
    // reload a destroyed view.
    JianjianObserableCenter.getInstance().deleteObserver(observer);
    mContext.unregisterReceiver(newMessageReceiver);
    super.onDestroy();
  }

  /**
   * 获取实体信息
   */
  private void getEntityInfo() {

    FeedDetailMessage message = new FeedDetailMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);

    message.setParam("token", AppPrefs.getInstance(mContext).getSessionId());   // token
    message.setParam("entityId", mEntityDetail.entity.getId()); // 实体Id

    message.setFusionCallBack(new JianjianFusionCallBack(mContext, true) {
      @Override
      public void onFinish(FusionMessage msg) {

        super.onFinish(msg);

        // Replaced wholesale; the views pick up the new object only through the fillData that
        // follows getEntityDiscuss.
        mEntityDetail = (FeedDetailData) msg.getResponseData();

        getEntityDiscuss(true,true);
      }
    });
    FusionBus.getInstance(mContext).sendMessage(message);
  }

  /**
   * 获取实体讨论信息
   *
   * @param isPullDown 是否刷新
   */
  private void getEntityDiscuss(final boolean isPullDown) {

    // One-argument variant: on pull-down it clears the list before reading the response, and it
    // labels the first item "朋友们的评价".
    EntityFriendShareMessage entityMessage = new EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, true);
    entityMessage.setContext(mContext);

    entityMessage.setParam("token", AppPrefs.getInstance(mContext).getSessionId());   // token
    entityMessage.setParam("entityId", mEntityDetail.entity.getId());    // 实体Id
    if (!isPullDown) {
      // Only paging requests send the stored entity stamp; a pull-down asks for the list from the
      // start.
      String stamp = AppPrefs.getInstance(mContext).getEntityStamp();
      entityMessage.setParam("stamp",stamp);
    }
    entityMessage.setFusionCallBack(new FusionCallBack() {
      @Override
      public void onFinish(FusionMessage msg) {
        super.onFinish(msg);
        ArrayList<Recommendation> mData = (ArrayList<Recommendation>) msg.getResponseData();

        if (isPullDown) {
          mListRec.clear();
        }

        if (mData == null && mData.size() == 0 && !isPullDown) {
          Toast.makeText(mContext, R.string.no_more_info, Toast.LENGTH_SHORT).show();
        } else {
          if (isPullDown && mData != null && mData.size() != 0) {
            mData.get(0).itemTagStr = "朋友们的评价";
          }
          // Caps the list at five: with 8 items, items 0 to 4 are kept and item 4 gets gotoMore,
          // which the adapter can use to offer the rest.
          if (mData.size() > 5) {
            mListRec.addAll(mData.subList(0, 5));
            mListRec.get(mListRec.size() - 1).gotoMore = true;
          } else {
            mListRec.addAll(mData);
          }
        }
        fillData();

        // Always follows with a second pull-down request whose callback does not request again, so
        // the chain stops after two.
        getEntityDiscuss(true,false);
        onLoaded();
      }

      @Override
      public void onFailed(FusionMessage msg) {
        super.onFailed(msg);
        onLoaded();
      }
    });
    FusionBus.getInstance(mContext).sendMessage(entityMessage);
  }

  /**
   * Main loader: sends the request, replaces mListRec with at most five items on a non-empty
   * pull-down response, refills the screen, and when isFriend is set and the user is logged in
   * sends one more pull-down request with isFriend false.
   */
  private void getEntityDiscuss(final boolean isPullDown,final boolean isFriend) {

    EntityFriendShareMessage entityMessage = new EntityFriendShareMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET, true);
    entityMessage.setContext(mContext);

    entityMessage.setParam("token", AppPrefs.getInstance(mContext).getSessionId());   // token
    entityMessage.setParam("entityId", mEntityDetail.entity.getId());    // 实体Id
    if (!isPullDown) {
      String stamp = AppPrefs.getInstance(mContext).getEntityStamp();
      entityMessage.setParam("stamp",stamp);
    }
    entityMessage.setFusionCallBack(new FusionCallBack() {
      @Override
      public void onFinish(FusionMessage msg) {
        super.onFinish(msg);
        ArrayList<Recommendation> mData = (ArrayList<Recommendation>) msg.getResponseData();
       // A paging request that returns nothing only shows a toast; the list is unchanged.
       if ((mData == null || mData.size() == 0) && !isPullDown) {
          Toast.makeText(mContext, R.string.no_more_info, Toast.LENGTH_SHORT).show();
        } else {
         // Results are applied only to a non-empty pull-down response; an empty one keeps the
         // previous list on screen, and a paging response adds nothing.
         if (isPullDown && mData != null && mData.size() != 0) {
           if (isPullDown) {
             mListRec.clear();
           }
           // Same cap as above: more than five items keeps the first five and flags the fifth with
           // gotoMore.
           if (mData.size() > 5) {
             mListRec.addAll(mData.subList(0, 5));
             mListRec.get(mListRec.size() - 1).gotoMore = true;
           } else {
             mListRec.addAll(mData);
           }
         }
        }
        fillData();
        // The false flag keeps the follow-up request from requesting again, and the login check
        // skips it for anonymous users.
        if(isFriend && UserAccountInfo.isLogin()) {
          getEntityDiscuss(true,false);
        }
        onLoaded();
      }

      @Override
      public void onFailed(FusionMessage msg) {
        super.onFailed(msg);
        // Closes the loading dialog here, because fillData, which also closes it, is not reached
        // on failure.
        JianjianLoading.dismissLoading();
        onLoaded();
      }
    });
    FusionBus.getInstance(mContext).sendMessage(entityMessage);
  }
  /**
   * Resets both pull directions, so the widget leaves its refreshing state whichever gesture
   * started the load.
   */
  private void onLoaded() {
    mPullListView.onPullDownRefreshComplete();
    mPullListView.onPullUpRefreshComplete();
  }

  /**
   * Static so other screens can open the trade page for a good id without this fragment; both
   * trade callbacks are empty, so payment success or failure is not reported back here.
   */
  public static void showItemDetailPage(final BaseActivity mContext, String strId) {

    // 展示商品详情页
    TradeService tradeService = AlibabaSDK.getService(TradeService.class);
    // Builds the trade page from the id cut from the url in fillBottomView; the second argument is
    // left null.
    ItemDetailPage itemDetailPage = new ItemDetailPage(strId, null);

    TaokeParams taokeParams = new TaokeParams();
    taokeParams.pid = "YOUR_TAOKE_PID";
    taokeParams.unionId = "null";
    // Shown over the given activity; the call returns at once and any result reaches only the
    // empty callback below.
    tradeService.show(itemDetailPage, taokeParams, mContext, null, new TradeProcessCallback() {
      @Override
      public void onPaySuccess(TradeResult tradeResult) {
      }

      @Override
      public void onFailure(int code, String msg) {
      }
    });
  }

  /**
   * Inner (non-static) adapter, because its click handler reads the outer mEntityDetail and calls
   * the fragment's startActivity.
   */
  public class EntityPhotoListAdapter extends RecyclerView.Adapter<EntityPhotoListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<RecPhoto> photoList;
    /**
     * Set when the cover image is the first item; it makes the first cell 125dp wide and the other
     * cells 183dp.
     */
    private boolean isVideo;        // 是否显示视频
    /**
     * Makes the last cell show the more overlay and open the full photo list instead of the
     * viewer.
     */
    private boolean hasMore;        // 是否有更多图片

    public EntityPhotoListAdapter(Context mContext, ArrayList<RecPhoto> list) {
      this.mContext = mContext;
      this.photoList = list;
    }

    public void setIsVideo(boolean isVideo) {
      this.isVideo = isVideo;
    }

    public void setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      View view = View.inflate(mContext, R.layout.entity_detail_photo_layout, null);
      ViewHolder holder = new ViewHolder(view);
      return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

      // Cast assumes the photo view sits in a RelativeLayout in entity_detail_photo_layout; widths
      // are changed on this params object and applied at the end.
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();

      // 第一张照片
      if (position == 0) {
        // Edge cells get 1dp on their inner side only and middle cells 1dp on both, so
        // neighbouring photos are 2dp apart with no gap at the ends.
        viewHolder.photo.setPadding(0, 0, Utils.dip2px(1), 0);
        if (isVideo) {
          lp.width = Utils.dip2px(125);
        } else {
          lp.width = Utils.dip2px(216);
        }
        lp.height = Utils.dip2px(183);
        viewHolder.mMoreTv.setVisibility(View.GONE);
      }
      // 最后一张照片
      else if (position == (photoList.size() - 1)) {
        viewHolder.photo.setPadding(Utils.dip2px(1), 0, 0, 0);
        if (isVideo) {
          lp.width = Utils.dip2px(183);
        } else {
          lp.width = Utils.dip2px(216);
        }

        lp.height = Utils.dip2px(183);

        if (hasMore) {
          viewHolder.mMoreTv.setVisibility(View.VISIBLE);
        }
      }
      // 中间照片
      else {
        viewHolder.photo.setPadding(Utils.dip2px(1), 0, Utils.dip2px(1), 0);
        if (isVideo) {
          lp.width = Utils.dip2px(183);
        } else {
          lp.width = Utils.dip2px(216);
        }
        lp.height = Utils.dip2px(183);

        viewHolder.mMoreTv.setVisibility(View.GONE);
      }

      viewHolder.photo.setLayoutParams(lp);
      // The origin url is parsed into a Uri for the drawee view to load.
      viewHolder.photo.setImageURI(Uri.parse(photoList.get(position).origin));
      viewHolder.photo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 显示更多
          if (position == (photoList.size() - 1) && hasMore) {
            Intent intent = new Intent(mContext, PhotoChooseActivity2.class);
            intent.putExtra("entity", mEntityDetail.entity);
            // Mode 4 with the entity opens the chooser as a browser for all of this entity's
            // photos.
            intent.putExtra("extra.mode", 4);
            startActivity(intent);
          } else {

            // jump
            Intent intent = new Intent(mContext, PhotoReviewActivity.class);
            intent.putExtra("paths", photoList);           // photos
            intent.putExtra("model", 4);  // mode
            intent.putExtra("from_net", true);
            // The viewer gets the whole list plus the tapped index, so it opens on the tapped
            // photo and can page through the rest.
            intent.putExtra("default_selection", position); // position

            mContext.startActivity(intent);

            ((Activity) mContext).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty, so the strip shows no cells instead of throwing.
      return (photoList == null || photoList.size() == 0) ? 0 : photoList.size();
    }

    /**
     * Caches the photo view and the more overlay so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

      public SimpleDraweeView photo;
      public View mMoreTv;

      public ViewHolder(final View itemView) {
        super(itemView);
        photo = (SimpleDraweeView) itemView.findViewById(R.id.photo);
        mMoreTv = itemView.findViewById(R.id.more_layer);
      }
    }
  }
  /**
   * Reacts to the login and logout actions registered in onCreateView; any non-null intent
   * triggers a full reload.
   */
  private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        getEntityDiscuss(true,true);
      }
    }
  };
}
