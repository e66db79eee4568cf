package com.meldaren.recommandationapp.app;

import android.graphics.drawable.Drawable;

/**
 * An installed app: label, package name, version name and icon.
 */
public class AppInfo {

	private String label;
	private String packageName;
	private String versionName;
	private Drawable icon;

	public AppInfo() {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
