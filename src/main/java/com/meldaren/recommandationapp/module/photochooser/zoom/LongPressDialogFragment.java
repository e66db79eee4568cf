/*
 * A title-less dialog with one save entry. Its click handler is supplied by the caller through
 * setClickListener and wired to the entry when the view is created, so the handler must be set
 * before the dialog is shown.
 */
package com.meldaren.recommandationapp.module.photochooser.zoom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralenex.R;

public class LongPressDialogFragment extends DialogFragment {
    private TextView saveToLocal;
    private View.OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and only removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.longpress_layout_list, container, false);
        saveToLocal = (TextView) v.findViewById(R.id.save_to_local);
        // The listener is read only here, so setting it after the view exists has no effect on
        // this dialog.
        saveToLocal.setOnClickListener(clickListener);
        return v;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
