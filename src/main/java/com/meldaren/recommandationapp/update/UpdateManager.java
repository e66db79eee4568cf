/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the package to
 * external storage and starts its installation. checkUpdate sends the current versionName over the
 * bus and stores the reply in mData; a force flag of 1 shows a dialog whose other button exits the
 * process, otherwise isUpdated decides whether to offer the update, skipping the version saved as
 * ignored in AppPrefs. Accepting opens a progress dialog and starts DownloadApkThread, which
 * writes the file in 1024-byte chunks and posts progress and completion to mHandler. On completion
 * installApk checks that the file carries the installed app's package name and signatures before
 * it starts the system installer and kills the process. mData, progress and cancelUpdate are
 * fields read by both the UI thread and the download thread.
 */
package com.meldaren.recommandationapp.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.data.UpdateResponseData;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.update.AutoUpdateMessage;
import com.meldaren.recommandationapp.ui.JianjianApplication;
import com.meldaren.recommandationapp.ui.base.TripBaseFragment;
import com.meldaren.recommandationapp.ui.view.DialogTextView;
import com.meldaren.recommandationapp.ui.widget.CustomAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 
 * 版本更新管理类
 * 
 * 
 */

public class UpdateManager {
	/**
	 * Replaced by every getInstance call; dialogs and the finishing check use whichever Activity
	 * asked last.
	 */
	private Activity mContext;
	// 通知对话框
	CustomAlertDialog mDialog;
	// 下载对话框
	CustomAlertDialog mProgressDialog;
	/**
	 * Assigned by showProgressDialog, which must run before the download thread posts DOWNLOAD
	 * messages.
	 */
	private ProgressBar mProgress;
	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载完成
	private static final int DOWNLOAD_FINISH = 2;
	HashMap<String, String> mHashMap;
	// 存储的路径
	private String mSavePath;
	// 当前进度
	private int progress;
	// 是否取消更新
	private boolean cancelUpdate = false;

	/**
	 * Latest server reply; null until the first check returns, and it supplies the version, update
	 * log and download URL.
	 */
	UpdateResponseData mData;

	private static UpdateManager instance;
	
	/**
	 * Only onIgnore is invoked by this class, when the user postpones a non-forced update.
	 */
	private AutoUpdateListener mListener;

	private UpdateManager(Activity context) {
		mContext = context;
	}

	// 单例
	public static UpdateManager getInstance(Activity context) {
		// The singleton is rebound to the latest caller's Activity, so dialogs and the
		// isFinishing check use that Activity.
		if (instance == null) {
			instance = new UpdateManager(context);
		} else {
			instance.mContext = context;
		}
		return instance;
	}

	/**
	 * 检查APP是否更新.
	 */
	public void checkUpdate() {
		AutoUpdateMessage message = new AutoUpdateMessage(
				NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
		// curVersion is the versionName from getVersionCode, which is null if the package lookup
		// failed.
		message.setParam("platform", 1);
		message.setParam("curVersion", getVersionCode());
		message.setFusionCallBack(new FusionCallBack() {

			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				if (msg != null) {
					UpdateResponseData data = (UpdateResponseData) msg.getResponseData();
					// A reply that arrives after the Activity began finishing, or with no data, is
					// dropped without showing anything.
					if (!mContext.isFinishing() && data != null) {
						mData = data;
						// A forced update is shown whatever the version comparison or the ignored
						// version says.
						if (mData.getForce() == 1) {
							showForceDialog();
						} else if (!isUpdated()) {
							showNoticeDialog();
						}
					}
				}
			}

		});
		FusionBus.getInstance(mContext).sendMessage(message);
	}

