/*
 * Collects what the user picked for a post and sends it as one network message. The constructor
 * starts a column query whose result fills mColumnList. The photo, entity and web-data callbacks
 * store each selection and push it back to the view callback. preparePublish requires at least one
 * photo, then either opens a column chooser, whose pick re-enters preparePublish, or calls
 * publish. publish builds a recommendation or discussion message, attaches images on a background
 * thread and hands the message to a handler, which sends it through FusionBus.
 */
package com.meldaren.recommandationapp.mvp.Publish.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.meldaren.recommandationapp.app.JianjianObserableCenter;
import com.meldaren.recommandationapp.app.UserAccountInfo;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionCallBack;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.data.SearchFromWebData;
import com.meldaren.recommandationapp.http.impl.JsonNetTaskMessage;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.Entity;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.Publish.PublishSelectColumnFragment;
import com.meldaren.recommandationapp.mvp.Publish.model.PublishSelectColunmItem;
import com.meldaren.recommandationapp.mvp.Publish.netmessage.PublishSelectColumnMessage;
import com.meldaren.recommandationapp.mvp.Publish.view.IPublishActivityCallback;
import com.meldaren.recommandationapp.service.publish.PublishDiscussMessage;
import com.meldaren.recommandationapp.service.publish.PublishRecMessage;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.ui.popdialog.JianjianLoading;
import com.meldaren.recommandationapp.util.AppConstants;
import com.meldaren.recommandationapp.util.BitmapUtils;
import com.meldaren.recommandationapp.util.Utils;
import com.meldaren.recommandationapp.util.config.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PublishPresenter implements IPublishPresenter, PublishSelectColumnFragment.OnColumnSelectedListener {
	private BaseActivity mContext;
	private IPublishActivityCallback mCallBack;
	/**
	 * Photos in the order the user picked them; the photo at index i is attached as part "image" +
	 * (i + 1).
	 */
	private ArrayList<RecPhoto> mPublishedPhotoList = new ArrayList<>();
	private Entity mPublishedEntity;
	private SearchFromWebData mPublishedWebData;
	/**
	 * Stays null until a column is picked; preparePublish uses null to decide whether to show the
	 * chooser.
	 */
	private PublishSelectColunmItem mColunmItem;
	/**
	 * Filled by startQuery and passed to the chooser fragment; it is empty until the query
	 * callback runs.
	 */
	private ArrayList<PublishSelectColunmItem> mColumnList = new ArrayList<>();

	private static final int START_COMPRESS_IMAGE = 100001;
	private static final int SEND_MESSAGE_FOR_COMPRESS_IMAGE = 987654321;
	private List<File> mTempFile;
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the presenter; the final send therefore runs on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SEND_MESSAGE_FOR_COMPRESS_IMAGE:
					// Clears any queued START_COMPRESS_IMAGE messages for this request; the send
					// happens only when none remain queued.
					removeMessages(START_COMPRESS_IMAGE, msg.obj);
					if (!hasMessages(START_COMPRESS_IMAGE)) {
						FusionBus.getInstance(mContext).sendMessage((JsonNetTaskMessage) msg.obj);
					}
					break;
			}
		}
	};


	public PublishPresenter(BaseActivity context, IPublishActivityCallback callBack) {
		this.mContext = context;
		this.mCallBack = callBack;
		// Starts the column query at construction so the list can load before the user asks to
		// publish.
		startQuery();
	}

	@Override
	public void onPhotoChoosen(ArrayList<RecPhoto> photoList, boolean isAppend) {
		if (photoList != null) {
			// A null photoList leaves the selection unchanged but still refreshes the view.
			if (!isAppend) {
				mPublishedPhotoList.clear();
			}
			mPublishedPhotoList.addAll(photoList);
		}
		this.mCallBack.fillPhoto(this.mPublishedPhotoList);

	}

	@Override
	public void onRecEntityChoosen(Entity mEntity) {
		this.mPublishedEntity = mEntity;
		this.mCallBack.fillPublishedEntity(mPublishedEntity);
	}

	@Override
	public void onRecWebDataChoosen(SearchFromWebData mWebData) {
		this.mPublishedWebData = mWebData;
		this.mCallBack.fillPublishWebData(mPublishedWebData);
	}

	@Override
	public void onColumnChoosen(PublishSelectColunmItem colunmItem, boolean publishDirectly) {
		this.mColunmItem = colunmItem;
		if (publishDirectly) {
			preparePublish();
		}
	}

	@Override
	public void preparePublish() {

		// Without photos, only a toast is shown and nothing is sent.
		if (mPublishedPhotoList == null || mPublishedPhotoList.size() == 0) {
			Toast.makeText(this.mContext, "没有图哦", Toast.LENGTH_SHORT).show();
		} else {
			// The chooser's columnSelected calls onColumnChoosen(item, true), which stores the
			// column and re-enters this method, taking the publish branch this time.
			if (this.mColunmItem == null) {
				PublishSelectColumnFragment columnSelectFragment = new PublishSelectColumnFragment();
				columnSelectFragment.setListener(this);
				FragmentTransaction transaction = this.mContext.getSupportFragmentManager().beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putSerializable("intent_data", this.mColumnList);
				columnSelectFragment.setArguments(bundle);
				transaction.add(columnSelectFragment, "");
				// Lets the transaction commit even after the activity has saved its state.
				transaction.commitAllowingStateLoss();
			} else {
				publish();
			}
		}
	}

	public void publish() {
		JsonNetTaskMessage message;
		// An entity with a positive id wins over web data. For example, entity id 0 plus web data
		// sends entityJson; neither produces a discussion message with no entity parameters.
		if ((mPublishedEntity != null && mPublishedEntity.getId() > 0) || mPublishedWebData != null) {
			message = new PublishRecMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
			if (mPublishedEntity != null && mPublishedEntity.getId() > 0) {
				message.setParam("entityName", mPublishedEntity.getName());
				message.setParam("entityId", mPublishedEntity.getId());

			} else if (mPublishedWebData != null) {
				message.setParam("entityJson", mPublishedWebData.originalData);
			}
		} else {
			message = new PublishDiscussMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_POST);
		}
		message.setParam("token", UserAccountInfo.getInstance().getSession());

		// The loading dialog cannot be dismissed with back; it closes on failure, and on success
		// the activity finishes.
		JianjianLoading.showLoading(mContext, "正在发布，请稍候^_^");
		JianjianLoading.setIsCanBack(false);
		// mColunmItem is non-null here because preparePublish only calls publish once a column is
		// set.
		message.setParam("tagId", mColunmItem.tagId);
		message.setParam("columnId", mColunmItem.id);
		message.setParam("description", mCallBack.getInputStr());
		message.setFusionCallBack(new JianjianFusionCallBack(mContext) {
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				Utils.hideKeyboard(mContext.getCurrentFocus(), mContext);
				Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
				// Marks the shared observable center changed for event 5 and notifies its
				// observers with no payload before closing the screen.
				JianjianObserableCenter.getInstance().setChanged(5);
				JianjianObserableCenter.getInstance().notifyObservers(5, null);
				mContext.finish();
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
				JianjianLoading.dismissLoading();
			}
		});
		// Photos are prepared on a new thread because compression and downloads block.
		if (mPublishedPhotoList != null) {
			mTempFile = new ArrayList<File>();
			final JsonNetTaskMessage message1 = message;
			new Thread() {
				@Override
				public void run() {
					for (int index = 0; index < mPublishedPhotoList.size(); index++) {
						// Part names are 1-based, so the first photo becomes "image1".
						int tempIndex = index + 1;
						RecPhoto photo = mPublishedPhotoList.get(index);
						if (!photo.isNet) {
							try {
								File tmpFile;
								// A local photo is compressed into a timestamped file in phototmp,
								// using the arguments 800 and 1200, when BitmapUtils says it is
								// needed; otherwise the original file is attached.
								if (BitmapUtils.isNeedCompress(photo.origin)) {
									tmpFile = BitmapUtils.compressBitmap(photo.origin, 800, 1200, AppConstants.APP_DEFAULT_PATH + "phototmp/" + System.currentTimeMillis() + ".jpg");
								} else {
									tmpFile = new File(photo.origin);
								}
								message1.put("image" + tempIndex, tmpFile);
								mTempFile.add(tmpFile);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							try {
								File destDir = new File(AppConstants.APP_DEFAULT_PATH + "phototmp");
								if (!destDir.exists()) {
									destDir.mkdirs();
								}
								// A remote photo is downloaded into a file in phototmp named after
								// the current time in milliseconds.
								File file = new File(destDir + "/" + System.currentTimeMillis() + ".jpg");
								if (file.exists()) {
									message1.put("image" + tempIndex, file);
									mTempFile.add(file);
								} else {
									URL url = new URL(photo.origin);
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									conn.setRequestMethod("GET");

									conn.setConnectTimeout(9000);
									// Only a 200 response is written to disk; any other status
									// leaves this photo out of the message.
									int state = conn.getResponseCode();
									if (state == 200) {
										Logger.d("BraleNex",
												"--loadNetBitmap--" + state);
										int length = conn.getContentLength();
										InputStream is = null;
										FileOutputStream fos = null;
										try {
											is = conn.getInputStream();
											fos = new FileOutputStream(
													file);
											// The image is attached unless the server reports an
											// empty body; an unknown length (-1) is read to its end.
											if (length != 0) {
												byte[] buffer = new byte[1024];
												int len;
												while ((len = is.read(buffer)) != -1) {
													fos.write(buffer, 0, len);
												}
												is.close();
												fos.close();
												message1.put("image" + tempIndex, file);
											}
										} finally {
											// Closes the streams on every path, including after an
											// exception, and the inner finally disconnects even if
											// a close throws.
											try {
												if (is != null) {
													is.close();
												}
												if (fos != null) {
													fos.close();
												}
											} finally {
												conn.disconnect();
											}
										}
									}
								}
							} catch (Exception e) {
								// Any failure while downloading is logged and that photo is
								// skipped, so the loop continues with the next one.
								Logger.d("BraleNex", "--loadNetBitmap--e--" + e.toString());
							}
						}
					}
					// Once every photo has been handled, the message goes to the handler so that
					// FusionBus receives it on the handler's thread.
					Message msg = Message.obtain();
					msg.what = SEND_MESSAGE_FOR_COMPRESS_IMAGE;
					msg.obj = message1;
					mHandler.sendMessage(msg);
				}
			}.start();

		} else {
			// Same hand-off as the thread path, with no image parts attached.
			Message msg = Message.obtain();
			msg.what = SEND_MESSAGE_FOR_COMPRESS_IMAGE;
			msg.obj = message;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Requests the list of columns a post can go to.
	 */
	private void startQuery() {
		PublishSelectColumnMessage msg = new PublishSelectColumnMessage();
		msg.setFusionCallBack(new FusionCallBack() {
			@Override
			public void onFinish(FusionMessage msg) {
				super.onFinish(msg);
				mColumnList.clear();
				// Clears first so a repeated result does not duplicate entries; the response data
				// is cast to a list of column items.
				mColumnList.addAll((ArrayList<PublishSelectColunmItem>) msg.getResponseData());
			}

			@Override
			public void onFailed(FusionMessage msg) {
				super.onFailed(msg);
			}
		});
		FusionBus.getInstance(mContext).sendMessage(msg);
	}

	@Override
	public void columnSelected(PublishSelectColunmItem item) {
		onColumnChoosen(item, true);
	}

}
