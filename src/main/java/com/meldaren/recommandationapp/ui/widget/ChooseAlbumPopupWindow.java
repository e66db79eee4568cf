/*
 * Shows a full-width drop-down list of photo albums below an anchor view and reports the album the
 * user taps. Album data comes either from a list the caller passes in or from a background thread
 * that queries all photos. That thread builds an all-photos entry and appends the device albums,
 * then hands the rows to the UI thread through addLoadedAlbums. show() must be called to attach
 * the adapter, the click and touch handling, and the sizing. Rows show a Fresco thumbnail of each
 * album's first image plus a formatted name and count, and an arrow marks the last chosen row.
 */
package com.meldaren.recommandationapp.ui.widget;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralenex.R;
import com.meldaren.recommandationapp.album.PhotoAlbumItem;
import com.meldaren.recommandationapp.album.PhotoAlbumUtil;
import com.meldaren.recommandationapp.module.photochooser.PhotoBean;
import com.meldaren.recommandationapp.module.photochooser.PhotoQueryHelper;
import com.meldaren.recommandationapp.ui.BaseActivity;
import com.meldaren.recommandationapp.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAlbumPopupWindow extends PopupWindow {

	private BaseActivity mContext;

	private View root;

	private ListView lvAlbums;

	/**
	 * The adapter reads rows from here. They are added either by the second constructor's copy or
	 * by addLoadedAlbums on the UI thread, and the list is never cleared.
	 */
	private ArrayList<PhotoAlbumItem> mListAlbum = new ArrayList<PhotoAlbumItem>();

	private OnAlbumSelectedListener mListener;

	/**
	 * Position of the last tapped row. getView shows the arrow only at this position, so before
	 * any tap the arrow sits on the first row.
	 */
	private int mIndex = 0;

	public ChooseAlbumPopupWindow(BaseActivity context,
			final OnAlbumSelectedListener listener) {
		super();
		this.mContext = context;

		root = View.inflate(mContext, R.layout.layout_choose_album, null);

		setContentView(root);

		lvAlbums = (ListView) root.findViewById(R.id.lv_albums);
		lvAlbums.setDivider(mContext.getResources().getDrawable(R.color.login_background_color));
        lvAlbums.setDividerHeight(1);
		mListener = listener;

		// load the "all photos" entry and the albums in the background
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PhotoBean> lst = PhotoQueryHelper
						.queryAllPhotos(mContext);
				// When the photo query returns null, the whole load is skipped, so neither the
				// all-photos entry nor the albums are added and the list stays empty.
				if (lst != null) {
					ArrayList<PhotoAlbumItem> loaded = new ArrayList<PhotoAlbumItem>();
					// The all-photos entry takes the total photo count and uses the first photo's
					// path as its cover. With zero photos, the count is 0 and the cover path is
					// empty.
					loaded.add(new PhotoAlbumItem("全部图片", "全部图片", lst.size(),
							lst.size() > 0 ? lst.get(0).path : ""));
					ArrayList<PhotoAlbumItem> data = PhotoAlbumUtil
							.getImagePathsByContentProvider(mContext);
					if (data != null) {
						loaded.addAll(data);
					}
					addLoadedAlbums(loaded);
				}

			}
		}).start();
	}

	public ChooseAlbumPopupWindow(BaseActivity context,
			ArrayList<PhotoAlbumItem> listAlbum,
			final OnAlbumSelectedListener listener) {
		super();
		this.mContext = context;

		root = View.inflate(mContext, R.layout.layout_choose_album, null);

		setContentView(root);

		lvAlbums = (ListView) root.findViewById(R.id.lv_albums);
		lvAlbums.setDivider(mContext.getResources().getDrawable(R.color.login_background_color));
        lvAlbums.setDividerHeight(1);
		mListener = listener;

		// A non-empty list from the caller is copied as it is, without the all-photos entry that
		// the background load would put first. A null or empty list falls back to that load.
		if (listAlbum != null && listAlbum.size() != 0) {
			mListAlbum.addAll(listAlbum);
		} else {
			// no albums given: load them in the background
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<PhotoBean> lst = PhotoQueryHelper
							.queryAllPhotos(mContext);
					if (lst != null) {
						ArrayList<PhotoAlbumItem> loaded = new ArrayList<PhotoAlbumItem>();
						loaded.add(new PhotoAlbumItem("全部图片", "全部图片", lst
								.size(), lst.size() > 0 ? lst.get(0).path : ""));
						ArrayList<PhotoAlbumItem> data = PhotoAlbumUtil
								.getImagePathsByContentProvider(mContext);
						if (data != null) {
							loaded.addAll(data);
						}
						addLoadedAlbums(loaded);
					}

				}
			}).start();
		}

	}

	public void show(View view) {
        // A fresh adapter is created on each show and reads mListAlbum directly. Rows loaded
        // before this call appear at once, and rows loaded later arrive through
        // notifyDataSetChanged.
        final PhotoAlbumAdapter adapter = new PhotoAlbumAdapter();
		lvAlbums.setAdapter(adapter);

		lvAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is stored before the listener runs and the popup closes, so the
				// next show() puts the arrow on this row.
				mIndex = position;
				mListener.onAlbumSelected(adapter.getItem(position));
				dismiss();
			}
		});

		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches outside the popup close it and are consumed. Every other event returns
				// false so normal handling continues.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});

		setFocusable(true);
		setOutsideTouchable(true);
		// Gives the popup a non-null background so that outside touches and the back key can
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		showPopUp(view);
	}

	private void showPopUp(View v) {
		Rect r = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup fills the visible window height minus the anchor's height. For example, a
		// 1800px visible frame and a 120px anchor give a popup 1680px tall that is shown right
		// under the anchor.
		int h = r.height() - v.getHeight();

		setHeight(h);

		showAsDropDown(v);
	}

	private void addLoadedAlbums(final ArrayList<PhotoAlbumItem> loaded) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListAlbum.addAll(loaded);
				// Before show() has set an adapter there is nothing to notify, and the rows wait
				// in mListAlbum until the adapter is created.
				if (lvAlbums.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter) lvAlbums.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (this != null && isShowing()) {
			dismiss();
		}
	}

	private class PhotoAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListAlbum == null ? 0 : mListAlbum.size();
		}

		@Override
		public PhotoAlbumItem getItem(int position) {
			return mListAlbum == null ? null : mListAlbum.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout, so only the bound values change below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_choose_album_item, null);
			}

			SimpleDraweeView ivBadge = ViewHolderUtils.get(convertView,
					R.id.iv_badge);
			TextView tvDesp = ViewHolderUtils.get(convertView,
					R.id.tv_description);
			ImageView ivArrow = ViewHolderUtils
					.get(convertView, R.id.iv_arrow);
			ivArrow.setVisibility(position == mIndex ? View.VISIBLE : View.GONE);

            PhotoAlbumItem item = getItem(position);
            if (null!= item)
            {
                // The 210×210 resize asks the pipeline to decode a reduced bitmap for the
                // thumbnail instead of the full-size image.
                int width = 210;

                int height = 210;

                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse("file://"+item.getFirstImagePath()))
                        .setResizeOptions(new ResizeOptions(width,height))
                        .build();

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                // Passing the row's current controller lets Fresco reuse it when a recycled row is
                // rebound to another album.
                DraweeController controller = builder.setOldController(ivBadge.getController())
                        .setImageRequest(request)
                        .build();
                ivBadge.setController(controller);

                // The description is built from a string resource that formats the album's display
                // name and its file count.
                tvDesp.setText(mContext.getString(R.string.photo_album_text,item.getDisplayName(),item.getFileCount()));
            }

			return convertView;
		}

	}

	public interface OnAlbumSelectedListener {

		void onAlbumSelected(PhotoAlbumItem album);

	}

}
