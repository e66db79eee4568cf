/*
 * Builds a list of AppInfo entries for installed packages that pass filterApp, reading each
 * package's label, version name, icon and package name from the PackageManager. Every call to
 * getAppInfo replaces the appInfos field with a new list and returns it. filterApp keeps updated
 * system apps and any app without the system flag.
 */
package com.meldaren.recommandationapp.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bralenex.R;

import java.util.ArrayList;
import java.util.List;

public class AppInfoManager {
	private Context context; 
	private AppInfo appInfo;
	private List appInfos;
	
	public AppInfoManager( Context context) {
		super();
		this.context = context;
	}
	public List<AppInfo> getAppInfo() {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pakageinfos = pm
				.getInstalledPackages( PackageManager.GET_UNINSTALLED_PACKAGES);
		appInfos = new ArrayList<AppInfo>();
		for (PackageInfo packageInfo : pakageinfos) {

			if (filterApp(packageInfo.applicationInfo)) {
				appInfo = new AppInfo();
				String str = context.getString(R.string.app_name);
				Resources resources =  context.getResources();
				String str_name = resources.getString(R.string.app_name);
				// The label loaded from the package overwrites the resource string read just
				// above, so the listed label is the package's own.
				str_name = packageInfo.applicationInfo.loadLabel(pm).toString();
				appInfo.setLabel(str_name);
				String version = packageInfo.versionName;
				appInfo.setVersionName(version);
				Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);
				appInfo.setIcon(drawable);
				appInfo.setPackageName(packageInfo.packageName);
				appInfos.add(appInfo);
				appInfo = null;
			}
		}
		return appInfos;
	}
	
	/**
	 * Keeps user-installed apps and updated system apps.
	 * 
	 * @param info
	 * @return true if the app should be listed
	 */
	public boolean filterApp(ApplicationInfo info) {
		// An updated system app also carries FLAG_SYSTEM, so this check has to run first; flags
		// with both bits set return true here.
		if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			return true;
		} else if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			return true;
		}
		return false;
	}

}
