package com.meldaren.recommandationapp.mvp.photolist.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.mvp.photolist.PhotoChooseActivity2;
import com.meldaren.recommandationapp.mvp.photolist.presenter.PhotoListPresenter;
import com.meldaren.recommandationapp.mvp.photolist.view.ViewHolder;

import java.io.File;

/**
 * Photo grid whose first cell opens the camera. Photo cells start at position 1, so position p
 * shows the presenter's photo p - 1. The shot is written to PhotoListPresenter.mCameraFilePath and
 * handled by PhotoChooseActivity2.onActivityResult under request code 121.
 */
public class PhotoListWithCameraAdapter extends PhotoListAdapter {
    public static final int REQUEST_CAMERA = 121;

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    public PhotoListWithCameraAdapter(PhotoChooseActivity2 context, PhotoListPresenter mPhotoPresenter) {
        super(context, mPhotoPresenter);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public RecPhoto getItem(int position) {
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? 0 : super.getItemId(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (pos > 0) {
            // The base class indexes the presenter's lists directly, so it gets the photo index.
            return super.getView(pos - 1, convertView, parent);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_photochooser_item, null);
            ImageView icon = (ImageView) convertView.findViewById(R.id.photo);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageResource(android.R.drawable.ic_menu_camera);
            ((TextView) convertView.findViewById(R.id.name)).setText("拍照");
            convertView.findViewById(R.id.image).setVisibility(View.GONE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCamera();
                }
            });
        }
        return convertView;
    }

    /**
     * The picture goes to a new file in the public camera folder, so it also shows up in the
     * gallery later.
     */
    private void startCamera() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        PhotoListPresenter.mCameraFilePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        context.startActivityForResult(intent, REQUEST_CAMERA);
    }
}
