/*
 * Declares the five view-binding steps that OperatorViewManager runs in sequence.
 */
package com.meldaren.recommandationapp.operation;

public interface operatorListioner {
	void setbackground();
	void setTitle();
	void setContent();
	void setLeftButton();
	void setRightBUtton();

}
