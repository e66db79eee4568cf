/*
 * Holds one row's icon, name label and selection image views for reuse.
 */
package com.meldaren.recommandationapp.mvp.photolist.view;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{
	public ImageView icon;
	public TextView name;
	public ImageView select;
}
