package com.meldaren.recommandationapp.module.photochooser.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Center-crops the source image (the Intent data) to the size given by CropImageIntentBuilder and
 * shows the result. Confirming writes it as JPEG to the save Uri and returns RESULT_OK with that
 * file as the result data; cancelling returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private Bitmap mCropped;
    private Uri mSaveUri;
    private int mQuality;
    private TextView mCancel;
    private TextView mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Uri source = intent.getData();
        mSaveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mQuality = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_QUALITY, 100);
        int outX = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
        int outY = intent.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
        boolean scaleUp = intent.getBooleanExtra(CropImageIntentBuilder.EXTRA_SCALE_UP_IF_NEEDED, false);

        if (source != null && mSaveUri != null && outX > 0 && outY > 0) {
            mCropped = cropCenter(source.getPath(), outX, outY, scaleUp);
        }
        if (mCropped == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(buildContentView());
    }

    /**
     * Decodes the file at the smallest size that still covers the output, takes the largest
     * centered region with the output's aspect ratio and scales it to outX x outY. Without
     * scaleUp, a region smaller than the output keeps its own size.
     */
    private static Bitmap cropCenter(String path, int outX, int outY, boolean scaleUp) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int[] region = centerRegion(options.outWidth, options.outHeight, outX, outY);
        int sampleSize = 1;
        while (region[0] / (sampleSize * 2) >= outX && region[1] / (sampleSize * 2) >= outY) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }

        region = centerRegion(source.getWidth(), source.getHeight(), outX, outY);
        int left = (source.getWidth() - region[0]) / 2;
        int top = (source.getHeight() - region[1]) / 2;
        Rect src = new Rect(left, top, left + region[0], top + region[1]);
        int width = outX;
        int height = outY;
        if (!scaleUp && region[0] < outX) {
            width = region[0];
            height = region[1];
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // JPEG has no alpha, so transparent parts become white instead of black.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return result;
    }

    /**
     * Width and height of the largest region of a w x h image that has the aspect ratio
     * outX : outY.
     */
    private static int[] centerRegion(int w, int h, int outX, int outY) {
        if ((long) w * outY > (long) h * outX) {
            return new int[] {Math.max(1, (int) ((long) h * outX / outY)), h};
        }
        return new int[] {w, Math.max(1, (int) ((long) w * outY / outX))};
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(mCropped);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        mCancel = createButton("取消");
        mConfirm = createButton("确定");
        bar.addView(mCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(mConfirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return root;
    }

    private TextView createButton(String text) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirm) {
            saveAndFinish();
        } else if (v == mCancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveAndFinish() {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mSaveUri.getPath());
            mCropped.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
            out.flush();
        } catch (IOException e) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The callers read the result with getPath() or put "file://" in front of it, so the data
        // is the bare file path.
        Intent data = new Intent();
        data.setData(Uri.parse(mSaveUri.getPath()));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCropped != null && !mCropped.isRecycled()) {
            mCropped.recycle();
        }
    }
}
