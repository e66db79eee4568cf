/*
 * Shows one of four paged record lists: sent red packs, received red packs, copper coin income and
 * spending, or withdrawals, chosen by the page-type argument. Each page is requested through
 * FusionBus with a request message whose parser turns the JSON reply into a list. The callbacks
 * post that list to mHandler, which appends it to mDataList and refreshes the adapter that shares
 * the same list. mPageSize holds the page number. Pull-down resets it to 1 and clears the list on
 * reply, and pull-up raises it by one. The withdrawal type adds a header with the balance, a
 * withdraw button and an explanation button in the title bar.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.MituCopperData;
import com.meldaren.recommandationapp.model.RedPackDetailInfo;
import com.meldaren.recommandationapp.model.WithDrawItem;
import com.meldaren.recommandationapp.model.WithDrawListInfo;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.ui.popdialog.RedPackBindWxDialogFragment;
import com.meldaren.recommandationapp.ui.popdialog.ShareDialogFragment;
import com.meldaren.recommandationapp.ui.webview.X5WebviewActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 红包、咪兔币收支及提现记录列表页面
 */
public class MituCopperListFragment extends BaseFragment implements View.OnClickListener,
                                          PullToRefreshBase.OnRefreshListener<ListView>{


    //1代表发出的红包，2代表领取到的红包，3代表咪兔币收支记录，4代表提现记录
    public static String PAGE_TYPE = "page_type";
    //领取到的红包
    private static String RECEIVESTR = "receiveRecordList";

    //发出的红包列表
    private static String SENDSTR = "sendRedPackList";

    //咪兔币收支记录
    private static String RECORDSTR = "allIntergralRecordList";

    private static String WITHDRAWSTR = "redpackWITHDRAWList";

    /**
     * Pull-to-refresh list. Both refresh directions report to this fragment through onRefresh
     * callbacks.
     */
    private PullToRefreshListView mListView;
    /**
     * Stub for the empty page, inflated by showEmptyPage at most once.
     */
    private ViewStub mStub ;

    public static final int SEDN_REDPACK = 1; //发出的红包列表

    public static final int RECIEVE_REDPACK = 2; //领取的红包列表

    public static final int COPPER_RECORD = 3; //咪兔币收支记录列表

    public static final int WITHDRAW_RECORD = 4; //提现记录

    /**
     * The message code that mHandler handles. Network callbacks send it to hand a loaded page, or
     * null, to the handler.
     */
    private static final int GET_DATA_SUCCESS = 10001;
    BaseActivity mContext;


    /**
     * Stays 1, the sent red pack list, when no arguments are given or the bundle has no page type.
     */
    private int mPageType = 1;

    /**
     * mTitle, mSubTitle and mIconImage are copied from a sent-list reply in startQuery and read by
     * the share button in each adapter row.
     */
    private String mTitle;

    private String mSubTitle;

    private String mIconImage;

    /**
     * Read from the "intent_data" argument. The withdrawal header reads its bind flag, nickname
     * and amount, so that page expects it to be supplied.
     */
    private MituCopperData mCopperData;

    private TextView mWithDrawButton;

    private TextView mTotalMoneyTv;

    private View mWithDrawHeadView;

    /**
     * Page number of the last page requested, not a page size. It starts at 1.
     */
    private int mPageSize = 1;

    /**
     * The adapter keeps this same list object, so items added here show up after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList<? extends  Object> mDataList = new ArrayList<>();
    private RedPackListAdapter mAdapter;

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the list is changed
     * and the adapter refreshed on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_DATA_SUCCESS:

                    JianjianLoading.dismissLoading(500);
                    // obj is null when the parser found an empty data field. A null list and an
                    // empty list are handled the same way.
                    ArrayList temList = (ArrayList) msg.obj;
                    if(temList != null && temList.size() != 0){
                        mDataList.addAll((ArrayList) msg.obj);
                    }else {
                        // An empty first load shows the empty page. An empty later page only shows
                        // a toast. For example, if 40 rows are loaded and page 3 returns [], the
                        // rows stay and the toast appears.
                        if(mDataList.size() == 0){
                            showEmptyPage();
                        }else {
                            Toast.makeText(mContext,"没有更多的数据",Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs even for an empty reply, so the adapter is attached and the withdrawal
                    // balance is shown on the first load.
                    fillData();
                    mListView.onPullUpRefreshComplete();
                    mListView.onPullDownRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity. The adapter and the dialogs
        // use it as their context.
        mContext = (BaseActivity) getActivity();
        Bundle bundle = getArguments();
        if(bundle != null){
            // Falls back to 1 when the key is missing.
            mPageType = bundle.getInt(PAGE_TYPE,1);
            mCopperData = (MituCopperData) bundle.getSerializable("intent_data");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the pull list (pull_listview) and the empty-page stub
        // (stub_layout) that onViewCreated looks up.
        return View.inflate(mContext, R.layout.pulldownrefresh_nomsg_layput,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
        mStub = (ViewStub) view.findViewById(R.id.stub_layout);
        mListView.setPullLoadEnabled(true);
        mListView.setOnRefreshListener(this);
        setupHeader(view);
        // The header is added before fillData sets the adapter. On older Android versions,
        // addHeaderView must be called before setAdapter.
        if(mPageType == WITHDRAW_RECORD){
            initHeadView();
            mListView.getRefreshableView().addHeaderView(mWithDrawHeadView);
        }

        // The spinner is closed by mHandler after a reply, or by onFailed, each with a 500 ms
        // delay.
        JianjianLoading.showLoading(mContext);
        if(mPageType == WITHDRAW_RECORD){
            getWithDrawInfo(true);
        }else {
            startQuery(true);
        }
    }

    /**
     * Builds the withdrawal header. Its button opens a different dialog depending on whether the
     * account is bound.
     */
    private void initHeadView() {
        mWithDrawHeadView = View.inflate(mContext,R.layout.mitu_copper_receive_headview,null);
        mTotalMoneyTv = (TextView) mWithDrawHeadView.findViewById(R.id.total_money);
        mWithDrawButton = (TextView) mWithDrawHeadView.findViewById(R.id.mitu_redpack_button);
        mWithDrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound account gets the withdraw dialog with the raw amount and the nickname.
                // An unbound account gets the bind dialog.
                if(mCopperData.isWeiXinBinded){
                    WithDrawCashDialogFragment withDrawCashDialogFragment = new WithDrawCashDialogFragment();
                    Bundle args = new Bundle();
                    // Passes moneyAmount unchanged. fillData divides the same value by 100 only
                    // for display.
                    args.putFloat("TOTAL_CASH",mCopperData.moneyAmount);
                    args.putString("WX_NAME",mCopperData.weiXinNickName);
                    withDrawCashDialogFragment.setArguments(args);
                    withDrawCashDialogFragment.show(getActivity().getSupportFragmentManager(),"");
                }else {
                    RedPackBindWxDialogFragment redPackBindWxDialogFragment = new RedPackBindWxDialogFragment();
                    redPackBindWxDialogFragment.show(getActivity().getSupportFragmentManager(),"");
                }
            }
        });
    }


    @Override
    protected void setupHeader(View rootView) {
        super.setupHeader(rootView);
        if(mPageType == WITHDRAW_RECORD){
            TextView rightButton = (TextView) rootView.findViewById(R.id.tv_publish_button);
            rightButton.setBackgroundColor(getResources().getColor(R.color.BG_WHITE));
            rightButton.setTextColor(getResources().getColorStateList(R.color.header_background));
            rightButton.setText("提现说明");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,X5WebviewActivity.class);
                    intent.putExtra("channel","http://www.app.example/event/my2015/termsWithdraw.html");
                    intent.putExtra("channel_name","提现说明");
                    startActivity(intent);

                }
            });
        }
    }

    @Override
    protected String getHeaderTitle() {
        // Maps the page type to a title. A type outside 1 to 4 gives an empty title.
        return  mPageType == SEDN_REDPACK ? "发出的红包" : mPageType == RECIEVE_REDPACK ? "领取的红包" : mPageType == COPPER_RECORD ? "咪兔币收支记录" : WITHDRAW_RECORD == mPageType ? "零钱" : "";
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Creates the adapter on the first call only. Later calls just notify it. For example, a
     * moneyAmount of 1250 is shown as 12.5 followed by the yuan sign, because of the float
     * division by 100.
     */
    public void fillData(){
        if(mAdapter == null){
            mAdapter = new RedPackListAdapter(mContext,mDataList);
            mListView.getRefreshableView().setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        if(mPageType == WITHDRAW_RECORD){
            mTotalMoneyTv.setText(mCopperData.moneyAmount / 100f  +"元");
        }

    }


    private void showEmptyPage(){
        // 空页面只能展开一次，已展开时直接返回
        if(mStub.getParent() == null){
            return;
        }
        View view = mStub.inflate();
        TextView  mEmptyTv =  (TextView) view.findViewById(R.id.empty_text);
        ImageView  mEmptyImg = (ImageView) view.findViewById(R.id.empty_img);
        mEmptyImg.setVisibility(View.GONE);;
        // The three list types hide the list behind the empty text. The withdrawal type keeps the
        // list visible, so its header with the balance and button stays on screen.
        if(mPageType == SEDN_REDPACK){
            mEmptyTv.setText("暂无内容");
            mListView.setVisibility(View.GONE);
        }else if(mPageType == RECIEVE_REDPACK){
            mEmptyTv.setText("暂无内容");
            mListView.setVisibility(View.GONE);
        }else if(mPageType == COPPER_RECORD){
            mEmptyTv.setText("暂无内容");
            mListView.setVisibility(View.GONE);
        }else if(WITHDRAW_RECORD == mPageType){
            mEmptyTv.setText("暂无内容");
        }
    }

    /**
     * Loads a page of one of the three red pack or coin lists. isPullDown chooses whether the
     * reply replaces or extends mDataList.
     */
    private void startQuery(final boolean isPullDown){
        MituCopperListMessage message =new MituCopperListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET,mPageType);
        // A pull-down always restarts at page 1. A pull-up uses the number already raised in
        // onPullUpToRefresh.
        if(isPullDown){
            mPageSize = 1;
        }
        message.setParam("page",mPageSize);
        message.setParam("token", UserAccountInfo.getInstance().getSession());
        message.setFusionCallBack(new FusionCallBack(){
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                // The list is cleared before the new page is posted, so a first-page reply
                // replaces old rows instead of adding to them.
                if(isPullDown || mPageSize == 1){
                    mDataList.clear();
                    mPageSize = 1;
                }

                // Null when the reply's data field was empty. The handler treats that like an
                // empty page.
                ArrayList<RedPackDetailInfo> temp = (ArrayList<RedPackDetailInfo>) message.getResponseData();
                Message mHandleMsg = Message.obtain();
                mHandleMsg.what = GET_DATA_SUCCESS;
                mHandleMsg.obj = temp;
                mHandler.sendMessage(mHandleMsg);
                mListView.setPullLoadEnabled(true);
                // Page type 1 is SEDN_REDPACK. Only that reply carries the share title, comment
                // and image that the share button needs.
                if(mPageType == 1){
                    mTitle = ((MituCopperListMessage)message).getmTitle();
                    mSubTitle = ((MituCopperListMessage)message).getmSubTitle();
                    mIconImage =  ((MituCopperListMessage)message).getmIconUrl();
                }
            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
                mListView.onPullUpRefreshComplete();
                mListView.onPullDownRefreshComplete();
                // The list is left as it was. A failed pull-up gives back its page number and
                // turns pull-up loading on again.
                if(!isPullDown){
                    mPageSize--;
                }
                mListView.setPullLoadEnabled(true);
                JianjianLoading.dismissLoading(500);
            }
        });
        // The request is handed to the FusionBus instance for this context. The callbacks above
        // run when it finishes or fails.
        FusionBus.getInstance(mContext).sendMessage(message);
    }


    /**
     * Withdrawal counterpart of startQuery, with the same page rules. The token is added by the
     * message constructor. The posted value is the list inside the reply, or null.
     */
    private void getWithDrawInfo(final boolean isPullDown){
        WithDrawListMessage withDrawListMessage = new WithDrawListMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        if(isPullDown){
            mPageSize = 1;
        }
        withDrawListMessage.setParam("page",mPageSize);
        withDrawListMessage.setFusionCallBack(new FusionCallBack(){
            @Override
            public void onFinish(FusionMessage message) {
                super.onFinish(message);
                if(isPullDown || mPageSize == 1){
                    mDataList.clear();
                    mPageSize = 1;
                }

                WithDrawListInfo templist = (WithDrawListInfo) message.getResponseData();
                Message mHandleMsg = Message.obtain();
                mHandleMsg.what = GET_DATA_SUCCESS;
                mHandleMsg.obj = templist == null ? null : templist.list;
                mHandler.sendMessage(mHandleMsg);
                mListView.setPullLoadEnabled(true);
                // Ends both refresh indicators at once. mHandler ends them again after appending
                // the rows.
                mListView.onPullUpRefreshComplete();
                mListView.onPullDownRefreshComplete();
            }

            @Override
            public void onFailed(FusionMessage message) {
                super.onFailed(message);
                mListView.onPullUpRefreshComplete();
                mListView.onPullDownRefreshComplete();
                if(!isPullDown){
                    mPageSize--;
                }
                mListView.setPullLoadEnabled(true);
                JianjianLoading.dismissLoading(500);
            }
        });
        FusionBus.getInstance(getActivity()).sendMessage(withDrawListMessage);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if(mPageType == WITHDRAW_RECORD){
            getWithDrawInfo(true);
        }else {
            startQuery(true);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loading stays off until a response turns it back on in onFinish or onFailed, so one scroll
        // can't start several loads at once. The page number is raised before the request, so the
        // new value is the page that gets requested.
        mListView.setPullLoadEnabled(false);
        // For example, with page 2 shown, a pull-up requests page 3. If that request fails,
        // onFailed sets the number back to 2.
        mPageSize++;
        if(mPageType == WITHDRAW_RECORD){
            getWithDrawInfo(false);
        }else {
            startQuery(false);
        }
    }






    /**
     * Adapter over the fragment's shared list. Each row's item type and layout depend on the outer
     * mPageType: RedPackDetailInfo for types 1 to 3 and WithDrawItem for type 4.
     */
    public class RedPackListAdapter extends BaseAdapter{

        private BaseActivity mContext;
        private ArrayList<? extends Object> mList;

        public RedPackListAdapter(BaseActivity context,ArrayList<? extends Object>  infoList){
            mContext = context;
            mList = infoList;
        }

        @Override
        public int getCount() {
            return  mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views. Because of that, reason text is hidden on every call, and the
            // sent branch sets or clears the click listener each time.
            if(convertView == null){
                convertView = View.inflate(mContext,R.layout.redpack_item_layout,null);
            }
            TextView entityTv  = (TextView) convertView.findViewById(R.id.entity_name);
            TextView timeStamp  = (TextView) convertView.findViewById(R.id.time_stamp);
            final TextView itemInfo = (TextView) convertView.findViewById(R.id.item_info);
            TextView reasonTv = (TextView) convertView.findViewById(R.id.item_reason);
            reasonTv.setVisibility(View.GONE);
            if(mPageType == SEDN_REDPACK){
                final RedPackDetailInfo item = (RedPackDetailInfo) getItem(position);
                timeStamp.setText(Utils.getStandardDate(item.createTime));
                entityTv.setText(item.title);
                itemInfo.setGravity(Gravity.CENTER);
                // Status 1 turns the label into a share button. Any other status shows a grey
                // label and removes a listener left by a recycled row.
                if(item.status == 1){
                    itemInfo.setText("分享");
                    itemInfo.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
                    itemInfo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_f57c5f_14dpcorner));
                    itemInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进行分享
                            Bundle bundle = new Bundle();
                            // Combines the share fields from the latest sent-list reply with this
                            // item's own share URL.
                            bundle.putSerializable("title", mTitle);
                            bundle.putSerializable("description",mSubTitle);
                            bundle.putSerializable("WEB_URI",item.shareUrl);
                            bundle.putSerializable("url",mIconImage);
                            bundle.putSerializable("redpack_share_title","红包已经为你准备好");
                            bundle.putSerializable("content","分享到微信，与好友同乐吧");
                            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                            shareDialogFragment.setArguments(bundle);
                            FragmentTransaction ft =	mContext.getSupportFragmentManager().beginTransaction();
                            ft.add(shareDialogFragment,"");
                            // commitAllowingStateLoss lets the dialog be added after the activity
                            // has saved its state without throwing. In that case the dialog may
                            // not come back after a restore.
                            ft.commitAllowingStateLoss();
                        }
                    });
                }else {
                    itemInfo.setText("已抢完");
                    itemInfo.setTextColor(mContext.getResources().getColorStateList(R.color.BG_WHITE));
                    itemInfo.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_cccccc_14dpcorner));
                    itemInfo.setOnClickListener(null);
                }
            }else if(mPageType == WITHDRAW_RECORD){
                WithDrawItem item = (WithDrawItem) getItem(position);
                if(item == null){
                    convertView = null;
                }else {
                    timeStamp.setText(Utils.formatDate(mContext,item.createTime));
                    // Withdrawal status 0 means under review, 1 means paid out and 2 means failed.
                    if(item.status == 0){
                        entityTv.setText("正在审核");
                    }else if(item.status == 1){
                        entityTv.setText("已经发放");
                    }else if(item.status == 2){
                        entityTv.setText("提现失败");
                    }
                    timeStamp.setText(Utils.formatDate(mContext,item.createTime));
                    // The amount is in hundredths. For example, 599 is shown as 5.99 followed by
                    // the yuan sign.
                    itemInfo.setText( item.amount / 100f  +"元");
                }
            }else {
                RedPackDetailInfo item = (RedPackDetailInfo) getItem(position);
                timeStamp.setText(Utils.getStandardDate(item.createTime));
                entityTv.setText(item.title);
                // Received red packs show the amount divided by 100. Coin records show
                // integralAmount with a sign: positive 1 gives "+30", and anything else gives
                // "-30" for an amount of 30.
                if(mPageType == RECIEVE_REDPACK){
                    itemInfo.setText( item.amount / 100f  +"元");
                }else {
                    if(item.positive == 1){
                        itemInfo.setText("+"+item.integralAmount);
                    }else {
                        itemInfo.setText("-"+item.integralAmount);
                    }
                }

            }
            return convertView;
        }
    }



    /**
     * Request for the three red pack or coin lists. It picks the action by page type, parses the
     * matching array and, for sent lists, keeps the share details for the fragment to read.
     */
    class MituCopperListMessage extends JsonNetTaskMessage<ArrayList<RedPackDetailInfo>>{

        private String mShareUrl;

        private int mPageType;

        private String mTitle;

        private String mSubTitle;

        private String mIconUrl;

        public String getmTitle() {
            return mTitle;
        }

        public String getmSubTitle() {
            return mSubTitle;
        }

        public String getmIconUrl() {
            return mIconUrl;
        }

        public String getmShareUrl() {
            return mShareUrl;
        }

        /**
         * Types other than 1 and 2 use the all-records action. This is the action used for coin
         * records.
         */
        public MituCopperListMessage(HTTP_TYPE httpType,int pageType) {
            super(httpType);
            mPageType = pageType;
            if(mPageType == SEDN_REDPACK){
                setRequestAction("integral/getPersonalSendList");
            }else if(mPageType == RECIEVE_REDPACK){
                setRequestAction("integral/getPersonalReceiveList");
            }else {
                setRequestAction("integral/getPersonalAllList");
            }
        }

        @Override
        public ArrayList<RedPackDetailInfo> parseNetTaskResponse(String response) throws JianjianJSONException {
            JSONObject object = JSONObject.parseObject(response);
            String errCode = object.getString("errCode");
            // Any errCode other than empty or "0" is thrown with its code and errMsg.
            // Integer.parseInt throws NumberFormatException if the code is not numeric.
            if(!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode,"0")){
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(errCode);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw  exception;
            }
            ArrayList<RedPackDetailInfo> list = null;
            String data = object.getString("data");
            // An empty data field gives null, not an empty list.
            if(TextUtils.isEmpty(data)){
                list =  null;
            }else {
                String listData;
                // The array key depends on the page type. Only the sent list also reads the share
                // URL, comment, image and title from the same data object.
                if(mPageType == SEDN_REDPACK){
                    listData = object.getJSONObject("data").getString(SENDSTR);
                    mShareUrl =  object.getJSONObject("data").getString("shareUrl");
                    mSubTitle =  object.getJSONObject("data").getString("comment");
                    mIconUrl =  object.getJSONObject("data").getString("shareImg");
                    mTitle =  object.getJSONObject("data").getString("title");
                }else if(mPageType == RECIEVE_REDPACK){
                    listData = object.getJSONObject("data").getString(RECEIVESTR);
                }else {
                    listData = object.getJSONObject("data").getString(RECORDSTR);
                }
                // fastjson maps each array element onto RedPackDetailInfo.
                list = (ArrayList<RedPackDetailInfo>) JSON.parseArray(listData,RedPackDetailInfo.class);
            }
            return list;
        }

        @Override
        protected ArrayList<RedPackDetailInfo> parseNetTaskResponse(org.json.JSONObject response) throws JSONException {
            return null;
        }
    }


    /**
     * Request for the withdrawal list. It adds the session token itself, so callers only set the
     * page.
     */
    class WithDrawListMessage extends JsonNetTaskMessage<WithDrawListInfo> {

        public WithDrawListMessage(HTTP_TYPE httpType) {
            super(httpType);
            setRequestAction("redpack/withdrawlist");
            setParam("token", UserAccountInfo.getInstance().getSession());
        }

        @Override
        public WithDrawListInfo parseNetTaskResponse(String response) throws JianjianJSONException {
            JSONObject object = JSONObject.parseObject(response);
            String errCode = object.getString("errCode");
            // Uses the same error rule as the red pack parser: a non-empty errCode other than "0"
            // becomes a thrown exception.
            if(!TextUtils.isEmpty(errCode) && !TextUtils.equals(errCode,"0")){
                JianjianJSONException exception = new JianjianJSONException();
                exception.error = Integer.parseInt(errCode);
                String errMsg = object.getString("errMsg");
                exception.message = errMsg;
                throw  exception;
            }
            WithDrawListInfo list = null;
            String data = object.getString("data");
            // An empty data field returns null. getWithDrawInfo then posts null, which leads to
            // the empty page or the no-more toast.
            if(TextUtils.isEmpty(object.getString("data"))){
                list =  null;
            }else {
                list =JSON.parseObject(data,WithDrawListInfo.class);
            }
            return list;
        }

        @Override
        protected WithDrawListInfo parseNetTaskResponse(org.json.JSONObject response) throws JSONException {
            return null;
        }
    }
}
