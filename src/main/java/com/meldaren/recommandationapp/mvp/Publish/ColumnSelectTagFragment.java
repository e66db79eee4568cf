/*
 * Shows a fixed-size dialog that lists column items and reports the row the user taps. Items can
 * arrive through the "intent_data" fragment argument; if none do, the list runs its pull-down
 * refresh, and startQuery fetches them with a PublishColumnListMessage over FusionBus. A
 * successful reply refills mColumnList, which is shared by the adapter and the row-click handler,
 * and fillData redraws the list. A tap hands the item to the optional listener and closes the
 * dialog.
 */
package com.meldaren.recommandationapp.mvp.Publish;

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

public class ColumnSelectTagFragment extends DialogFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private BaseActivity mContext;

    private PullToRefreshListView mPtrLvRec;
    private PublishColumnAdapter mColumnAdapter;

    /**
     * Backs both the adapter and the row-click lookup. It is only cleared and refilled in place,
     * never replaced, so the adapter built in fillData keeps pointing at the current rows.
     */
    private ArrayList<PublishColunmItem> mColumnList = new ArrayList<>();

    private View mCloseIcon;

    public interface OnCateorySelectedListener {
        void categorySelected(PublishColunmItem data);
    };

    public OnCateorySelectedListener getListener() {
        return listener;
    }

    public void setListener(OnCateorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Optional: when it is null, a row tap only dismisses the dialog.
     */
    private OnCateorySelectedListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, or the no-title style and theme
        // are not applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        mContext = (BaseActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<PublishColunmItem> temp = (ArrayList<PublishColunmItem>) bundle
                    .getSerializable("intent_data");
            // An absent or empty argument list leaves mColumnList empty, and onViewCreated then
            // loads the rows from the network instead.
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
        // The window is sized to 298 by 394 dp, converted to pixels, so the dialog size does not
        // depend on the inflated layout.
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
        // With nothing preloaded the list asks for its own pull-down refresh, whose listener is
        // this fragment. With preloaded rows the adapter is filled straight away and no request is
        // sent.
        if (mColumnList.size() == 0) {
            mPtrLvRec.doPullRefreshing(true, 500);
        } else {
            fillData();
        }
        mCloseIcon = view.findViewById(R.id.close_icon);
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }


    private void initPullListView() {
        mPtrLvRec.setPullLoadEnabled(false);
        mPtrLvRec.setScrollLoadEnabled(false);
        mPtrLvRec.setOnRefreshListener(this);
        mPtrLvRec.getRefreshableView().setDivider(null);
        mPtrLvRec.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mColumnList directly, so the list and the adapter must hold the
                // same rows in the same order.
                PublishColunmItem item = mColumnList.get(position);
                if (listener != null) {
                    listener.categorySelected(item);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    private void fillData() {
        // The adapter is built only once, over mColumnList. Later refreshes just notify it after
        // the list contents change.
        if (mColumnAdapter == null) {
            mColumnAdapter = new PublishColumnAdapter(mContext, mColumnList);
        }
        mPtrLvRec.getRefreshableView().setAdapter(mColumnAdapter);
        mColumnAdapter.notifyDataSetChanged();
        // Both indicators are ended because either pull direction can have started the query.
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
        PublishColumnListMessage msg = new PublishColumnListMessage();
        msg.setFusionCallBack(new FusionCallBack() {
            @Override
            public void onFinish(FusionMessage msg) {
                super.onFinish(msg);
                // The reply replaces the rows rather than adding to them, so repeated refreshes
                // never duplicate entries.
                mColumnList.clear();
                mColumnList.addAll((ArrayList<PublishColunmItem>) msg.getResponseData());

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
