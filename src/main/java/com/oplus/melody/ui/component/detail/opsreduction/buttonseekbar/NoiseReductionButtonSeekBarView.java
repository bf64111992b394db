/*
 * Custom view wrapping a SeekBar for stepped noise reduction control. bind() resolves the
 * Bluetooth device and observes the earphone, and refreshView() rebuilds the steps from the
 * supported-mode bit mask and places the thumb. Releasing a drag calls requestLevel(), which sends
 * through applyPendingChange() and opens a throttle window on the main-thread handler.
 * pendingLevel, isThrottling and hasPendingChange are the state shared by these paths and the
 * tasks that close the window or redraw after a failure.
 */
package com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.lifecycle.LifecycleOwner;

import com.oplus.melody.model.repository.earphone.EarphoneModeStatus;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.callbacks.DispatchConsumer;
import app.event.MelodyEventObserver;
import app.livedata.LiveDataExtensionsKt;
import app.ui.components.NoiseReductionTask;
import firmware.CallbackHandler;
import noisereduction.EarphoneNoiseState;
import util.Logger2;

/**
 * Noise reduction strength as a stepped seek bar: one step per level the earphone switches
 * between (switchNoiseReductionInfo: its mode type and the protocol indices as a bit mask), the
 * thumb on the level modeStatus reports open. A level picked by the user is sent at once; further
 * picks within 1000 ms are collapsed into one send at the end of that window (NoiseReductionTask
 * 0). A refused or failed send redraws the earphone's state and shows a toast (NoiseReductionTask
 * 1, posted by DispatchConsumer case 10 / CallbackHandler case 9). The earphone's data arrives
 * through MelodyEventObserver case 24 once bind() was called.
 */
public class NoiseReductionButtonSeekBarView extends FrameLayout {
    private static final String TAG = "NoiseReductionButtonSeekBarView";
    private static final long THROTTLE_MS = 1000L;

    /**
     * Bound to the main looper, so the throttle task runs on the UI thread, where the seek bar may
     * be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable throttleRunnable = new NoiseReductionTask(this, 0);
    /** The container the seek bar sits in; UI refreshes are posted through it. */
    public final FrameLayout rootView;
    public final SeekBar seekBar;
    /**
     * Set by requestLevel when a send opens the window; onDetachedFromWindow clears it.
     */
    public boolean isThrottling;
    /**
     * Marks that a pick arrived during the window; refreshState clears it.
     */
    public boolean hasPendingChange;
    public NoiseReductionInfoDTO switchNoiseReductionInfo;
    public EarphoneModeStatus modeStatus;
    /**
     * Null until bind() succeeds; applyPendingChange sends nothing without it.
     */
    public BluetoothDevice device;
    private boolean disabled;
    /** Protocol indices of the steps, in order. */
    private final List<Integer> levels = new ArrayList<>();
    /**
     * -1 means no user pick is waiting for confirmation; while a pick is waiting, the thumb shows
     * it instead of the reported mode.
     */
    private int pendingLevel = -1;

    public NoiseReductionButtonSeekBarView(Context context) {
        this(context, null);
    }

    public NoiseReductionButtonSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = new FrameLayout(context);
        seekBar = new SeekBar(context);
        rootView.addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Only the release of a drag sends a level, so the positions passed while dragging
                // send nothing.
                int progress = bar.getProgress();
                // Progress is an index into levels; the range check covers an empty list, where
                // the bar still reports 0.
                if (progress >= 0 && progress < levels.size()) {
                    requestLevel(levels.get(progress));
                }
            }
        });
    }

    /** Follows the noise reduction state of the earphone at address while owner is alive. */
    public void bind(LifecycleOwner owner, String address) {
        // A malformed address or a device without a Bluetooth adapter leaves the view unbound, so
        // no data arrives and nothing can be sent.
        if (!BluetoothAdapter.checkBluetoothAddress(address) || BluetoothAdapter.getDefaultAdapter() == null) {
            Logger2.log(5, TAG, "bind: no valid address");
            return;
        }
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphone(address), EarphoneNoiseState::new)
                .observe(owner, new MelodyEventObserver(this, 24));
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Redraws the steps and the thumb from switchNoiseReductionInfo and modeStatus. */
    public void refreshView() {
        levels.clear();
        if (switchNoiseReductionInfo != null) {
            // Tests each of the 32 bit positions. Example: a mask supporting indices 0, 2 and 5
            // gives levels [0, 2, 5] and a maximum progress of 2.
            for (int index = 0; index < Integer.SIZE; index++) {
                if (switchNoiseReductionInfo.isSupportNoiseReductionModeValue(index)) {
                    levels.add(index);
                }
            }
        }
        seekBar.setMax(Math.max(levels.size() - 1, 0));
        // Once the earphone reports the picked level, its own state is shown again.
        if (pendingLevel >= 0 && !isThrottling && modeStatus != null && modeStatus.isNoiseReductionModeOpened(pendingLevel)) {
            pendingLevel = -1;
        }
        int position = -1;
        for (int i = 0; i < levels.size(); i++) {
            int level = levels.get(i);
            // While a pick is pending the thumb follows it, so a report of the old mode arriving
            // in between does not make the thumb jump back.
            boolean opened = pendingLevel >= 0 ? level == pendingLevel : modeStatus != null && modeStatus.isNoiseReductionModeOpened(level);
            if (opened) {
                position = i;
                break;
            }
        }
        // If no step matches, the thumb keeps its previous position.
        if (position >= 0) {
            seekBar.setProgress(position);
        }
        // A single step leaves nothing to choose, so the bar is enabled only with two or more
        // levels.
        seekBar.setEnabled(!disabled && levels.size() > 1);
        setAlpha(disabled ? 0.3f : 1.0f);
    }

    /** Drops the level not yet confirmed and shows the earphone's own state again. */
    public void refreshState() {
        pendingLevel = -1;
        hasPendingChange = false;
        refreshView();
    }

    private void requestLevel(int level) {
        // Example: picks at 0 ms, 300 ms and 700 ms send the first at once; the later two only
        // overwrite pendingLevel and set hasPendingChange, so the last of them is what remains to
        // send.
        pendingLevel = level;
        if (isThrottling) {
            hasPendingChange = true;
            return;
        }
        applyPendingChange();
        isThrottling = true;
        // The window opens after the immediate send, so the first pick is never delayed.
        handler.postDelayed(throttleRunnable, THROTTLE_MS);
    }

    /** Sends the level picked last to the earphone. */
    public void applyPendingChange() {
        // Without a bound device, supported-mode info or a pending pick, there is nothing to send.
        if (device == null || switchNoiseReductionInfo == null || pendingLevel < 0) {
            return;
        }
        Logger2.debug(TAG, "applyPendingChange level = " + pendingLevel);
        // Sends the mode type of the switch info together with the picked protocol index.
        CompletableFuture<SetCommandDTO> future = EarphoneRepository.getInstance().setDeviceIntPairAsync(device.getAddress(), switchNoiseReductionInfo.getType(), pendingLevel);
        if (future != null) {
            future.thenAccept(new DispatchConsumer(this, 10)).exceptionally(new CallbackHandler(this, 9));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the scheduled throttle task, and the first pick after reattaching is
        // sent at once.
        handler.removeCallbacks(throttleRunnable);
        isThrottling = false;
    }
}
