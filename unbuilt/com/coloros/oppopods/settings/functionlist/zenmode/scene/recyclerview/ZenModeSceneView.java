/*
 * Builds one scene tile from an inflated layout and reflects a SceneInfo in it. setInfo is the
 * entry point. It recomputes the icon and the visibility of the chosen marker, animation, ring,
 * status and progress views, may start or resume playback through ZenModeManager, and then reports
 * the scene type to the callback. setCallBack must be called before setInfo, which calls the
 * callback without a null check.
 */
package com.coloros.oppopods.settings.functionlist.zenmode.scene.recyclerview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coloros.oppopods.OppoPodsApp;
import com.qualcomm.qti.libraries.ble.R;
import com.coloros.oppopods.settings.functionlist.devicecontrol.DeviceControlUtil;
import com.coloros.oppopods.settings.functionlist.zenmode.scene.ZenModeConfig;
import com.coloros.oppopods.settings.functionlist.zenmode.scene.ZenModeManager;
import com.oplus.anim.EffectiveAnimationView;

public class ZenModeSceneView extends ConstraintLayout {
    private Context context;
    private EffectiveAnimationView animationView;
    private ImageView ringView;
    private ImageView iconView;
    private ImageView statusView;
    private CircularProgressView progressView;

    /**
     * Supplied from outside through setChosenView and null until then, so set it before setInfo
     * for the marker to update.
     */
    private ImageView chosenView;
    private SceneCallBack callBack;
    /**
     * Default info gives the update methods a non-null object before the first setInfo.
     */
    private SceneInfo info = SceneInfo.createDefault();

    public ZenModeSceneView(Context context) {
        super(context);
        init(context);
    }

    public ZenModeSceneView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ZenModeSceneView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below depend on running after it.
        LayoutInflater.from(context).inflate(2131493105, this);
        this.context = context;
        iconView = findViewById(R.id.scene_device_icon);
        ringView = findViewById(R.id.scene_ring_bg);
        statusView = findViewById(R.id.scene_start_over);
        animationView = findViewById(R.id.scene_avd_layer);
        progressView = findViewById(R.id.scene_progress_layer);
    }

    /**
     * Playback starts only for a chosen, downloaded scene on an available device while the config
     * is neither busy nor pending. For example, if the manager's current id equals this scene's
     * id: when it is playing nothing happens, and when it is paused it resumes. Any other id plays
     * this scene from the start.
     */
    private void refreshZenMode() {
        if (!info.isChosen()) {
            return;
        }
        if (!info.isDownloaded()) {
            return;
        }
        if (!DeviceControlUtil.isAvailable(info.getDevice())) {
            return;
        }
        if(ZenModeConfig.getInstance().isBusy()) {
            return;
        }
        if (ZenModeConfig.getInstance().pending) {
            return;
        }
        boolean sameName = TextUtils.equals(ZenModeManager.getInstance().getCurrentResId(), info.getResource().getmResId());
        if(sameName && ZenModeManager.getInstance().isPlaying()) {
            return;
        }
        if (sameName && ZenModeManager.getInstance().isPaused()) {
            ZenModeManager.getInstance().resume();
        } else {
            ZenModeManager.getInstance().play(info.getResource().getmResId());
        }
    }

    private void updateIcon() {
        if (iconView == null) {
            return;
        }
        // Type 0 shows a fixed drawable; other types load the scene's own icon at 300 by 300.
        if (info.getType() == 0) {
            com.bumptech.glide.b_2.b(OppoPodsApp.getAppContext())
                    .a(Integer.valueOf(2131231899))
                    .a(new SceneIconTransformation())
                    .a(iconView);
        } else {
            com.bumptech.glide.b_2.b(OppoPodsApp.getAppContext())
                    .a(info.getIcon())
                    .a(new SceneIconTransformation())
                    .a(com.bumptech.glide.load.engine.r.d)
                    .a(300, 300)
                    .a(iconView);
        }
    }

    private void updateChosenVisibility() {
        if (chosenView != null) {
            chosenView.setVisibility(info.isChosen() ? VISIBLE : GONE);
        }
    }

    private void updateStatusVisibility() {
        if (statusView != null) {
            // The status view shows only when the scene is neither downloaded nor downloading.
            statusView.setVisibility((info.isDownloaded() || info.isDownloading()) ? GONE : VISIBLE);
        }
    }

    private void updateRingView() {
        if (ringView != null) {
            // The ring hides only for a downloaded, unchosen scene. When downloaded and chosen it
            // shows one background; while not downloaded it shows the other.
            ringView.setVisibility((info.isDownloaded() && !info.isChosen()) ? GONE : VISIBLE);
            ringView.setBackgroundResource((info.isDownloaded() && info.isChosen())
                    ? 2131231752
                    : 2131231750);
        }
    }

    private void updateAnimationVisibility() {
        if (animationView != null) {
            animationView.setVisibility((info.isDownloaded() && info.isChosen()) ? VISIBLE : GONE);
        }
    }

    private void updateProgressVisibility() {
        if (progressView != null) {
            // Progress shows only while downloading a scene not yet downloaded, which is the case
            // where the status view is hidden but the ring is not.
            progressView.setVisibility((!info.isDownloaded() && info.isDownloading()) ? VISIBLE : GONE);
        }
    }

    public void setCallBack(SceneCallBack callBack) {
        this.callBack = callBack;
    }

    public void setChosenView(ImageView chosenView) {
        this.chosenView = chosenView;
    }

    public void setInfo(SceneInfo info) {
        this.info = info;
        updateIcon();
        updateChosenVisibility();
        updateAnimationVisibility();
        updateRingView();
        updateStatusVisibility();
        updateProgressVisibility();
        refreshZenMode();
        // Stores the chosen flag after this pass, so the SceneInfo holds the state this view last
        // applied.
        info.setPreviousChosen(info.isChosen());
        callBack.onInfoSet(info.getType());
    }

    /**
     * Only the value changes here; whether the progress view shows is decided in setInfo.
     */
    public void setProgress(int progress) {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }
}
