package com.meldaren.recommandationapp.ui.widget.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches an input box and tells the listener when the user types a single '@', so the screen can
 * open the friend picker.
 */
public class AtTextWatcher implements TextWatcher {
    private final OnAtInputtedListener mListener;

    public interface OnAtInputtedListener {
        void onAtInputted();
    }

    public AtTextWatcher(OnAtInputtedListener listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a one-character insertion counts, so pasting text or deleting does not trigger it.
        if (mListener != null && count == 1 && s.charAt(start) == '@') {
            mListener.onAtInputted();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
