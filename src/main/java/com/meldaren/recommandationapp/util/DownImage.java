/*
 * Decodes images on a new background thread per call and hands the result to a callback through a
 * Handler created in the calling thread, so the load methods need a thread with a Looper, usually
 * the UI thread. The single-path constructor feeds loadImage and loadCategoryImage; the list
 * constructor feeds loadImageList.
 */
package com.meldaren.recommandationapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class DownImage{
	public String image_path;
	private ArrayList<String> image_list_path;
	public Context mContext;
	/**
	 * When set before a category bitmap finishes loading, that bitmap is recycled and the callback
	 * is not invoked.
	 */
	public boolean clearImage = false;
	public DownImage(Context context, String path){
		this.mContext=context;
		this.image_path=path;
	}
	
	public DownImage(Context context, ArrayList<String> path){
		this.mContext=context;
		this.image_list_path=path;
	}
	
	
	public void loadImage(final ImageCallBack callBack){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap=(Bitmap)msg.obj;
				callBack.onImageLoaded(bitmap);
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the calling thread; the bitmap, possibly null, reaches the callback
				// only via the Handler's thread.
				Bitmap bitmap = ImageUtils.getHeadBitmap2(mContext, image_path);
				Message message=Message.obtain();
				message.obj=bitmap;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	public void loadCategoryImage(final ImageCallBack callBack){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bitmap bitmap=(Bitmap)msg.obj;
				callBack.onImageLoaded(bitmap);
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap=ImageUtils.getCategoryBitmap(mContext,image_path);
				if(clearImage && bitmap != null){
					bitmap.recycle();
					return;
				}
				Message message=Message.obtain();
				message.obj=bitmap;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	
	public void loadImageList(final ImageListCallBack callBack){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ArrayList<Bitmap> bitmaps=(ArrayList<Bitmap>)msg.obj;
				callBack.onImagesLoaded(bitmaps);
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A null or empty list sends no message, so the callback does not fire; each path
				// adds one entry, in list order.
				if(image_list_path!=null && image_list_path.size()>0){
					ArrayList<Bitmap> bitmps = new ArrayList<Bitmap>();
					for(String tmp:image_list_path){
						Bitmap bitmap=ImageUtils.getHeadBitmap(mContext,tmp);
						bitmps.add(bitmap);
					}
					
					Message message=Message.obtain();
					message.obj=bitmps;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	public interface ImageCallBack{
		public void onImageLoaded(Bitmap bitmap);
	}
	
	public interface ImageListCallBack{
		public void onImagesLoaded(ArrayList<Bitmap> bitmaps);
	}
}
