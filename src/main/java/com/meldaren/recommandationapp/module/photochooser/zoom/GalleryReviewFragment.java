/*
 * A review variant of the photo page: it shows a small preview, loads the full-size image into a
 * zoomable view capped at 3x, and lets a long press save that image to external storage. The
 * preview comes from a URI for network photos or from a file path for local ones. As with the
 * gallery page, onStart starts the delayed progress bar and the load. The loaded bitmap is kept
 * for saving and recycled in onDestroy, which also sets the loader's clearImage flag. Taps go to
 * the nested OnGalleryReviewItemClickListener.
 */
package com.meldaren.recommandationapp.module.photochooser.zoom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.util.DownImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryReviewFragment extends Fragment implements TileBitmapDrawable.OnInitializeListener,
        DownImage.ImageCallBack, View.OnClickListener,View.OnLongClickListener {
    private ProgressBar mProgressBar;
    private TouchImageView mBigImageView;
    private RecPhoto mPhoto;
    private DownImage downImage ;
    /**
     * Null until onImageLoaded; saveImage returns early while it is null.
     */
    private Bitmap gallaryBitmap;
    private SimpleDraweeView mSmallView;
    private Handler mHandler = new Handler();
    /**
     * True until the full image arrives; the 200 ms runnable reads it to decide whether to show
     * the progress bar.
     */
    private boolean mIsShown = true;
    private OnGalleryReviewItemClickListener mListener;
    private LongPressDialogFragment longPressFrg;
    private View.OnClickListener clickListener;

    public GalleryReviewFragment() {
    }


    /**
     * Only the photo is stored as an argument; the pos parameter is not written to the bundle.
     */
    public static GalleryReviewFragment getInstance(RecPhoto photo, int pos) {
        GalleryReviewFragment instance = new GalleryReviewFragment();
        Bundle params = new Bundle();
        params.putSerializable("photo", photo);
        instance.setArguments(params);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "photo" key written by getInstance; a fragment created any other way has no
        // arguments here.
        mPhoto = (RecPhoto) getArguments().getSerializable("photo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_flow_item, null);
        mBigImageView = (TouchImageView) v.findViewById(R.id.image);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mSmallView = (SimpleDraweeView) v.findViewById(R.id.small_view);
        // Each long-press dialog gets this listener. It dismisses the most recent dialog and then
        // tries to save.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longPressFrg.dismissAllowingStateLoss();
                saveImage();
            }
        };
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(mPhoto.small)) {
            if (mPhoto.isNet) {
                mSmallView.setImageURI(Uri.parse(mPhoto.small));
            } else {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + mPhoto.small)).build();
                // setOldController lets Fresco reuse the view's current controller instead of
                // starting from scratch.
                DraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(mSmallView.getController()).setImageRequest(request).build();
                mSmallView.setController(controller);
            }
        }
        // Show the progress bar only if the full image is not there after a short delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsShown) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 200);


        // Caps pinch zoom at three times the fitted size.
        mBigImageView.setMaxZoom(3.0f);
        downImage = new DownImage(getActivity(), mPhoto.origin);
        downImage.loadCategoryImage(this);
        // The listeners are attached after loading starts, but each start reattaches them, so
        // repeated starts do not stack them.
        mBigImageView.setOnClickListener(this);
        mBigImageView.setOnLongClickListener(this);
    }


    @Override
    public void onStartInitialization() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onEndInitialization() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(Exception ex) {
        // Ignoring.
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        // Cleared first so that a progress runnable still pending keeps the bar hidden.
        mIsShown = false;
        gallaryBitmap = bitmap;
        mProgressBar.setVisibility(View.GONE);
        // Once the full image exists the preview would only sit behind it, so it is hidden.
        if (mSmallView.getVisibility() == View.VISIBLE) {
            mSmallView.setVisibility(View.GONE);
        }
        mBigImageView.setImageBitmap(gallaryBitmap);
    }

    public void setOnGalleryItemClickListener(OnGalleryReviewItemClickListener listener) {
        mListener = listener;
    }
    @Override
    public void onClick(View v) {
        // Only taps on the full-size view reach the listener.
        if (mBigImageView == v) {
            if (mListener != null) {
                mListener.onReviewItemClick(this);
            }
        }
    }


    @Override
    public boolean onLongClick(View v) {
        longPressFrg = new LongPressDialogFragment();
        longPressFrg.setClickListener(clickListener);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!longPressFrg.isAdded()) {
            ft.add(longPressFrg, "longPressFragment");
            // commitAllowingStateLoss avoids an exception when the state has already been saved;
            // the dialog is added without a container, so it shows as a dialog.
            ft.commitAllowingStateLoss();
        }
        // Consumes the gesture so that the tap handler does not also run.
        return true;
    }

    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/mitu/MituImage";
    }

    public void saveImage() {
        if (gallaryBitmap == null) {
            return;
        }
        // The current time in milliseconds makes each file name distinct, so saves never overwrite
        // earlier ones.
        String strFileName = "mitu_" + System.currentTimeMillis() + ".jpg";
        String strPath = getPath();

        try {
            File destDir = new File(strPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File imageFile = new File(strPath + "/" + strFileName);
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                // Saves at maximum JPEG quality; finally closes the stream whether or not compress
                // or flush succeeds.
                gallaryBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // Reached only when the write succeeded. It shows the folder path, then broadcasts a
            // media scan so gallery apps can find the file.
            Toast.makeText(getActivity(), "已经保存到" + strPath, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(imageFile);
            intent.setData(uri);
            getActivity().sendBroadcast(intent);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearBitmap() {
        // Checking isRecycled stops a second recycle. The field is nulled so that a later save
        // returns early.
        if(gallaryBitmap!=null&&!gallaryBitmap.isRecycled()){
            gallaryBitmap.recycle();
            gallaryBitmap=null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmap();
        // Unlike the gallery page, the loader flag is set here rather than inside clearBitmap.
        downImage.clearImage = true;
    }

    public interface OnGalleryReviewItemClickListener {
        void onReviewItemClick(GalleryReviewFragment view);
    }

}
