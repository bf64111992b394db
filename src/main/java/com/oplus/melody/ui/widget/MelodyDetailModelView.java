/*
 * Stacks a model container under a full-size cover ImageView and switches between three looks: the
 * 3D model, the device picture, or a built-in default picture. setSource chooses among them from
 * the file paths in a DetailSourceDTO and from whether ModelViewer reports support. loadModel
 * creates the viewer once, opens the file and reveals the container a frame later, falling back to
 * the picture on failure. mModelFilePath remembers the current model so an unchanged source does
 * not reload it, and mStarted decides whether setSource loads right away or only records the path.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.coloros.oppopods.R;
import com.oplusos.vfxmodelviewer.ModelViewer;

import java.io.File;

import app.detail.DetailMainViewModel;
import app.detail2.DetailSourceDTO;
import util.Logger2;

/**
 * Header of the detail page: the device's 3D model when one is downloaded and the renderer is
 * available, otherwise its picture, otherwise a default picture. ModelViewItem drives it.
 */
public class MelodyDetailModelView extends FrameLayout {
    private static final String TAG = "MelodyDetailModelView";

    /** Holds the model viewer while a model is shown. */
    public FrameLayout mModelContainer;
    /** Shows the picture, or covers the container while a model loads. */
    public ImageView mCoverView;
    /**
     * Non-null only while a model is loaded or loading; several visibility decisions check it.
     */
    public ModelViewer mModelViewer;
    /**
     * Path of the model the viewer holds or should load; it is cleared whenever the page falls
     * back to pictures, so the same path loads again later.
     */
    public String mModelFilePath;
    public String mPicFilePath;
    /**
     * While false, setSource records a new model path without loading it; stop clears it.
     */
    public boolean mStarted;
    public DetailMainViewModel mViewModel;

    public MelodyDetailModelView(Context context) {
        this(context, null);
    }

    public MelodyDetailModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before the cover, so the cover is drawn on top of the model container.
        mModelContainer = new FrameLayout(context);
        addView(mModelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCoverView = new ImageView(context);
        mCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // The default picture shows until the first setSource.
        showDefaultImage();
    }

    /** True when the 3D renderer can be used on this device. */
    public static boolean isSupported() {
        return ModelViewer.isSupported();
    }

    /** True when the page shows a product-specific header (model or picture) at all. */
    public static boolean isDetailSupported() {
        return true;
    }

    public void setViewModel(DetailMainViewModel viewModel) {
        this.mViewModel = viewModel;
    }

    /**
     * Shows the source: its model when the file exists and the renderer is supported, else its
     * picture, else the default picture. A null source shows the default picture.
     */
    public void setSource(DetailSourceDTO source) {
        if (source == null) {
            releaseModel();
            mModelFilePath = null;
            mPicFilePath = null;
            showDefaultImage();
            return;
        }
        mPicFilePath = source.getPicFilePath();
        String modelPath = source.getModelFilePath();
        // Both conditions are needed: a downloaded model is ignored on devices where the renderer
        // is not supported.
        if (isSupported() && exists(modelPath)) {
            // Reloads only for a different path or when no viewer exists, so a repeated source
            // with the same model keeps the running viewer.
            if (!TextUtils.equals(modelPath, mModelFilePath) || mModelViewer == null) {
                releaseModel();
                mModelFilePath = modelPath;
                if (mStarted) {
                    loadModel(modelPath);
                }
            }
            // Sets the picture as the cover image too; while a viewer exists showPicture leaves
            // visibility alone, so the model stays visible.
            showPicture(mPicFilePath);
            return;
        }
        // No usable model: drop any viewer and clear the path so a later source with the same
        // model path is treated as new.
        releaseModel();
        mModelFilePath = null;
        if (!showPicture(mPicFilePath)) {
            showDefaultImage();
        }
    }

    public void showDefaultImage() {
        mModelContainer.setVisibility(View.GONE);
        mCoverView.setVisibility(View.VISIBLE);
        mCoverView.setImageResource(R.drawable.melody_ui_detail_default_image);
    }

    /** Creates the viewer in the container and opens the model file. */
    public void loadModel(String path) {
        Logger2.debug(TAG, "loadModel " + path);
        // The viewer is created once and reused for later loads until releaseModel removes it.
        if (mModelViewer == null) {
            mModelViewer = new ModelViewer(getContext());
            mModelContainer.addView(mModelViewer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The picture path is handed to the viewer along with the model path.
        if (mModelViewer.loadModel(path, mPicFilePath)) {
            mModelViewer.play();
            // The model shows once it is loaded: callers may hide container and cover while it
            // loads, so the container is made visible after the current frame.
            post(() -> {
                // Checked again because releaseModel may have run before the posted task.
                if (mModelViewer != null) {
                    mModelContainer.setVisibility(View.VISIBLE);
                    mCoverView.setVisibility(View.GONE);
                }
            });
        } else {
            Logger2.log(5, TAG, "loadModel failed, show picture");
            releaseModel();
            if (!showPicture(mPicFilePath)) {
                showDefaultImage();
            }
        }
    }

    /** Pauses the model while the page is not visible. */
    public void stop() {
        // Clearing the flag also makes later setSource calls only record new model paths.
        mStarted = false;
        if (mModelViewer != null) {
            mModelViewer.pause();
        }
    }

    private boolean showPicture(String path) {
        // A missing file and an undecodable bitmap both return false, leaving the caller to fall
        // back to the default picture.
        if (!exists(path)) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        mCoverView.setImageBitmap(bitmap);
        if (mModelViewer == null) {
            mModelContainer.setVisibility(View.GONE);
            mCoverView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    private void releaseModel() {
        if (mModelViewer != null) {
            mModelViewer.release();
            // Also detached from the container, so the next loadModel adds a fresh viewer.
            mModelContainer.removeView(mModelViewer);
            mModelViewer = null;
        }
    }

    private static boolean exists(String path) {
        // A null or empty path is false without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
