/*
 * Shows a fixed-size dialog for choosing the column to publish into, with a footer row that opens
 * the create-column screen. Rows come from the "intent_data" argument, or from a
 * PublishSelectColumnMessage sent over FusionBus when the list runs its pull-down refresh. A
 * successful reply refills the shared mColumnList and redraws it through fillData. A tap hands the
 * item to the optional listener and closes the dialog.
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
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.mvp.Publish.adapter.PublishSelectColumnAdapter;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.netmessage.PublishSelectColumnMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.CreateColumnActivity;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshBase;
import com.meldaren.recommandationapp.ui.widget.pulltorefresh.PullToRefreshListView;
import com.meldaren.recommandationapp.util.Utils;

import java.util.ArrayList;

public class PublishSelectColumnFragment extends DialogFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private BaseActivity mContext;

    private PullToRefreshListView mPtrLvRec;
    private PublishSelectColumnAdapter mColumnAdapter;

    /**
     * Shared by the adapter and the row-click lookup, and refilled in place so the adapter always
     * reads the current rows.
     */
    private ArrayList<PublishSelectColunmItem> mColumnList = new ArrayList<>();

    private View mCloseIcon;
    private View mCreateColumnView;
    private TextView mTvTitle;

    public interface OnColumnSelectedListener {
        void columnSelected(PublishSelectColunmItem data);
    }

    public OnColumnSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnColumnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Optional: when it is null, choosing a column only closes the dialog.
     */
    private OnColumnSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog exists for the no-title theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        mContext = (BaseActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<PublishSelectColunmItem> temp = (ArrayList<PublishSelectColunmItem>) bundle
                    .getSerializable("intent_data");
            // Only a non-empty argument list is copied; otherwise the rows are fetched once the
            // view exists.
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
        // An empty list starts the pull-down refresh. Unlike the tag dialog, filling preloaded
        // rows waits until the footer has been added below.
        if (mColumnList.size() == 0) {
            mPtrLvRec.doPullRefreshing(true, 500);
        }
        mCloseIcon = view.findViewById(R.id.close_icon);
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });


        mTvTitle = (TextView)view.findViewById(R.id.tv_title);
        mTvTitle.setText("选择专栏，马上发布");

        // The create-column row is a footer view, not an adapter item, so it has its own click
        // listener and is never looked up in mColumnList.
        mCreateColumnView = View.inflate(mContext, R.layout.layout_create_column_in_publish, null);


	mCreateColumnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CreateColumnActivity.class);
                        intent.putExtra("from_publish", true);
                        // The request goes through the host activity's startActivityForResult with
                        // request code 0, so the result returns to that activity rather than to
                        // this fragment. The "from_publish" extra tells the create screen where it
                        // was opened from.
                        mContext.startActivityForResult(intent, 0);
                    }
                });

                // The footer is added before any setAdapter call. Older ListView versions accept
                // footers only before an adapter is set.
                mPtrLvRec.getRefreshableView().addFooterView(mCreateColumnView);
        // Preloaded rows are drawn here; when the list starts empty, the query's reply calls
        // fillData instead.
        if (mColumnList.size() > 0) {
            fillData();
        }
    }


    private void initPullListView() {
        mPtrLvRec.setPullLoadEnabled(false);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mColumnList directly, which matches the adapter's rows because
                // both read the same list.
                PublishSelectColunmItem item = mColumnList.get(position);
                if (listener != null) {
                    listener.columnSelected(item);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * The adapter is built once over mColumnList, and later calls only re-attach and notify it
     * after the rows change. Both refresh indicators are then ended, whichever direction started
     * the query.
     */
    private void fillData() {
        if (mColumnAdapter == null) {
            mColumnAdapter = new PublishSelectColumnAdapter(mContext, mColumnList);
        }
        mPtrLvRec.getRefreshableView().setAdapter(mColumnAdapter);
        mColumnAdapter.notifyDataSetChanged();
        mPtrLvRec.onPullUpRefreshComplete();
        mPtrLvRec.onPullDownRefreshComplete();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        startQuery();
    }

    private void startQuery() {
        PublishSelectColumnMessage msg = new PublishSelectColumnMessage();
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The previous rows are dropped before the reply's rows are added, so a repeated
                // refresh shows each column once rather than appending duplicates.
                mColumnList.clear();
                mColumnList.addAll((ArrayList<PublishSelectColunmItem>) msg.getResponseData());

                fillData();
            }

            @Override
            public void onFailed(FusionMessage msg) {
                // On failure the current list is left as it is and the refresh indicator is ended.
                super.onFailed(msg);
                mPtrLvRec.onPullUpRefreshComplete();
                mPtrLvRec.onPullDownRefreshComplete();

            }

        });

        FusionBus.getInstance(mContext).sendMessage(msg);
    }
}
