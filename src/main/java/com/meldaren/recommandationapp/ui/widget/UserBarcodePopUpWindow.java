/*
 * Shows a full-screen, centred card with a user's badge, name, id and a QR code fetched over the
 * network. The constructor inflates the layout, fills it from the given user, and wires clicks: a
 * tap on the backdrop closes the window and the save text renders the QR area into a JPEG.
 * fillData() sends a GET through FusionBus and puts the returned bitmap into the barcode view when
 * the request finishes. dismiss() notifies the custom listener only when the window was really
 * open.
 */
package com.meldaren.recommandationapp.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralenex.R;
import com.meldaren.recommandationapp.controller.FusionBus;
import com.meldaren.recommandationapp.controller.FusionMessage;
import com.meldaren.recommandationapp.controller.JianjianFusionCallBack;
import com.meldaren.recommandationapp.http.impl.NetTaskMessage;
import com.meldaren.recommandationapp.model.User;
import com.meldaren.recommandationapp.module.photochooser.zoom.GalleryFragment;
import com.meldaren.recommandationapp.persistent.AppPrefs;
import com.meldaren.recommandationapp.service.profile.BarcodeMessage;
import com.meldaren.recommandationapp.util.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description 用户二维码自定义PopUpWindow
 */

public class UserBarcodePopUpWindow extends PopupWindow {
	
	/**
	 * Notified once per actual close performed by dismiss().
	 */
	public static interface OnCustomDismissListener {
		public void onDismiss();
	}

	private LayoutInflater inflater;
	private Context context;
	private View anchor, popUpView;
	private OnCustomDismissListener mListener;
	private ImageLoader mLoader = new ImageLoader();
	private ImageView mIvBadge;
	private ImageView mIvBarcode;
	private TextView mTvName;
	private TextView mMitu;
	private User user;
	private TextView shareQRCode;
	private TextView saveToPhone;
	
	/**
	 * The part of the card drawn into the saved image.
	 */
	private View qrInfoView;
	
	
	public UserBarcodePopUpWindow(View anchor,User user) {
		super(anchor);
		this.anchor = anchor;
		// Context must be set before fillData(), which needs it for the session token and the
		// message bus.
		context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popUpView = inflater.inflate(R.layout.layout_user_barcode, null);
		mIvBadge = (ImageView) popUpView.findViewById(R.id.iv_badge);
		mIvBarcode =(ImageView) popUpView.findViewById(R.id.iv_barcode);
		mTvName = (TextView) popUpView.findViewById(R.id.tv_user);
		mMitu = (TextView) popUpView.findViewById(R.id.tv_mitu);
		// The views used by fillData() were already found in popUpView, so filling can run before
		// the content view is attached.
		fillData(user);
		setContentView(popUpView);
		// Filling the screen lets the root view receive taps around the card, which the root click
		// listener below turns into a close.
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow relies on a background drawable to handle outside touches and the back key
		// for a focusable window.
		setBackgroundDrawable(new BitmapDrawable());
		qrInfoView = popUpView.findViewById(R.id.qrcode_info);
		saveToPhone = (TextView) popUpView.findViewById(R.id.save_to_local);
		shareQRCode  = (TextView) popUpView.findViewById(R.id.share_to_user);
		popUpView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		View windowView = popUpView.findViewById(R.id.pop_window_view);
		// consume clicks inside the content so they don't dismiss the window
		windowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		
		// Captures the QR area as drawn at tap time, writes it to storage, then frees the pixels.
		saveToPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bitmap bitmap = createViewBitmap(qrInfoView);
				saveImage(bitmap);
				// Recycling right after saving is possible because the bitmap is used only for the
				// file write; it happens even when saving failed.
				bitmap.recycle();
			}
		});
		
	}
	
	/**
	 * Width and height must be above zero, so the view has to be laid out already; the ARGB_8888
	 * bitmap holds four bytes per pixel.
	 */
	public Bitmap createViewBitmap(View v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
	
	public void saveImage(Bitmap bitmap){
		 // Name is mitu_qr plus the current millisecond count, so saves made in different
		 // milliseconds never overwrite each other.
		 String strFileName = "mitu_qr" + System.currentTimeMillis() + ".jpg";
		 String strPath = GalleryFragment.getPath();
	        try 
	        {
	        	File destDir = new File(strPath);
	    		if (!destDir.exists()) {
	    			// Creates the directory chain when the gallery path does not exist yet.
	    			destDir.mkdirs();
	    		}
	    		File imageFile = new File(strPath + "/"  + strFileName); 
	    		imageFile.createNewFile();
	            FileOutputStream fos = new FileOutputStream(imageFile);
	            // The finally block closes the stream even if compressing throws; quality 100 is
	            // the highest JPEG setting.
	            try {
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                fos.flush();
	            } finally {
	                fos.close();
	            }
	            // The toast reports the directory only, not the file name.
	            Toast.makeText(context, "已经保存到" + strPath, Toast.LENGTH_SHORT).show();
	            //通知图库刷新
	            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            // The media scanner broadcast makes the new file appear in gallery apps without
	            // waiting for a rescan.
	            Uri uri = Uri.fromFile(imageFile);
	            intent.setData(uri);
	            context.sendBroadcast(intent);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}

	public void setOnDismissListener(
			final OnCustomDismissListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Centres the window on the anchor's window; with full-screen size the offsets have no visible
	 * effect.
	 */
	public void show() {
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
	
	public void fillData(User user){
		// A null user leaves all views at their layout defaults and sends no request.
		if(user != null){
			ImageLoader.getInstance().displayBadgeImage(user.getHeadImageSmall(), mIvBadge, false,R.drawable.user_icon);
			mTvName.setText(user.getName());
			// An empty or null id hides the id line instead of showing just the prefix.
			if(!TextUtils.isEmpty(user.getMituId())){
				mMitu.setText("咪兔号:" + user.getMituId());
			}
			else{
				mMitu.setVisibility(View.GONE);
			}
			
			// GET request carrying the session token and the shown user's id; the reply arrives
			// later in onFinish.
			BarcodeMessage message = new BarcodeMessage(NetTaskMessage.HTTP_TYPE.HTTP_TYPE_GET);
			message.setParam("token", AppPrefs.getInstance(context).getSessionId());
			message.setParam("friendId", user.getId());
			message.setFusionCallBack(new JianjianFusionCallBack(context, true){

				@Override
				public void onFailed(FusionMessage msg) {
					super.onFailed(msg);
				}

				@Override
				public void onFinish(FusionMessage msg) {
					super.onFinish(msg);
					// The response data is expected to be the decoded QR bitmap and goes straight
					// into the barcode view.
					Bitmap bm = (Bitmap)msg.getResponseData();
					mIvBarcode.setImageBitmap(bm);
				}
				
			});
			FusionBus.getInstance(context).sendMessage(message);
		}
	}

	/**
	 * Only an open window is closed and reported, so repeated calls give the listener one
	 * notification; exceptions are swallowed.
	 */
	@Override
	public void dismiss() {
		try {
			if (isShowing()) {
				super.dismiss();
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		} catch (Exception e) {

		}
	}

	
}
