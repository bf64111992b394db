/*
 * loadResource turns a resource descriptor and zip root into a file through ByteArrays.resolveFile
 * and records its absolute path as a view tag before showing anything. The file ending decides the
 * mode: JSON text becomes an endlessly repeating animation, started either now or after the
 * parent's queued work. Any other file stops the animation and replaces the content with a decoded
 * bitmap.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.coloros.oppopods.R;
import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.io.File;

import app.util.ByteArrays;
import util.FileUtils;
import util.Logger2;

/**
 * Lottie view that also shows the pictures of a downloaded resource zip. loadResource resolves the
 * resource under the zip root: a ".json" file is played as a looping Lottie animation, anything
 * else is decoded as a picture. The resolved path is kept as the R.id.melody_ui_image_path_tag tag,
 * so callers can tell whether another resource is about to replace the shown one.
 */
public class MelodyLottieAnimationView extends LottieAnimationView {
    private static final String TAG = "MelodyLottieAnimationView";

    public MelodyLottieAnimationView(Context context) {
        super(context);
    }

    public MelodyLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the resource; the animation starts once the parent (the page root, may be null) is laid
     * out. Returns false when the file does not exist or cannot be read.
     */
    public boolean loadResource(MelodyResourceDO resource, String rootPath, View parent) {
        File file = ByteArrays.resolveFile(getContext(), resource, rootPath);
        if (file == null) {
            return false;
        }
        String path = file.getAbsolutePath();
        // Set as soon as the file resolves, before the read below, so a failed JSON read still
        // leaves the new path as the tag.
        setTag(R.id.melody_ui_image_path_tag, path);
        if (path.endsWith(".json")) {
            String json = FileUtils.readText(file);
            if (json == null) {
                Logger2.log(6, TAG, "loadResource cannot read " + path);
                return false;
            }
            // The path serves as the cache key, so loading the same file again reuses Lottie's
            // cached composition.
            setAnimationFromJson(json, path);
            setRepeatCount(LottieDrawable.INFINITE);
            if (parent != null) {
                // Posting to the parent defers the start until after the parent's pending layout
                // pass.
                parent.post(this::playAnimation);
            } else {
                playAnimation();
            }
            return true;
        }
        // Stops any animation left from an earlier JSON resource before the bitmap replaces it.
        cancelAnimation();
        setImageBitmap(BitmapFactory.decodeFile(path));
        return true;
    }
}
