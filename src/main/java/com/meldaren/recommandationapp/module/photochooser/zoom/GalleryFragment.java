/*
 * Shows one photo full-screen: a small preview appears at once, a loader is started for the
 * full-size image, and the small view gives way to the zoomable view when the bitmap arrives.
 * onStart starts the preview, a delayed progress indicator and the load. The bitmap handed to
 * onImageLoaded is kept in gallaryBitmap, which saveImage writes to external storage and
 * clearBitmap recycles in onDestroy. A long press opens LongPressDialogFragment, whose save action
 * runs the clickListener built in onCreateView. Plain taps go to an OnGalleryItemClickListener, if
 * one is set.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralenex.R;
import com.meldaren.recommandationapp.model.RecPhoto;
import com.meldaren.recommandationapp.util.DownImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as listener for tile-drawable initialisation, for the image loader, and for taps and long
 * presses on its own image view.
 */
public class GalleryFragment extends Fragment implements TileBitmapDrawable.OnInitializeListener,
        DownImage.ImageCallBack,
        View.OnClickListener,
        View.OnLongClickListener {
    private ProgressBar mProgressBar;
    private DownImage downImage ;
    private TouchImageView mImageView;
    private SimpleDraweeView mSmallView;
    private RecPhoto mPhoto;
    /**
     * Holds the full-size bitmap once it has loaded. It stays null until then, so saving before
     * the load does nothing.
     */
    private Bitmap gallaryBitmap;

    private Handler mHandler = new Handler();
    /**
     * Stays true until the full image arrives; the delayed runnable in onStart reads it to decide
     * whether the progress bar is still needed.
     */
    private boolean mIsShown = true;

    private OnGalleryItemClickListener mListener;
    /**
     * Replaced on every long press; the save listener dismisses whichever dialog was opened last.
     */
    private LongPressDialogFragment longPressFrg;
    private View.OnClickListener clickListener;

    public GalleryFragment() {
    }

    /**
     * The "photo" key must match the one read in onCreate.
     */
    public static GalleryFragment getInstance(RecPhoto recPhoto) {
        GalleryFragment instance = new GalleryFragment();
        Bundle params = new Bundle();
        params.putSerializable("photo", recPhoto);
        instance.setArguments(params);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance must be used to create the fragment, because this reads the argument it
        // stores and there is no fallback if it is absent.
        mPhoto = (RecPhoto) getArguments().getSerializable("photo");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photo_flow_item, null);
        mImageView = (TouchImageView) v.findViewById(R.id.image);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mSmallView = (SimpleDraweeView) v.findViewById(R.id.small_view);
        // Built once per view and handed to each new long-press dialog. onLongClick assigns
        // longPressFrg before the dialog can show, so it is set by the time this runs.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longPressFrg.dismissAllowingStateLoss();
                // Runs after the dismiss request, so a failed or skipped save still closes the
                // dialog.
                saveImage();
            }
        };

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        mImageView.setOnClickListener(this);
        if (!TextUtils.isEmpty(mPhoto.small)) {
            mSmallView.setImageURI(Uri.parse(mPhoto.small));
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

        mImageView.setOnLongClickListener(this);
        // Passes this fragment as the callback, so the result comes back through onImageLoaded.
        downImage = new DownImage(getActivity(), mPhoto.origin);
        downImage.loadCategoryImage(this);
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
        // Cleared before anything else, so a delayed progress runnable that has not yet fired
        // leaves the bar hidden.
        mIsShown = false;
        gallaryBitmap = bitmap;
        mProgressBar.setVisibility(View.GONE);
        if (mSmallView.getVisibility() == View.VISIBLE) {
            mSmallView.setVisibility(View.GONE);
        }
        mImageView.setImageBitmap(gallaryBitmap);
    }

    public void setOnGalleryItemClickListener(OnGalleryItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Fires the listener only for taps on the full-size image view.
        if (mImageView == v) {
            if (mListener != null) {
                mListener.onItemClick(this);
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
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where a plain commit would throw.
            ft.commitAllowingStateLoss();
        }

        // Returning true consumes the long press, so the same gesture does not also fire onClick.
        return true;
    }


    public Bitmap convertViewToBitmap(ImageView view) {
        // The view's drawable must be a TileBitmapDrawable or the cast throws. The result also
        // replaces gallaryBitmap, so later saves and clearBitmap act on it.
        TileBitmapDrawable bmpDrawable = (TileBitmapDrawable) view.getDrawable();
        gallaryBitmap = bmpDrawable.getBitmap();
        return gallaryBitmap;
    }

    public static String getPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/mitu/MituImage";
    }

    public void saveImage() {
        if (gallaryBitmap == null) {
            return;
        }
        // The current time in milliseconds makes each name distinct, for example
        // mitu_<millis>.jpg, so repeated saves do not overwrite one another.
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
                // Quality 100 is the highest JPEG setting. The finally block closes the stream
                // even if compress or flush throws.
                gallaryBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The toast and the media-scan broadcast come only after a successful write; an
            // IOException skips both and is only printed.
            Toast.makeText(getActivity(), "已经保存到" + strPath, Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new file so that gallery apps can list it.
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
        // Checking isRecycled avoids recycling twice. The field is nulled so that saveImage
        // afterwards returns early.
        if(gallaryBitmap!=null&&!gallaryBitmap.isRecycled()){
            gallaryBitmap.recycle();
            gallaryBitmap=null;
        }
        // Sets the loader's flag even when there was no bitmap to recycle.
        downImage.clearImage = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmap();
    }
}
