/*
 * Callback through which a Fragment and its tag are handed on.
 */
package com.meldaren.recommandationapp.controller;

import android.support.v4.app.Fragment;

public interface OnPushFragmentListener {
    public void onPushFragment(Fragment fragment, String tag);
}