	/**
	 * 检查客户端是否是最新版本
	 */
	private boolean isUpdated() {
		// True means no update is needed: when mData is null, when the server version equals the
		// ignored one, when either version string is empty, or when no segment is behind. "2.0"
		// against "2.0.0" compares 2=2, 0=0, 0=0 and returns true.
		boolean bRet = false;
		String ignoreVersion = AppPrefs.getInstance(mContext).getIgnoreVersion();

		if (mData != null && !TextUtils.equals(ignoreVersion, mData.getVersion())) {
			String versionName = getVersionCode();
			String versionInServer = mData.getVersion();
			if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(versionInServer)) {
				String[] arrLocal = versionName.split("\\.");
				String[] arrServer = versionInServer.split("\\.");
				// Segments are compared numerically from the left over the longer length, a
				// missing segment counting as 0. Local "1.2.9" against server "1.3" gives 2 < 3,
				// so an update is offered. Local "1.2" against server "1.2.1" also offers an
				// update. A segment is read by its leading digits, and counts as 0 if it has none.
				for (int i = 0; i < Math.max(arrLocal.length, arrServer.length); i++) {
					int local = i < arrLocal.length ? parseSegment(arrLocal[i]) : 0;
					int server = i < arrServer.length ? parseSegment(arrServer[i]) : 0;
					if (local < server) {
						return false;
					} else if (local > server) {
						return true;
					}
				}
				bRet = true;
			}
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Reads the leading digits of a segment: "10rc" gives 10, "beta" gives 0, and a run too long
	 * for an int, such as eleven digits, also gives 0 through the catch.
	 */
	private static int parseSegment(String s) {
		int end = 0;
		while (end < s.length() && s.charAt(end) >= '0' && s.charAt(end) <= '9') {
			end++;
		}
		try {
			return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 获取新版本号
	 */
	public String getNewVersion() {
		// Returns an empty string whenever no update is offered, including before any reply
		// arrives.
		return !isUpdated() && mData != null ? mData.getVersion() : "";
	}

	/**
	 * 获取当前版本名称
	 */
	public String getVersionCode() {
		// Returns the versionName, not the numeric version code, or null when the package is not
		// found.
		String v = null;
		try {
			v = mContext.getPackageManager().getPackageInfo(
					JianjianApplication.getInstance().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return v;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		String title = mContext.getString(R.string.update_dialog_title);
		String leftBtn = mContext.getString(R.string.update_later);
		String rightBtn = mContext.getString(R.string.update_now);

		TripBaseFragment.DialogClickListener updateNowListener = new TripBaseFragment.DialogClickListener() {
			@Override
			public void onDialogClickListener() {
				mDialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		};

		TripBaseFragment.DialogClickListener updateLaterListener = new TripBaseFragment.DialogClickListener() {
			@Override
			public void onDialogClickListener() {
				// Postponing records the current time as the check-update time in AppPrefs before
				// notifying the listener.
				mDialog.dismiss();
				//设置更新日期
				AppPrefs.getInstance(mContext).setCheckUpdateTime(System.currentTimeMillis());  
				if (mListener!=null) {
					mListener.onIgnore();
				}
			}
		};

		// The server's update log fills the body; the dialog cannot be cancelled, so one of its
		// two buttons must be chosen.
		showTwoButtonDialog(title, mData.getUpdateLog(), leftBtn,
				rightBtn, false, updateLaterListener, updateNowListener);
	}

	/**
	 * 显示强制更新对话框
	 */
	private void showForceDialog() {
		String title = "你的咪兔版本过旧";
		String tips = "为了获得更好的使用体验，你需要升级到最新版本";
		String leftStr = "退出";
		String rightStr = "立即更新";

		TripBaseFragment.DialogClickListener updateNowListener = new TripBaseFragment.DialogClickListener() {
			@Override
			public void onDialogClickListener() {
				mDialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		};

		TripBaseFragment.DialogClickListener updateLaterListener = new TripBaseFragment.DialogClickListener() {
			@Override
			public void onDialogClickListener() {
				mDialog.dismiss();
				// Leaving a forced update ends the whole process rather than just closing the
				// dialog.
				System.exit(0);
			}
		};

		showTwoButtonDialog(title, tips, leftStr,
				rightStr, false, updateLaterListener, updateNowListener);
	}


	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		String title = mContext.getString(R.string.update_dialog_downloading);
		String leftBtn = mContext.getString(R.string.update_dialog_cancel);

		TripBaseFragment.DialogClickListener cancelListener = new TripBaseFragment.DialogClickListener() {
			@Override
			public void onDialogClickListener() {
				mProgressDialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		};

		// Reset before each download, so an earlier cancel does not stop a new one.
		cancelUpdate = false;
		// The progress dialog is built before the thread starts, so mProgress exists when the
		// first DOWNLOAD message arrives.
		showProgressDialog(title, leftBtn, false, cancelListener);
		// 下载文件
		downloadApk();
	}

	/**
	 * 显示双按钮dialog,上面为title;下面为提示内容
	 * 
	 * @param title
	 *            标题
	 * @param tip
	 *            显示的内容
	 * @param btnStr
	 *            左边按钮上的字符串
	 * @param btnStr1
	 *            右边按钮上的字符串
	 * @param bCancelAble
	 *            是否可以被取消
	 * @param postiClickListener
	 *            左边按钮的点击事件
	 * @param negtiClickListener
	 *            右边按钮的点击事件
	 */
	public void showTwoButtonDialog(String title, String tip,
			String btnStr, String btnStr1, boolean bCancelAble,
			TripBaseFragment.DialogClickListener postiClickListener,
			TripBaseFragment.DialogClickListener negtiClickListener) {

		// Style 1 gives the two-button layout, with the left listener first.
		showAlertDialog(title, btnStr, btnStr1, tip, bCancelAble,
				1, postiClickListener,
				negtiClickListener);
	}

	/**
	 * @Title: showForceUpdateDialog
	 * @Description: 显示硬性更新对话框
	 * @param title
	 *            标题
	 * @param tip
	 *            字符串内容
	 */
	public void showForceUpdateDialog(String title, String tip,
			String btnStr, boolean bCancelAble,
			TripBaseFragment.DialogClickListener postiClickListener) {

		// Style 2 shows a single button, so no right text or listener is passed.
		showAlertDialog(title, btnStr, "", tip, bCancelAble,
				2, postiClickListener,
				null);
	}

	/**
	 * showProgressDialog:显示带进度条的下载对话框.
	 * 
	 * @param title
	 * @param btnStrLeft
	 * @param bCancelAble
	 * @param negtiClickListener
	 * @Method Name:showProgressDialog
	 */
	protected void showProgressDialog(String title, String btnStrLeft,
			boolean bCancelAble, TripBaseFragment.DialogClickListener negtiClickListener) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		LinearLayout infoView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_progress_item, null);

		// 进度条
		mProgress = (ProgressBar) infoView.findViewById(R.id.progress_horizontal);

		// Built afresh on each download, replacing any previous progress dialog held in the field.
		mProgressDialog = new CustomAlertDialog(mContext,
				0);
		mProgressDialog.setButtonText(btnStrLeft);
		mProgressDialog.setCancelable(bCancelAble);
		mProgressDialog.setCustomDialog(infoView, negtiClickListener, null,
				2);
		mProgressDialog.show();
	}

	/**
	 * showAlertDialog:实现各种dialog弹出功能
	 * 
	 * @param title
	 *            标题
	 * @param btnStrLeft
	 *            左边按钮上的字符串
	 * @param btnStrRight
	 *            右边按钮上的字符串
	 * @param msg_code
	 *            字符串内容
	 * @param bCancelAble
	 *            是否可以被取消
	 * @param style
	 *            自定义style
	 * @param negtiClickListener
	 *            自定义点击事件
	 * @param postiClickListener
	 *            自定义点击事件
	 * @Method Name:showAlertDialog
	 */
	protected void showAlertDialog(String title, String btnStrLeft,
			String btnStrRight, String msg_code, boolean bCancelAble,
			int style, TripBaseFragment.DialogClickListener postiClickListener,
			TripBaseFragment.DialogClickListener negtiClickListener) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		LinearLayout infoView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_text_list_item, null);
		// 中间的说明字符显示的textview
		DialogTextView tv_dialog_text = (DialogTextView) infoView
				.findViewById(R.id.tv_dialog_text);
		tv_dialog_text.setText(msg_code);
		// 标题
		TextView tvTitle = (TextView) infoView.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		// 实例化对话框
		mDialog = new CustomAlertDialog(mContext,
				0);
		mDialog.setBottonText(btnStrLeft, btnStrRight);
		mDialog.setCancelable(bCancelAble);
		mDialog.setCustomDialog(infoView, postiClickListener, negtiClickListener,
				style);
		mDialog.show();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new DownloadApkThread().start();
	}

	/**
	 * Runs off the UI thread; it reaches the UI only through mHandler messages and the final
	 * dismiss of the progress dialog.
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// The file goes to the download folder under the external storage root, and
					// nothing happens if storage is not mounted.
					mSavePath = sdpath + "download";
					URL url = new URL(mData.getUrl());
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						conn.connect();
						// 获取文件大小
						int length = conn.getContentLength();
						// 创建输入流
						is = conn.getInputStream();

						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdir();
						}
						// A fixed file name, so each download overwrites the previous one.
						File apkFile = new File(mSavePath, "jianjian.apk");
						fos = new FileOutputStream(apkFile);
						int count = 0;
						// 缓存
						byte buf[] = new byte[1024];
						// 写入到文件中
						do {
							// Progress is bytes read so far over the content length: 512,000 of
							// 1,024,000 gives 50. A read of zero or less posts DOWNLOAD_FINISH; a
							// cancel leaves the loop without it, so no install starts.
							int numread = is.read(buf);
							count += numread;
							// 计算进度条位置
							progress = (int) (((float) count / length) * 100);
							// 更新进度
							mHandler.sendEmptyMessage(DOWNLOAD);
							if (numread <= 0) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							// 写入文件
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);// 点击取消时跳出循环
					} finally {
						// The nested finally blocks close the output, then the input, then
						// disconnect, each running even if an earlier close throws.
						try {
							if (fos != null) {
								fos.close();
							}
						} finally {
							try {
								if (is != null) {
									is.close();
								}
							} finally {
								conn.disconnect();
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Runs on mHandler's thread after DOWNLOAD_FINISH and reads the same mSavePath the
		// download used.
		File apkfile = new File(mSavePath, "jianjian.apk");
		if (!apkfile.exists()) {
			return;
		}
		// A file that fails the package and signature check is deleted and never installed.
		if (!isSignedAsInstalledApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A new-task flag is set so the installer activity starts in its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		// The process is killed right after the installer is launched, ending the app while
		// installation proceeds.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 校验APK的包名和签名与当前应用一致
	 */
	private boolean isSignedAsInstalledApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			String packageName = JianjianApplication.getInstance().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// False when the archive cannot be parsed, the installed package is not found, or the
			// package names differ.
			if (archive == null || installed == null
					|| !TextUtils.equals(packageName, archive.packageName)) {
				return false;
			}
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
				return false;
			}
			// Arrays.equals compares the signatures pairwise in order, so a differing count or
			// order also fails.
			return Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Created with the no-argument constructor, so its messages are handled on the looper of the
	 * thread that built this manager.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};
	
	public AutoUpdateListener getAutoUpdateListener() {
		return mListener;
	}
	
	/**
	 * 设置更新监听
	 * @param mListener
	 */
	public void setAutoUpdateListener(AutoUpdateListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * onIgnore follows the later button on the notice dialog; onFinish is never called from here.
	 */
	public interface AutoUpdateListener {
		public void onFinish();
		public void onIgnore();		//点击以后再说
	}	
}
