/*
 * Shows one shared red-package notification dialog and reacts to the user's choice.
 * getRedPackDialog hands out a static instance, and setData supplies its RedPackNotifyInfo in one
 * of two ways: it updates the views directly while the dialog is showing, or it stores the bundle
 * as arguments for onCreate to read. fillData binds the title, description and action label; the
 * action button opens CommenActivity with page type 5 or 6 depending on the package type. Every
 * dismissal posts a RedPackageSetRedMessage with the package id on FusionBus and clears the static
 * instance, so the next getRedPackDialog call builds a fresh fragment.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.RedPackNotifyInfo;
import com.meldaren.recommandationapp.service.redpackage.RedPackageSetRedMessage;
import com.meldaren.recommandationapp.ui.CommenActivity;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

public class RedPackageDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shared instance returned by getRedPackDialog; onDismiss resets it to null.
     */
    private static RedPackageDialogFragment dialogFragment;
    private View fragmentView;
    private View closeIcon;
    private TextView tvRPTitle;
    private TextView tvRPCount;
    private TextView tvOpenRP;
    /**
     * Package being displayed; while it is null, fillData leaves the texts unset and attaches no
     * listener to the open button.
     */
    private RedPackNotifyInfo packNotifyInfo;

    /**
     * Returns the cached instance, creating a new one when none exists yet or after the previous
     * one was dismissed.
     */
    public static RedPackageDialogFragment getRedPackDialog() {
        if (dialogFragment == null) {
            dialogFragment = new RedPackageDialogFragment();
        }
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.jianjianDialig3);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the bundle that setData stored as arguments while the dialog was not showing.
            packNotifyInfo = (RedPackNotifyInfo) bundle.getSerializable("notify_redpack_info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.redpackage_fragment_layout, null);
        closeIcon = fragmentView.findViewById(R.id.close_icon);
        tvRPTitle = (TextView) fragmentView.findViewById(R.id.red_package_tips);
        tvRPCount = (TextView) fragmentView.findViewById(R.id.red_package_count);
        tvOpenRP = (TextView) fragmentView.findViewById(R.id.open_red_package);
        // Must run after the view lookups above, because fillData writes into those fields.
        fillData();
        return fragmentView;
    }

    /**
     * Called from onCreateView and again from setData while showing; each setter replaces the
     * previous listener, so repeated calls do not stack handlers.
     */
    private void fillData() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        if (packNotifyInfo != null) {
            tvRPTitle.setText(packNotifyInfo.title);
            tvRPCount.setText(packNotifyInfo.description);
            // Type 0 picks the unopened label and the page-5 route in onClick; any other value
            // picks the viewing label and page 6.
            if (packNotifyInfo.type == 0) {
                tvOpenRP.setText("拆红包");
            } else {
                tvOpenRP.setText("查看红包");
            }
            tvOpenRP.setOnClickListener(this);
        }
    }

    /**
     * @param bundle 替换存储的数据
     */
    public void setData(Bundle bundle) {
        // While visible, the new data goes straight to the views; a null bundle just re-runs
        // fillData with the old data. Otherwise the bundle is kept as arguments for onCreate.
        if (getDialog() != null && getDialog().isShowing()) {
            if (bundle != null) {
                packNotifyInfo = (RedPackNotifyInfo) bundle.getSerializable("notify_redpack_info");
            }
            fillData();
        } else {
            setArguments(bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                dismissAllowingStateLoss();
                break;
            case R.id.open_red_package:
                // Type 0 passes the package id under "redPackId" with an empty "From" and logs a
                // ZhugeSDK event before opening page 5; other types open page 6 with an empty
                // bundle.
                if (packNotifyInfo.type == 0) {
                    Bundle b = new Bundle();
                    b.putLong("redPackId", packNotifyInfo.id);
                    b.putString("From", "");
                    Intent i = new Intent(getActivity(), CommenActivity.class);
                    i.putExtra("Bundle", b);
                    i.putExtra("pagetype", 5);
                    HashMap<String, Object> eventObject = new HashMap<>();
                    eventObject.put("position", "首页弹框");
                    eventObject.put("type", "未拆");
                    ZhugeSDK.getInstance().track(getActivity(), "进入红包详情", eventObject);
                    startActivity(i);

                } else {
                    Intent intent = new Intent(getActivity(), CommenActivity.class);
                    intent.putExtra("pagetype", 6);
                    Bundle bundle = new Bundle();
                    intent.putExtra("Bundle", bundle);
                    getActivity().startActivity(intent);
                }
                // Dismisses after either route, which triggers the notification in onDismiss.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path (close icon, action button, cancel) whenever a package was
        // loaded, sending a GET request keyed by its id.
        if (packNotifyInfo != null) {
            RedPackageSetRedMessage m = new RedPackageSetRedMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
            m.setParam("redPackId", packNotifyInfo.id);
            FusionBus.getInstance(getActivity()).sendMessage(m);
        }
        try {
            // Lets the next getRedPackDialog call create a new fragment instead of reusing this
            // dismissed one.
            dialogFragment = null;
        } catch (Exception e) {

        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing the same instance twice is skipped; the call does nothing while the dialog is on
        // screen.
        if (getDialog() != null && getDialog().isShowing()) {

        } else {
            super.show(manager, tag);
        }
    }

    /**
     * Returns the package only while the dialog is visible, so callers get null both before
     * showing and after dismissal.
     */
    public RedPackNotifyInfo getPackNotifyInfo() {
        if (getDialog() == null || !getDialog().isShowing()) {
            return null;
        } else if (packNotifyInfo != null) {
            return packNotifyInfo;
        } else {
            return null;
        }
    }
}
