/*
 * Offers buttons for choosing an earphone noise reduction mode and sends the choice to the
 * connected earphone. A click sets the mode value and highlights the matching position through
 * ModeSelector. scheduleSend then throttles sending to once per 1000 ms, folding extra clicks into
 * one follow-up send of the latest mode. Binding creates the handler and runnable that the
 * throttle needs, then restores the cached mode from ConnectionStateManager, whose listener is
 * attached in E and detached in G.
 */
package com.coloros.oppopods.settings.functionlist.noisereduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.guide.GuideUtils;
import com.coloros.oppopods.protocol.commands.ModeCommand;
import com.coloros.oppopods.state.ConnectionListener;
import com.coloros.oppopods.state.ConnectionStateManager;
import com.coloros.oppopods.util.CommandSender;
import com.coloros.oppopods.util.ToastUtil;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;

public class NoiseReductionButtonPreference extends Preference implements View.OnClickListener {
    long lastClickTime;
    private LinearmotorVibrator vibrator;
    private NoiseReductionInfoBus infoBus;
    private ModeSelector modeSelector = new ModeSelector();
    private int mode;
    private ModeCommand modeCommand;
    /**
     * pendingUpdate records that a click came while a send window was open; sending stays true for
     * 1000 ms after each send.
     */
    private boolean pendingUpdate = false;
    private boolean sending = false;
    private Handler handler;
    private Runnable resetRunnable;

    private final ConnectionListener listener = new ModeListener(this);

    public NoiseReductionButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoiseReductionButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoiseReductionButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoiseReductionButtonPreference(Context context) {
        super(context);
    }

    private void sendModeCommand() {
        Log.d("NoiseReductionButtonPreference",
                "confirmAndTakeEffect = " + SystemClock.elapsedRealtime());

        // The command is built before the checks, but with no protocol client or no infoBus
        // nothing is cached or sent.
        ModeCommand command = new ModeCommand();
        command.setAction(1);
        CommandSender.setMode(command, mode);
        if (AppDialogManager.getInstance().getProtocolClient() == null) {
            return;
        }

        if (infoBus == null) {
            Log.e("NoiseReductionButtonPreference", "confirmAndTakeEffect, mInfoBus is null");
            return;
        }

        // Device info holding the address is attached unless the bus's mode equals 397332.
        if (infoBus.getMode() != 397332) {
            CommandSender.setDeviceInfo(command, infoBus.getAddress());
        }

        // The cache is updated before sending, so syncModeFromDevice reads this choice back on the
        // next bind.
        ConnectionStateManager.getInstance().updateModeCommand(infoBus.getAddress(), command);
        AppDialogManager.getInstance().getProtocolClient().sendCommand(infoBus.getAddress(), command, null);
    }

    /**
     * Needs handler and resetRunnable from onBindViewHolder. Example: clicks at 0, 300 and 600 ms
     * send once at 0 and set pendingUpdate. At 1000 ms resetRunnable sends once more with the mode
     * the 600 ms click set.
     */
    private void scheduleSend() {
        if (sending) {
            pendingUpdate = true;
            return;
        }
        sending = true;
        handler.postDelayed(resetRunnable, 1000);
        sendModeCommand();
    }

    final void syncModeFromDevice() {
        if (infoBus == null) {
            Log.e("NoiseReductionButtonPreference", "switchToCurrentMode, mInfoBus is null");
            return;
        }
        // hasMode index k maps to mode 1 << k and a fixed position: 0 gives mode 1 at position 2,
        // 1 gives 2 at 3, 2 gives 4 at 1, and 3 gives 8 at 0. If none match, the mode and buttons
        // are left unchanged.
        modeCommand = ConnectionStateManager.getInstance().getModeCommand(infoBus.getAddress());
        if (modeCommand == null) {
            return;
        }
        if (modeCommand.hasMode(0)) {
            mode = 1;
            selectMode(2);
        } else if (modeCommand.hasMode(1)) {
            mode = 2;
            selectMode(3);
        } else if (modeCommand.hasMode(2)) {
            mode = 4;
            selectMode(1);
        } else if (modeCommand.hasMode(3)) {
            mode = 8;
            selectMode(0);
        }
    }

    private void reportUnavailable() {
        // The vibrator is null when the linear motor service is unavailable; the toast is shown
        // either way.
        if (vibrator != null) {
            WaveformEffect WE = new WaveformEffect.Builder()
                    .setEffectType(3)
                    .setAsynchronous(true)
                    .build();
            vibrator.vibrate(WE);
        }
        ToastUtil.show(R.string.oppo_earphone_abnormal_toast);
    }

    private void selectMode(int position) {
        Log.d("NoiseReductionButtonPreference", "switchChosen position = " + position);
        modeSelector.updateIcon(position);
        modeSelector.updateText(position);
        modeSelector.updateButton(position);
    }

    @Override
    public void E() {
        super.E();
        // The listener is added after the superclass hook and removed in G, so connection updates
        // reach this row only between those calls.
        ConnectionStateManager.getInstance().addListener(listener);
    }

    @Override
    public void G() {
        super.G();
        ConnectionStateManager.getInstance().removeListener(listener);
    }

    @Override
    public void onClick(View v) {
        lastClickTime = SystemClock.elapsedRealtime();
        Log.d("NoiseReductionButtonPreference", "onClick mLastClickTime = " + lastClickTime);
        // Each mode has two view ids, and both map to the same mode and position.
        switch (v.getId()) {
            case 2131296358:
            case 2131296910:
                mode = 1;
                selectMode(2);
                break;
            case 2131296362:
            case 2131296914:
                // Modes 8 and 4 need a ready earphone; otherwise the user gets a vibration and
                // toast, and the early return skips the send. infoBus must be set before such a
                // click.
                if (GuideUtils.isEarphoneReady(infoBus.getAddress())) {
                    mode = 8;
                    selectMode(0);
                } else {
                    reportUnavailable();
                    return;
                }
                break;
            case 2131296367:
            case 2131296919:
                mode = 2;
                selectMode(3);
                break;
            case 2131296368:
            case 2131296920:
                if (GuideUtils.isEarphoneReady(infoBus.getAddress())) {
                    mode = 4;
                    selectMode(1);
                } else {
                    reportUnavailable();
                    return;
                }
                break;
            // An unlisted id leaves mode unchanged but still reaches scheduleSend, so the current
            // mode is sent again.
            default:
        }
        scheduleSend();
    }

    public void setInfoBus(NoiseReductionInfoBus infoBus) {
        this.infoBus = infoBus;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        modeSelector.bindViews(holder, this);
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        vibrator = (LinearmotorVibrator) OppoPodsApp.getAppContext().getSystemService("linearmotor");
        handler = new Handler();
        // When the window ends, a pending click is sent with the current mode and a new window
        // opens, so bursts of clicks never send more than once per 1000 ms.
        resetRunnable = () -> {
            sending = false;
            if (pendingUpdate) {
                sendModeCommand();
                sending = true;
                handler.postDelayed(resetRunnable, 1000);
            }
            pendingUpdate = false;
        };
        // Binding ends by reflecting the cached mode, so a rebuilt row shows the last command that
        // was cached.
        syncModeFromDevice();
    }
}
