/*
 * Calls the find screen makes on its presenter: the first load, a query, and a render attempt.
 */
package com.meldaren.recommandationapp.mvp.find.presenter;

public interface IFindPresenter {

    public void loadData();

    public void startQuery(boolean isDown);

    public void fillData(boolean isPullDown);

}
