package com.meldaren.recommandationapp.ui.base;

import android.support.v4.app.Fragment;

/**
 * Plain support fragment base. Its nested DialogClickListener is the button callback used by the
 * app's alert dialogs.
 */
public class TripBaseFragment extends Fragment {

    /**
     * Called when a dialog button is tapped.
     */
    public interface DialogClickListener {
        void onDialogClickListener();
    }
}
