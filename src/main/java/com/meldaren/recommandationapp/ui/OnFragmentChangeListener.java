/*
 * Callback for asking the host to switch to a fragment identified by an int type and a tag.
 */
package com.meldaren.recommandationapp.ui;

public interface OnFragmentChangeListener {

	void swichFragment(int fragmentType,String tag);
}
