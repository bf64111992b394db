/*
 * Preference row that pairs a video on a TextureView with a description text that can hold links.
 * Each bind looks up the views, fills in descriptionText and calls initPlayer. initPlayer releases
 * any earlier renderer, loads a new one from videoFile on a background task, and hands it a
 * surface once the TextureView has one. releasePlayer runs on every re-init and on detach.
 */
package com.oplus.melody.ui.component.detail.zenmode.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.detail.TaskSupplier;
import app.dispatch3.TaggedConsumer;
import app.earphone.update.EarphoneUpdateConsumer;
import logging.LogBuilder;
import com.coloros.oppopods.R;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import util.Logger2;
import util.TextureRendererImpl;

public class ZenModeVideoTextPreference extends Preference {
    private static final String TAG = "ZenModeVideoTextPreference";
    /**
     * Holds the renderer load, whether pending or finished; it is null when no player is active,
     * which makes releasePlayer a no-op.
     */
    public CompletableFuture<TextureRendererImpl> playerFuture;
    public TextureView textureView;
    /**
     * Must be set before binding; initPlayer does nothing while it is null or the file is not on
     * disk.
     */
    public File videoFile;
    public CharSequence descriptionText;

    public ZenModeVideoTextPreference(Context context) {
        super(context);
    }

    public ZenModeVideoTextPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZenModeVideoTextPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public ZenModeVideoTextPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public final void initPlayer(File file) {
        // Without a TextureView (the row is not bound yet) or an existing file there is nothing to
        // play, and the current player is left as it is.
        if (this.textureView == null || file == null || !file.exists()) {
            return;
        }
        releasePlayer();
        Logger2.d(TAG, "initPlayer " + file, null);
        // The load runs on the common pool through supplyAsync, so the UI thread does not wait;
        // the result is cast to TextureRendererImpl.
        this.playerFuture = CompletableFuture.supplyAsync(new TaskSupplier(file, 1)).thenApply(TextureRendererImpl.class::cast);
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                ZenModeVideoTextPreference.this.playerFuture.thenAcceptAsync(new TaggedConsumer(surface, 8));
            }

            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // TextureView calls onSurfaceTextureAvailable only when a surface appears, so a surface
        // that is already available is passed to the renderer here directly.
        if (this.textureView.isAvailable()) {
            this.playerFuture.thenAcceptAsync(new TaggedConsumer(this.textureView.getSurfaceTexture(), 8));
        }
    }

    public final void releasePlayer() {
        CompletableFuture<TextureRendererImpl> future = this.playerFuture;
        // The field is cleared before the release, so a second call finds null and returns.
        this.playerFuture = null;
        if (future == null) {
            return;
        }
        Logger2.d(TAG, LogBuilder.of("releasePlayer ").append(this.videoFile).toString(), null);
        // whenComplete waits for the load, so a renderer that is still being built is released
        // once it is ready, whether loading succeeded or failed.
        future.whenComplete(EarphoneUpdateConsumer.RELEASE_PLAYER);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The row itself is not a tap target; only links inside the text respond, through
        // LinkMovementMethod.
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        this.textureView = (TextureView) holder.findViewById(R.id.zen_mode_function_description_preference_video);
        if (!TextUtils.isEmpty(this.descriptionText)) {
            TextView textView = (TextView) holder.findViewById(R.id.zen_mode_function_description_preference_text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(this.descriptionText);
        }
        initPlayer(this.videoFile);
    }

    /** Public so the screen can redraw the row after changing descriptionText. */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        releasePlayer();
    }
}
