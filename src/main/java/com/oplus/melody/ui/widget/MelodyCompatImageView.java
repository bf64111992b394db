/*
 * Turns a resource into what the view shows: a missing file or empty folder gives the default
 * image, and a single file goes straight to Glide. A folder's files are sorted and loaded as one
 * future per path, then joined and handed to a final stage on the main executor. imagePaths
 * records the list last asked for, which lets a late load be told apart from the current one.
 */
package com.oplus.melody.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.oplus.melody.component.discovery.DiscoveryCallbackFunction;
import com.oplus.melody.model.zipdata.MelodyResourceDO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.event.CaseDispatcher;
import app.livedata.MelodyThreads;
import app.model.card.EarDeviceInfo;
import app.util.ByteArrays;
import diagnosis.ListFunction;
import util.Logger2;

/**
 * Image view that shows a picture of a downloaded resource package: one image file, or a folder of
 * frames played as a frame animation. The frames load in the background (one Glide load per file,
 * CaseDispatcher / DispatchSupplier), and are shown only if the view still wants the same list.
 */
public class MelodyCompatImageView extends AppCompatImageView {
    private static final String TAG = "MelodyCompatImageView";
    /** Marker the shared list function reads when it maps the frame loads. */
    public static final int INIT_MARKER = 0;
    /** Time each frame of a frame folder is shown, in ms. */
    public static final int FRAME_DURATION = 40;

    /** The frame files currently wanted, or null for a plain image. */
    public List<String> imagePaths;

    public MelodyCompatImageView(Context context) {
        super(context);
    }

    public MelodyCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelodyCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the resource of the package unpacked at info's root path; the default image when the
     * file is missing. Returns false when the default is shown.
     */
    public boolean loadResource(MelodyResourceDO resource, EarDeviceInfo info, int defaultRes) {
        File file = ByteArrays.resolveFile(getContext(), resource, info != null ? info.getRootPath() : null);
        if (file == null) {
            this.imagePaths = null;
            setImageResource(defaultRes);
            return false;
        }
        if (file.isDirectory()) {
            // Only plain files count as frames, so subfolders are skipped, and a folder with no
            // files falls back to the default image like a missing file.
            File[] frames = file.listFiles(File::isFile);
            if (frames == null || frames.length == 0) {
                this.imagePaths = null;
                setImageResource(defaultRes);
                return false;
            }
            // File order is lexicographic by path, so frame names need equal-width numbers:
            // f10.png would come before f2.png.
            Arrays.sort(frames);
            List<String> paths = new ArrayList<>();
            for (File frame : frames) {
                paths.add(frame.getAbsolutePath());
            }
            // The default image stays up while the frames load, and true is returned even though
            // the frames may still fail later.
            setImageResource(defaultRes);
            loadImageList(paths);
            return true;
        }
        // Clearing the list makes updateImageList ignore any frame load still running for this
        // view, so it can't replace this image.
        this.imagePaths = null;
        // A failed Glide load shows the default through error(defaultRes), but this method has
        // already returned true.
        Glide.with(this).load(file).error(defaultRes).into(this);
        return true;
    }

    /** Loads every frame file in the background, then shows them as one frame animation. */
    public CompletableFuture<Object> loadImageList(List<String> paths) {
        // Set before the loads start, so a later call that replaces the list is seen by this older
        // load when it completes.
        this.imagePaths = paths;
        List<CompletableFuture<Drawable>> loads = new ArrayList<>();
        for (String path : paths) {
            @SuppressWarnings("unchecked")
            CompletableFuture<Drawable> load = (CompletableFuture<Drawable>) new CaseDispatcher(this, 16).apply(path);
            loads.add(load);
        }
        // allOf completes only when every frame future has; the last stage runs on the main
        // executor, where touching the view is allowed.
        return CompletableFuture.allOf(loads.toArray(new CompletableFuture[0]))
                .thenApply(new ListFunction(loads, 1))
                .thenApplyAsync(new DiscoveryCallbackFunction(this, paths, 7), MelodyThreads.SerialExecutors.mainExecutor);
    }

    /**
     * Shows the loaded frames if the view still wants this list (frames that failed to load are
     * skipped). Returns the drawable shown, or null when nothing changed.
     */
    public static Drawable updateImageList(MelodyCompatImageView view, List<String> paths, List<Drawable> drawables) {
        // Objects.equals compares lists element by element, so a newer request for the same paths
        // still counts as current.
        if (!Objects.equals(view.imagePaths, paths)) {
            Logger2.debug(TAG, "updateImageList: list changed, skip");
            return null;
        }
        List<Drawable> frames = new ArrayList<>(drawables != null ? drawables : Collections.emptyList());
        frames.removeIf(Objects::isNull);
        if (frames.isEmpty()) {
            Logger2.log(5, TAG, "updateImageList: no frame loaded");
            return null;
        }
        if (frames.size() == 1) {
            view.setImageDrawable(frames.get(0));
            return frames.get(0);
        }
        AnimationDrawable animation = new AnimationDrawable();
        for (Drawable frame : frames) {
            // Each frame stays 40 ms, so 25 loaded frames loop once a second; setOneShot(false)
            // repeats them until the drawable is replaced.
            animation.addFrame(frame, FRAME_DURATION);
        }
        animation.setOneShot(false);
        view.setImageDrawable(animation);
        animation.start();
        return animation;
    }
}
