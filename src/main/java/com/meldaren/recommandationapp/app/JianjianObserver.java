/*
 * Base for observers registered through JianjianObserableCenter. observerTypeList holds the
 * channel types it is subscribed to and is maintained by the center. The deleteObserver methods
 * detach the observer through that shared instance.
 */
package com.meldaren.recommandationapp.app;

import java.util.ArrayList;
import java.util.Observer;

public abstract class JianjianObserver implements Observer {

	@SuppressWarnings("rawtypes")
	public ArrayList<Integer> observerTypeList = new ArrayList();

	public Object obj;
	public static String DATA_CHANGE_TYPE = "DATA_CHANGE_TYPE";

	/**
	 * All three constructors ignore their argument.
	 */
	public JianjianObserver(int value) {
		super();
	}
	
	public JianjianObserver(boolean value) {
		super();
	}
	
	public JianjianObserver() {
		super();
	}


	/**
	 * 取消观察者
	 * 
	 * @param type
	 *            观察数据的类型
	 */
	public void deleteObserver(int type) {
		// Removes only the given type; the no-argument form removes every subscription.
		JianjianObserableCenter.getInstance().deleteObserver(this, type);
	}

	public void deleteObserver() {
		JianjianObserableCenter.getInstance().deleteObserver(this);
	}

}
