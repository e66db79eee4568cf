/*
 * Shows a dialog with a cancel button and a go-to button, both of which close it. The go-to button
 * first calls openWx on the shared WxFriendShare instance. Building the view also copies a fixed
 * text to the clipboard, regardless of any button press.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralenex.R;
import com.meldaren.recommandationapp.share.WxFriendShare;

public class RedPackBindWxDialogFragment extends DialogFragment {

    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = View.inflate(getActivity(), R.layout.redpack_bindwx_dialog, null);
        View cancelButton = fragmentView.findViewById(R.id.cancell_button);
        View gotoWxButton = fragmentView.findViewById(R.id.goto_wx_button);
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs on every view creation and replaces whatever the clipboard held before.
        clipboardManager.setText("mituapp");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        gotoWxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxFriendShare.getWXFriendShare().openWx();
                dismissAllowingStateLoss();
            }
        });
        return fragmentView;
    }
}
