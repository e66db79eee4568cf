/*
 * Shows a swipeable set of invitation images fetched from the server and lets the user share the
 * current one to WeChat. onCreateView builds the share button style and the dot drawables, then
 * calls startQuery, which sends a GET request through FusionBus. When the callback's onFinish
 * runs, it stores the response in mData and calls fillData. fillData builds one image page and one
 * indicator dot per entry and attaches a page listener that moves the selected dot. onClick reads
 * the entry at the pager's current position from mData, so pager order must match the order of
 * operateList.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.OperatorPageData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.friends.OperatorPageMessage;
import com.meldaren.recommandationapp.share.WxFriendShare;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

/**
 * 邀请ViewPage
 */
public class InviteIViewPageFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Host activity, cast in onCreate; used as the Context for views, the network bus and the
     * callback.
     */
    private BaseActivity         mContext;
    private View                 mShareButton;
    private LinearLayout         dotLayout;
    private GradientDrawable     selecttDot;
    private GradientDrawable     unSelectDot;
    private ViewPager            viewPager;
    private ArrayList<View>      guideViewList;           // 引导图片资源
    private ArrayList<View>      dotViewlist;            // 点引用（点有两个图片资源：一个选中去个未选中）
    /**
     * Response of the last query, null until onFinish runs; onClick indexes its operateList by the
     * current pager position.
     */
    private OperatorPageData     mData;
    
    protected WxFriendShare wxFriendShare;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException here.
        mContext = (BaseActivity) getActivity();        
        wxFriendShare = new WxFriendShare(mContext, null, null);
        
        mContext.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.BG_WHITE));      
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        View fragmentView = View.inflate(mContext, R.layout.layout_invita_viewpage, null);
        mShareButton = fragmentView.findViewById(R.id.btn_send_invite);
        mShareButton.setOnClickListener(this);
        // Share button background: solid red fill with 22dp rounded corners.
        GradientDrawable drawable = new GradientDrawable();
        
        drawable.setColor(Color.parseColor("#fc3c3c"));
        drawable.setCornerRadius(Utils.dip2px(22));
        mShareButton.setBackgroundDrawable(drawable);
        
        // Both dot drawables are built once here; onPageSelected only swaps them as backgrounds
        // and never creates new ones.
        selecttDot = new GradientDrawable();
        selecttDot.setShape(GradientDrawable.OVAL);
        selecttDot.setSize(Utils.dip2px(10), Utils.dip2px(10));
        selecttDot.setColor(Color.parseColor("#494949"));
        
        unSelectDot = new GradientDrawable();
        unSelectDot.setShape(GradientDrawable.OVAL);
        unSelectDot.setSize(Utils.dip2px(10), Utils.dip2px(10));
        unSelectDot.setColor(Color.parseColor("#b2b1b1"));
        
        viewPager = (ViewPager) fragmentView.findViewById(R.id.guide_view_page);
        dotLayout = (LinearLayout) fragmentView.findViewById(R.id.viewpage_dot);
        
        // startQuery is asynchronous, so the pager and dots stay empty until its callback runs
        // fillData.
        setupHeader(fragmentView);
        startQuery();
        return fragmentView;
    }
    
    /**
     * Rebuilds the page and dot lists from the response, then wires the adapter and the
     * page-change listener; safe to call with null data.
     */
    private void fillData(OperatorPageData data) {
        guideViewList = new ArrayList<View>();
        dotViewlist = new ArrayList<View>();
        
        // With null data or an empty operateList, guideViewList stays empty, the adapter reports
        // zero pages and no dots are added.
        if (data != null && data.operateList != null && data.operateList.size() > 0) {
            int cont = data.operateList.size();
            // 添加图片资源
            for (int i = 0; i < cont; i++) {
                SimpleDraweeView pageImageView = new SimpleDraweeView(mContext);
                GenericDraweeHierarchy hierarchy = pageImageView.getHierarchy();
                hierarchy.setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.ic_default_big_image),
                        ScalingUtils.ScaleType.CENTER_CROP);
                pageImageView.setHierarchy(hierarchy);
                // Page i shows entry i's bigImage, so pager position i always matches operateList
                // index i.
                pageImageView.setImageURI(Uri.parse(data.operateList.get(i).bigImage));
                guideViewList.add(pageImageView);
            }
        }
        // The adapter reads guideViewList directly, so the list must be filled before setAdapter
        // is called.
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        
        for (int index = 0; index < guideViewList.size(); index++) {
            // 添加点的图片资源
            ImageView image = new ImageView(mContext);
            // Each dot is 8dp square with 4dp on both sides, so neighbours sit 8dp apart; for
            // example, three dots take 3 × (8 + 8) = 48dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(8), Utils.dip2px(8));
            layoutParams.setMargins(Utils.dip2px(4), 0, Utils.dip2px(4), 0);
            image.setLayoutParams(layoutParams);
            image.setBackgroundDrawable(unSelectDot);
            dotViewlist.add(image);
            dotLayout.addView(image);
        }
        // The pager opens on page 0, so the first dot is marked by hand; the listener fires only
        // on later page changes.
        if (!dotViewlist.isEmpty()) {
            dotViewlist.get(0).setBackgroundDrawable(selecttDot);
        }
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // 设置选中和没选中的点图片
                for (int i = 0; i < dotViewlist.size(); i++) {
                    if (i == position) {
                        dotViewlist.get(i).setBackgroundDrawable(selecttDot);
                    } else {
                        dotViewlist.get(i).setBackgroundDrawable(unSelectDot);
                    }
                }
                String session = AppPrefs.getInstance(JianjianApplication.getInstance()).getSessionId();
                // With three pages, size - 1 is 2, so the button is shown only when the third page
                // is selected and a session id exists; nothing here hides it again after leaving
                // that page.
                if (position == dotViewlist.size() - 1 && !TextUtils.isEmpty(session)) {
                    mShareButton.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
    }
    
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are created once in fillData and reused; the view itself is the key
            // object, which isViewFromObject matches by identity.
            container.addView(guideViewList.get(position));// 添加页卡
            return guideViewList.get(position);// 返回页卡
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the container, so it can be added again when the page
            // comes back into range.
            container.removeView(guideViewList.get(position));// 删除页卡
        }
        
        @Override
        public int getCount() {
            return guideViewList.size();
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
    
    @Override
    protected String getHeaderTitle() {
        return "邀请函";
    }
    
    @Override
    public void onClick(View arg0) {
        
        switch (arg0.getId()) {
            case R.id.btn_send_invite:
                // Guards against a tap before the query has finished or when it returned no
                // entries; the current item index selects the entry to share.
                if (mData != null && mData.operateList != null && mData.operateList.size() != 0) {
                    String title = mData.operateList.get(viewPager.getCurrentItem()).name;
                    String discription = mData.operateList.get(viewPager.getCurrentItem()).description;
                    String shareUri = mData.operateList.get(viewPager.getCurrentItem()).url;
                    String smallUri = mData.operateList.get(viewPager.getCurrentItem()).smallImage;
                    WxFriendShare share =  WxFriendShare.getWXFriendShare();
                    share.share2Session(title, shareUri, smallUri, discription, 0);
                }
            
            default:
                break;
        }
        
    }
    
    public void startQuery() {
        OperatorPageMessage httpMsg = new OperatorPageMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        // The stored session id is sent as the token, so the request is made even when no one is
        // logged in; the share button then stays hidden.
        httpMsg.setParam("token", AppPrefs.getInstance().getSessionId());
        httpMsg.setParam("operateType", 1);
        
        JianjianFusionCallBack activityStubFusionCallBack = new JianjianFusionCallBack(mContext, true) {
            @Override
            public void onFinish(FusionMessage msg) {
                // The parent callback runs first; then the response is cast and stored before the
                // pages are built from it.
                super.onFinish(msg);
                mData = (OperatorPageData) msg.getResponseData();
                fillData(mData);
            }
        };
        
        httpMsg.setFusionCallBack(activityStubFusionCallBack);
        // The message is queued on the bus; this method returns before any response arrives.
        FusionBus.getInstance(mContext).sendMessage(httpMsg);
    }
    
}
