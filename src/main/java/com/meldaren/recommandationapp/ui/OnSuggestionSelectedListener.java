/*
 * Callback that receives the SuggestionData item the user picked from a suggestion list.
 */
package com.meldaren.recommandationapp.ui;

import com.meldaren.recommandationapp.data.SuggestionData;

public interface OnSuggestionSelectedListener {

	void onSuggestionItemSelected(SuggestionData suggestionData);

}
