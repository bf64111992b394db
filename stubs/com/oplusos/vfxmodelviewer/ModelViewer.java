// Stands in for the vendor 3D model viewer (com.oplusos.vfxmodelviewer). This stand-in renders no
// 3D scene: it shows the picture given as the model's poster, so pages that use the viewer still
// show the device.
package com.oplusos.vfxmodelviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public class ModelViewer extends FrameLayout {
    private final ImageView posterView;
    private String modelPath;
    private boolean playing;

    public ModelViewer(Context context) {
        super(context);
        posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** No 3D renderer is present in this build, so callers show the product picture instead. */
    public static boolean isSupported() {
        return false;
    }

    /**
     * Opens the model file; the stand-in shows the poster picture instead of the model. Returns
     * false when the model file does not exist.
     */
    public boolean loadModel(String path, String posterPath) {
        modelPath = path;
        if (path == null || !new File(path).exists()) {
            return false;
        }
        if (posterPath != null && new File(posterPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(posterPath);
            posterView.setImageBitmap(bitmap);
        }
        return true;
    }

    public String getModelPath() {
        return modelPath;
    }

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Frees the picture; the viewer shows nothing afterwards. */
    public void release() {
        playing = false;
        posterView.setImageDrawable(null);
        modelPath = null;
    }
}
