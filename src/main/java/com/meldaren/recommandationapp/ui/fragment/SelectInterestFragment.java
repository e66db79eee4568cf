/*
 * Loads interest tags from the server into a grid, lets the user toggle tags, and once at least
 * the server-given minimum is chosen, saves the chosen tag ids and opens MainFragmentsActivity.
 * Control runs from onViewCreated to initView, which wires the listeners and calls startQuery. The
 * GetInterestList reply supplies both the list and the minimum, and fillData then binds them to
 * the adapter. mSelectList is shared state: the grid click handler toggles it and the adapter's
 * getView reads it to draw selection overlays. On confirm, sendSelectMsg posts the ids; the parse
 * step records a preference flag and broadcasts a refresh before onFinish switches activities.
 */
package com.meldaren.recommandationapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.InterestItem;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.JianjianJSONException;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.MainFragmentsActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectInterestFragment extends BaseFragment {
    /**
     * Used as a key prefix: the logged-in user's id is appended, so each account gets its own
     * flag, while the without-login key is stored as is.
     */
    public final static String HAVE_SELECT_INTEREST_WITH_LOGIN = "selected_user_interest";
    public final static String HAVE_SELECT_INTEREST_WITHOUT_LOGIN = "have_select_interest_without_login";

    private BaseActivity mContext;
    private TextView mGotoMitu;//点击跳转
    private GridView mGridView;
    private InterestItemAdapter mAdapter;

    private ArrayList<InterestItem> mInterestList;
    /**
     * Filled from the server's "selectNum" when the list query finishes; it is 0 until then, so
     * the confirm check passes with any count before that.
     */
    private int mMinSelectNum;

    /**
     * contains and remove here use InterestItem's equals, so toggling depends on how that class
     * compares items.
     */
    private ArrayList<InterestItem> mSelectList = new ArrayList<>();//已选中的兴趣
    /**
     * Codes of the six built-in tags; getDefaultImage maps each to a bundled drawable instead of
     * the item's own image URL.
     */
    private static final int SHOPPING_CODE = 1;
    private static final int VIDEO_CODE = 2;
    private static final int BOOK_CODE = 3;
    private static final int APP_CODE = 4;
    private static final int PUBLICNUMBER_CODE = 5;
    private static final int FOOD_CODE = 6;
    private View mFragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and kept in a field, because onViewCreated looks up child
        // views on it rather than on its own argument.
        mFragmentView = View.inflate(mContext, R.layout.interest_select_fragment, null);
        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mGridView = (GridView)mFragmentView.findViewById(R.id.interest_list);
        mGotoMitu = (TextView)mFragmentView.findViewById(R.id.goto_mitu_button);
        // Views are found before initView runs, because its listeners and the query it starts use
        // mGridView and mGotoMitu.
        setupHeader(mFragmentView);
        initView();
    }

    private void initView() {
        mGotoMitu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectList.size() < mMinSelectNum) {
                    Toast.makeText(mContext, "最少选择"+mMinSelectNum+"个兴趣", Toast.LENGTH_SHORT).show();
                } else {
                    // This loading dialog is closed in both the success and the failure callback
                    // of sendSelectMsg.
                    JianjianLoading.showLoading(mContext);
                    sendSelectMsg();
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mInterestList directly; the adapter shows the same list in
                // the same order, so positions line up.
                InterestItem tempItem = mInterestList.get(position);
                if(mSelectList.contains(tempItem)) {
                    mSelectList.remove(tempItem);
                }
                else {
                    mSelectList.add(tempItem);
                }

                // Three label states follow. With a minimum of 3, two picks show "(2/3)" in gray
                // and three picks show the plain label in the header color. With a minimum of 0
                // and no picks, the first block hides the button, but the last block shows it
                // again because 0 >= 0.
                if(mSelectList.size() == 0) {
                    mGotoMitu.setText("进入咪兔");
                    mGotoMitu.setVisibility(View.GONE);
                }

                if(mSelectList.size() > 0 && mSelectList.size() < mMinSelectNum) {
                    mGotoMitu.setText("进入咪兔(" + mSelectList.size() + "/" + mMinSelectNum + ")");
                    mGotoMitu.setVisibility(View.VISIBLE);
                    mGotoMitu.setTextColor(mContext.getResources().getColorStateList(R.color.color999999));
                }

                if(mSelectList.size() >= mMinSelectNum) {
                    mGotoMitu.setText("进入咪兔");
                    mGotoMitu.setVisibility(View.VISIBLE);
                    mGotoMitu.setTextColor(mContext.getResources().getColorStateList(R.color.header_background));
                }

                // Redraws the grid so getView re-reads mSelectList and updates the cover overlays.
                mAdapter.notifyDataSetChanged();
            }
        });
        startQuery();
    }

    @Override
    protected String getHeaderTitle() {
        return "选择兴趣，优先为你推荐";
    }

    @Override
    protected void setupHeader(View view) {
        super.setupHeader(view);
        // The back arrow is hidden, and onFragmentBackPressed consumes back presses, so the only
        // way out of this screen is confirming a selection.
        mIvHeaderLeft.setVisibility(View.GONE);
    }

    private void fillData() {
        mAdapter = new InterestItemAdapter(mContext, mInterestList);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Closes the loading dialog once the adapter is bound, passing 300 to dismissLoading.
        JianjianLoading.dismissLoading(300);
    }

    @Override
    public boolean onFragmentBackPressed() {
        return true;//consume事件
    }

    private void startQuery() {
        GetInterestList msg = new GetInterestList(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFailed(FusionMessage msg) {
                // Only delegates to the base callback: fillData is not called, so no adapter is
                // set and the grid stays empty.
                super.onFailed(msg);
            }

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The message object is the GetInterestList built above, so the cast is valid, and
                // its number field was filled by the same parse that produced the list.
                mInterestList = (ArrayList<InterestItem>) msg.getResponseData();
                mMinSelectNum = ((GetInterestList)msg).getNumber();
                fillData();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    private void sendSelectMsg() {
        // Builds a JSON-style array of tag ids, e.g. ids 4, 7, 9 become "[4,7,9]"; the loop closes
        // the bracket on the last item, and the size-zero branch yields "[]".
        StringBuilder sb = new StringBuilder("[");
        int size = mSelectList.size();
        for(int i = 0; i < size; i++) {
            InterestItem ite = mSelectList.get(i);
            sb.append(ite.tagId);
            if(i == size -1) {
                sb.append("]");
            }
            else {
                sb.append(",");
            }
        }
        if(size == 0) {
            sb.append("]");
        }
        SendInterestListMsg msg = new SendInterestListMsg(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
        msg.setParam("token", UserAccountInfo.getInstance().getSession());
        msg.setParam("tagIds", sb.toString());
        msg.setFusionCallBack(new FusionCallBack() {

            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                JianjianLoading.dismissLoading();
                // The current activity finishes before MainFragmentsActivity starts; the extras
                // mark the user as new and record where the user came from.
                mContext.finish();
                Intent i = new Intent();
                i.putExtra("IS_NEW_USER", 1);
                i.putExtra("FROM", "注册");
                i.setClass(mContext, MainFragmentsActivity.class);
                startActivity(i);
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                JianjianLoading.dismissLoading();
                Toast.makeText(mContext, msg.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }
        });
        FusionBus.getInstance(mContext).sendMessage(msg);
    }

    /**
     * Request for the "tag/save" action; its String parse handles the server's error envelope and
     * does the local bookkeeping after a successful save.
     */
    class SendInterestListMsg extends JsonNetTaskMessage<Object>{
        public SendInterestListMsg(NetTaskMessage.HTTP_TYPE httpType) {
            super(httpType);
            setRequestAction("tag/save");
            setParam("token", UserAccountInfo.getInstance().getSession());
        }

        @Override
        public Object parseNetTaskResponse(String s) throws JianjianJSONException {
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(s);
            String errCode = object.getString("errCode");
            // A missing or empty errCode counts as success. Any value other than "0" is parsed
            // with Integer.parseInt, so a non-numeric code throws NumberFormatException instead of
            // the custom exception.
            if(!TextUtils.isEmpty(errCode)) {
                if(!TextUtils.equals(errCode, "0")) {
                    JianjianJSONException exception = new JianjianJSONException();
                    exception.error = Integer.parseInt(errCode);
                    String message = object.getString("errMsg");
                    exception.message = message;
                    throw exception;
                }
            }
            // The flag is written during parsing, before onFinish runs, so it is already stored by
            // the time the main activity starts.
            if(UserAccountInfo.isLogin()) {
                AppPrefs.getGlobalInstance().edit().putBoolean(HAVE_SELECT_INTEREST_WITH_LOGIN + UserAccountInfo.getInstance().getId(), true).commit();
            }
            else {
                AppPrefs.getGlobalInstance().edit().putBoolean(HAVE_SELECT_INTEREST_WITHOUT_LOGIN, true).commit();
            }

            // Any receiver registered for this action is asked to reload its content.
            Intent intent = new Intent();// 通过广播通知强制刷新
            intent.setAction("com.bralenex.force_refresh");
            mContext.sendBroadcast(intent);

            // No payload is returned; the onFinish callback does not read response data for this
            // message.
            return null;
        }

        @Override
        protected Object parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            // This org.json overload does no parsing and returns null.
            return null;
        }
    }

    /**
     * Request for the "tag/list" action; it returns the tag list and keeps the minimum selection
     * count in number for getNumber.
     */
    class GetInterestList extends JsonNetTaskMessage<ArrayList<InterestItem>>{
        /**
         * Stays 0 unless the reply carries a non-empty "data" field.
         */
        private int number;

        public GetInterestList(NetTaskMessage.HTTP_TYPE httpType) {
            super(httpType);
            setRequestAction("tag/list");
            setParam("token", UserAccountInfo.getInstance().getSession());
        }

        @Override
        public ArrayList<InterestItem> parseNetTaskResponse(String s) throws JianjianJSONException {
            com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(s);
            String errCode = object.getString("errCode");
            if(!TextUtils.isEmpty(errCode)) {
                if(!TextUtils.equals(errCode, "0")) {
                    JianjianJSONException exception = new JianjianJSONException();
                    exception.error = Integer.parseInt(errCode);
                    String message = object.getString("errMsg");
                    exception.message = message;
                    throw exception;
                }
            }
            // This result is discarded; the check below reads "data" again.
            object.getString("data");
            // An empty or missing "data" gives a null list, which the adapter's getCount treats as
            // zero items.
            if(TextUtils.isEmpty(object.getString("data"))) {
                return null;
            }
            else {
                // The tags come from data.tagList and the minimum from data.selectNum, both read
                // from the same "data" object.
                ArrayList<InterestItem> list = (ArrayList)JSON.parseArray(object.getJSONObject("data").getString("tagList"), InterestItem.class);
                number = object.getJSONObject("data").getInteger("selectNum");
                return list;
            }
        }

        public int getNumber() {
            return number;
        }

        @Override
        protected ArrayList<InterestItem> parseNetTaskResponse(org.json.JSONObject jsonObject) throws JSONException {
            return null;
        }
    }

    /**
     * Inner class so getView can read the fragment's mSelectList; it holds its own reference to
     * the list passed in by fillData.
     */
    class InterestItemAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<InterestItem> mInterestList;

        public InterestItemAdapter(Context context, ArrayList<InterestItem> interestlist) {
            this.mContext = context;
            this.mInterestList = interestlist;
        }

        @Override
        public int getCount() {
            // The null check lets the grid show nothing when the query returned no data.
            return mInterestList == null ? 0 : mInterestList.size();
        }

        @Override
        public InterestItem getItem(int position) {
            return mInterestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when there is one, so every field below must be reset for
            // each position, including the overlay visibility.
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.interest_select_item, null);
            }

            InterestItem item = getItem(position);
            SimpleDraweeView imgView = (SimpleDraweeView)convertView.findViewById(R.id.interest_img);
            TextView name = (TextView)convertView.findViewById(R.id.interest_name);
            View image = convertView.findViewById(R.id.cover_image);
            if(getDefaultImage(item.code) != 0) {//是默认的6种
                imgView.setImageURI(Uri.parse("res://com.bralenex/" + getDefaultImage(item.code)));
            } else {
                imgView.setImageURI(Uri.parse(item.img));
            }
            name.setText(item.name);

            // The cover view is shown only for selected items; hiding it in the else branch clears
            // state left over from a recycled cell.
            if(mSelectList.contains(mInterestList.get(position))) {
                image.setVisibility(View.VISIBLE);
            }
            else {
                image.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Returns 0 for any code outside 1–6; getView treats that as "no built-in image", since
     * generated resource ids are never 0.
     */
    private int getDefaultImage(int code) {
        switch (code) {
            case SHOPPING_CODE:
                return R.drawable.shopping_tag;
            case VIDEO_CODE:
                return R.drawable.video_tag;
            case BOOK_CODE:
                return R.drawable.book_tag;
            case APP_CODE:
                return R.drawable.app_tag;
            case PUBLICNUMBER_CODE:
                return R.drawable.public_tag;
            case FOOD_CODE:
                return R.drawable.food_tag;
            default:
                return 0;
        }
    }

}
