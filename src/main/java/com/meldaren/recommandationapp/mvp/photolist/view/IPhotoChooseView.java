/*
 * Callbacks a photo-picking screen's view gets to refresh its list and labels.
 */
package com.meldaren.recommandationapp.mvp.photolist.view;

public interface IPhotoChooseView {
	
	public void refreshPhotoList();
	public void upDateAblumTitleTv(String albumName);
	public void upDateSelectButton(String content);

}
