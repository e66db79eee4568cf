/*
 * Supplies a wheel's item count, item text and longest label length.
 */
package com.meldaren.recommandationapp.ui.widget.regionwheel;

public interface WheelAdapter {

	int getItemsCount();
	
	String getItem(int index);
	
	int getMaximumLength();
}
