/*
 * Runs a single crop session. onCreate reads the source uri and the output path and size from the
 * Intent, then decodes the picture down-sampled. On bad input it cancels at once; otherwise it
 * builds a black screen with a MelodyCropImageView under a bottom bar of cancel, rotate and
 * confirm buttons. The view gets the crop size before the bitmap, both before its first layout, so
 * its own onSizeChanged does the first fit. Confirm runs save, which hands the work to a
 * TaskSupplier on a background thread and finishes on the main executor with the returned file or
 * RESULT_CANCELED.
 */
package com.oplus.melody.ui.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.oppopods.R;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import app.click.SwitchClickListener;
import app.detail.TaskSupplier;
import app.livedata.MelodyThreads;
import util.Logger2;

/**
 * Crops a picked photo for a custom dress. Started with the source picture as data (file uri)
 * and the extras output_path, output_width, output_height (px). Finishes with RESULT_OK and
 * data Uri.fromFile(output) once the cropped picture is saved, RESULT_CANCELED otherwise.
 */
public class MelodyCropActivity extends AppCompatActivity {
    private static final String TAG = "MelodyCropActivity";
    /** Longest side the source picture is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Assigned in buildContent; stays null when onCreate finishes early on bad input.
     */
    public MelodyCropImageView mCropImv;
    public String mOutPath;
    public int mOutWidth;
    public int mOutHeight;
    /**
     * True from a confirm tap until the save result arrives on the main thread, so a second
     * confirm cannot start another save while one runs.
     */
    private boolean mSaving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        mOutPath = intent.getStringExtra("output_path");
        mOutWidth = intent.getIntExtra("output_width", 0);
        mOutHeight = intent.getIntExtra("output_height", 0);
        // A missing data uri skips decoding; every failure ends up in the single bad-input check
        // below.
        Bitmap bitmap = source == null ? null : decode(source);
        // Zero or negative sizes are rejected here, so the view never receives a crop size it
        // would have to clamp to 1.
        if (bitmap == null || mOutPath == null || mOutWidth <= 0 || mOutHeight <= 0) {
            Logger2.log(6, TAG, "onCreate, bad input " + source + " size " + mOutWidth + "x" + mOutHeight);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Must run before the two calls below, because buildContent is what creates mCropImv; the
        // crop size is set before the bitmap so the later fit uses the right aspect.
        setContentView(buildContent());
        mCropImv.setCropSize(mOutWidth, mOutHeight);
        mCropImv.setImageBitmap(bitmap);
    }

    private FrameLayout buildContent() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mCropImv = new MelodyCropImageView(this);
        root.addView(mCropImv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Each button gets width 0 and weight 1, so the three share the bar's width equally.
        bar.addView(button(R.string.melody_ui_common_cancel, v -> {
            setResult(RESULT_CANCELED);
            finish();
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(R.string.melody_ui_crop_rotate, new SwitchClickListener(this, 11)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(button(R.string.melody_ui_common_confirm, v -> save()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // The bar overlays the bottom of the full-screen crop view instead of shrinking it.
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private Button button(int textRes, android.view.View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        return button;
    }

    /** Decodes the picture sampled down so that its longest side stays near MAX_DECODE_SIZE. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The bounds-only pass consumes this stream, so the picture is opened a second time
            // for the real decode.
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            // Example: a 6000x4000 picture tests 6000/2 = 3000 >= 2048, so sample becomes 2; then
            // 6000/4 = 1500 < 2048 stops the loop, and the decode yields 3000x2000. If the bounds
            // could not be read the sizes are not positive and sample stays 1.
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_DECODE_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
                // Returns null when the stream cannot be decoded; onCreate treats that as bad
                // input.
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Logger2.log(6, TAG, "decode " + uri, e);
            return null;
        }
    }

    /** Crops and saves off the main thread (TaskSupplier mode 2), then returns the file. */
    private void save() {
        // Ignores further confirm taps while a save is in flight.
        if (mSaving) {
            return;
        }
        mSaving = true;
        // Completion runs on the main executor, so setResult and finish happen on the UI thread
        // whatever thread the supplier used.
        CompletableFuture.supplyAsync(new TaskSupplier(this, 2)).whenCompleteAsync((result, error) -> {
            mSaving = false;
            // Anything other than a File, including null, counts as a failure.
            if (error != null || !(result instanceof File)) {
                Logger2.log(6, TAG, "save failed", error);
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile((File) result)));
            }
            finish();
        }, MelodyThreads.SerialExecutors.mainExecutor);
    }
}
