/*
 * Shows a fixed-size dialog that lists publish columns and lets the user pick one. The list is
 * seeded from the "intent_data" argument in onCreate. If that leaves it empty, onViewCreated
 * starts a pull refresh. A refresh sends a PublishColumnListMessage over FusionBus, and its
 * callback replaces the list and rebinds it through fillData. Tapping a row opens
 * NewPublishActivity with that column item and closes the dialog; mColumnList is shared by the
 * adapter, the click handler and the query callback.
 */
package com.meldaren.recommandationapp.mvp.Publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.Publish.adapter.PublishColumnAdapter;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.netmessage.PublishColumnListMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class PublishColumnSelectFragment extends DialogFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private BaseActivity mContext;

    private PullToRefreshListView mPtrLvRec;

    private View mCloseIcon;
    /**
     * The adapter is given this same list, so it is cleared and refilled in place, and
     * notifyDataSetChanged then shows the new contents.
     */
    private ArrayList<PublishColunmItem> mColumnList = new ArrayList<>();
    private PublishColumnAdapter mColumnAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<PublishColunmItem> temp = (ArrayList<PublishColunmItem>) bundle.getSerializable("intent_data");
            // A missing or empty argument list leaves mColumnList empty, which makes onViewCreated
            // start a refresh instead of binding.
            if (temp != null && temp.size() > 0) {
                mColumnList.addAll(temp);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        win.getDecorView().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
        WindowManager.LayoutParams lp = win.getAttributes();

        // The 298 by 394 dp size is converted to pixels and set on the window before the content
        // view is returned.
        lp.width = Utils.dip2px(298);
        lp.height = Utils.dip2px(394);
        win.setAttributes(lp);

        return View.inflate(mContext, R.layout.layout_publish_column_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPtrLvRec = (PullToRefreshListView) view.findViewById(R.id.list_message);
        initPullListView();
        if (mColumnList.size() == 0) {
            // With no seeded items, a pull refresh is started with a 500 argument instead of
            // binding an empty list.
            mPtrLvRec.doPullRefreshing(true, 500);
        } else {
            fillData();
        }
        mCloseIcon = view.findViewById(R.id.close_icon);
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

    }


    private void initPullListView() {
        // Load-more is turned off, since every query replaces the whole list rather than appending
        // to it.
        mPtrLvRec.setPullLoadEnabled(false);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is used directly as an index into mColumnList, so the list
                // view must add no header rows before the data.
                PublishColunmItem item = mColumnList.get(i);
                Intent intent = new Intent(mContext, NewPublishActivity.class);
                intent.putExtra("intent_data", item);
                mContext.startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
    }

    private void fillData() {
        // The adapter is created once and then reused; later calls only rebind it and notify it of
        // changes.
        if (mColumnAdapter == null) {
            mColumnAdapter = new PublishColumnAdapter(mContext, mColumnList);
        }
        mPtrLvRec.getRefreshableView().setAdapter(mColumnAdapter);
        mColumnAdapter.notifyDataSetChanged();

        // Both refresh indicators are ended because fillData runs after either pull direction and
        // also on the seeded path.
        mPtrLvRec.onPullUpRefreshComplete();
        mPtrLvRec.onPullDownRefreshComplete();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        startQuery();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // A pull-up does the same full reload as a pull-down.
        startQuery();
    }

    private void startQuery() {
        PublishColumnListMessage msg = new PublishColumnListMessage();
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                mColumnList.clear();
                // The response data is cast to a list of PublishColunmItem and replaces the
                // previous contents entirely.
                mColumnList.addAll((ArrayList<PublishColunmItem>) msg.getResponseData());
                fillData();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                super.onFailed(msg);
                // On failure the current list is kept unchanged, and only the refresh indicators
                // are stopped.
                mPtrLvRec.onPullUpRefreshComplete();
                mPtrLvRec.onPullDownRefreshComplete();
            }
        });

        FusionBus.getInstance(mContext).sendMessage(msg);
    }


}
