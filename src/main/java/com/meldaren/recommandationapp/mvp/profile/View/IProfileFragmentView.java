/*
 * Callbacks a profile screen implements so a presenter can fill its header, mark the selected tab,
 * refresh lists, show new-item counts and react to login state.
 */
package com.meldaren.recommandationapp.mvp.profile.View;

import com.meldaren.recommandationapp.mvp.profile.mode.ProfileBean;

public interface IProfileFragmentView {
	
	public void setupProfileHeadView(ProfileBean bean);

	public void tabClickAction(int selection);
	
	public void notifyDataList();

	public void setupNewInfoNotify(int dynamicNum,int newCareNum,int neFansNum,int newPreaiseNum);

	public void setupProfileTitle(boolean isLogin);
	
	public void loginCheckWithLoadData(boolean isLogin);
}
