/*
 * A paste panel dialog that, when its view is built, fills an input field with the clipboard text
 * and then empties the clipboard. The caller sets the button listener and hint before showing, and
 * on click reads the edited text through getPasteString. Dismissing hides the soft keyboard for
 * the host activity's window.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.ui.BaseActivity;

public class PopPastePanelFragment extends DialogFragment {

    private View.OnClickListener listener;
    private EditText inputArea;
    private TextView okButton;
    /**
     * Host; the cast in onCreate requires a BaseActivity, and it supplies the clipboard and input
     * services.
     */
    private BaseActivity mContext;
    private String mHint;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
        mContext = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.pop_pastepanel_layout, null);
        inputArea = (EditText) view.findViewById(R.id.input_area);
        okButton = (TextView) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(listener);
        inputArea.setHint(mHint);
        checkPaste();
        return view;
    }


    /**
     * Must run after inputArea exists. The cursor is moved to the end of the pasted text; with no
     * clipboard text the field is empty and the cursor sits at 0. The clipboard is then emptied,
     * so a later panel finds nothing to paste.
     */
    public void checkPaste() {
        ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        inputArea.setText(clip.getText());
        inputArea.setSelection(inputArea.getText().length());
        clip.setText("");
    }

    public void setonButtonClick(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Valid only once the view is created; before that inputArea is null.
     */
    public String getPasteString() {
        return inputArea.getText().toString();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the activity window's token before the normal dismiss
        // handling runs.
        imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
        super.onDismiss(dialog);
    }

    /**
     * Like setonButtonClick, called before the panel is shown: the hint is applied when the view
     * is created.
     */
    public void setInputAreaHit(String hitStr) {
        mHint = hitStr;
    }
}
