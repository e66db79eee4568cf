/*
 * Shows a no-title dialog with two gender options, sized to its content over a rounded white
 * background. The caller's listener receives clicks on both options and can tell them apart by
 * view id, so it must be set before the view is created.
 */
package com.meldaren.recommandationapp.ui.popdialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralenex.R;

public class GenderChooseFragment extends DialogFragment {

    private TextView male;
    private TextView famale;
    private View.OnClickListener clickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jianjianDialig3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window win = getDialog().getWindow();
        win.getDecorView().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_ffffff_7dpcorner));
        WindowManager.LayoutParams lp = win.getAttributes();
        // Both dimensions set to WRAP_CONTENT make the window only as large as the inflated
        // layout.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        View v = inflater.inflate(R.layout.gender_choose_layout_list, container, false);
        male = (TextView) v.findViewById(R.id.male);
        famale = (TextView) v.findViewById(R.id.female);

        // Both options share one listener; with none set, taps on them do nothing.
        male.setOnClickListener(clickListener);
        famale.setOnClickListener(clickListener);
        return v;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
