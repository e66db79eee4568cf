/*
 * Observable tagged with an int channel type. setChanged is made public so the registry can mark
 * it.
 */
package com.meldaren.recommandationapp.app;

import java.util.Observable;

public class JianjianObservable extends Observable {

	private int observalbeType = -1;

	public JianjianObservable(int type) {
		observalbeType = type;
	}

	public int getObservableType() {
		return observalbeType;
	}

	@Override
	public void setChanged() {
		super.setChanged();
	}

}
