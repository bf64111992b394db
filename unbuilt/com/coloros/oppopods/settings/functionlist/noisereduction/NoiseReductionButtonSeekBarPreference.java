/*
 * Lets the user pick among three noise reduction positions and sends the result to the earphone;
 * position 0 enables a three-step seek bar whose thumb picks the level. selectMode turns a
 * position, plus the thumb index when the position is 0, into a mode value. scheduleSend and its
 * runnable throttle sending to once per 1000 ms. On bind, the thumb is restored from the cached
 * command, then from the device status, then from the last level saved in SharedPreferences.
 */
package com.coloros.oppopods.settings.functionlist.noisereduction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.R;
import com.coloros.oppopods.connectiondialog.guide.GuideUtils;
import com.coloros.oppopods.protocol.commands.ModeCommand;
import com.coloros.oppopods.protocol.commands.ModeStatus;
import com.coloros.oppopods.state.ConnectionListener;
import com.coloros.oppopods.state.ConnectionStateManager;
import com.coloros.oppopods.util.CommandSender;
import com.coloros.oppopods.util.ToastUtil;
import com.garberex.appcompat.widget.seekbar.COUISectionSeekBar;
import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;

public class NoiseReductionButtonSeekBarPreference extends Preference implements View.OnClickListener {
    long lastClickTime;
    private LinearmotorVibrator vibrator;
    private NoiseReductionInfoBus infoBus;
    SeekBarModeSelector modeSelector = new SeekBarModeSelector();
    COUISectionSeekBar seekBar;
    /**
     * Mode values are 1 and 2 for positions 1 and 2, and 4, 16 or 8 for thumb index 0, 1 or 2 at
     * position 0.
     */
    int mode;
    private ModeCommand modeCommand;
    private boolean pendingUpdate = false;
    private boolean sending = false;
    private Handler handler;
    private Runnable resetRunnable;
    private final ConnectionListener listener = new SeekBarModeListener(this);

    public NoiseReductionButtonSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoiseReductionButtonSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoiseReductionButtonSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoiseReductionButtonSeekBarPreference(Context context) {
        super(context);
    }

    private void sendModeCommand() {
        ModeCommand command = new ModeCommand();
        command.setAction(1);
        CommandSender.setMode(command, mode);
        // Only the three seek bar levels are saved. The save comes before the client check, so the
        // level is kept even when nothing is sent. infoBus must already be set for the send that
        // follows.
        if (mode == 4 || mode == 8 || mode == 16) {
            PreferenceManager.getDefaultSharedPreferences(OppoPodsApp.getAppContext())
                    .edit()
                    .putInt("key_last_noise_reduction_mode", mode)
                    .apply();
        }
        if (AppDialogManager.getInstance().getProtocolClient() == null) {
            return;
        }

        if (infoBus.getMode() != 397332) {
            CommandSender.setDeviceInfo(command, infoBus.getAddress());
        }

        ConnectionStateManager.getInstance().updateModeCommand(infoBus.getAddress(), command);
        AppDialogManager.getInstance().getProtocolClient().sendCommand(infoBus.getAddress(), command, null);
    }

    /**
     * Package-visible, so other classes in the package can request a throttled send; it needs the
     * handler and resetRunnable from onBindViewHolder.
     */
    final void scheduleSend() {
        if (sending) {
            pendingUpdate = true;
            return;
        }
        sending = true;
        handler.postDelayed(resetRunnable, 1000);
        sendModeCommand();
    }

    private void updateThumbFromState() {
        // Sources are tried in order: the cached command, then the device status, then the stored
        // level. hasMode indexes 2, 3 and 4 set thumb 0, 2 and 1, which match modes 4, 8 and 16.
        ModeStatus modeStatus = ConnectionStateManager.getInstance().getModeStatus(infoBus.getAddress());
        ModeCommand cachedCommand = ConnectionStateManager.getInstance().getModeCommand(infoBus.getAddress());
        if (cachedCommand != null) {
            if (cachedCommand.hasMode(2)) {
                seekBar.setThumbIndex(0);
                return;
            }
            if (cachedCommand.hasMode(3)) {
                seekBar.setThumbIndex(2);
                return;
            }
            if (cachedCommand.hasMode(4)) {
                seekBar.setThumbIndex(1);
                return;
            }
        }

        if (modeStatus != null) {
            if (modeStatus.hasMode(2)) {
                seekBar.setThumbIndex(0);
                return;
            }
            if (modeStatus.hasMode(3)) {
                seekBar.setThumbIndex(2);
                return;
            }
            if (modeStatus.hasMode(4)) {
                seekBar.setThumbIndex(1);
                return;
            }
        }

        // The default of 16 puts the thumb at index 1 when nothing was ever saved; any other
        // stored value leaves the thumb where it is.
        int last = PreferenceManager.getDefaultSharedPreferences(OppoPodsApp.getAppContext()).getInt("key_last_noise_reduction_mode", 16);
        if (last == 4) {
            seekBar.setThumbIndex(0);
        } else if (last == 8) {
            seekBar.setThumbIndex(2);
        } else if (last == 16) {
            seekBar.setThumbIndex(1);
        }
    }

    final void syncModeFromDevice() {
        modeCommand = ConnectionStateManager.getInstance().getModeCommand(infoBus.getAddress());
        if (modeCommand == null) {
            return;
        }
        // The thumb is restored first because selectMode(0) reads the thumb index to choose
        // between modes 4, 16 and 8.
        updateThumbFromState();
        if (modeCommand.hasMode(0)) {
            selectMode(1);
        } else if (modeCommand.hasMode(1)) {
            selectMode(2);
        } else {
            selectMode(0);
            // The section is then set directly from the command. If none of indexes 2, 4 or 3 is
            // present, it keeps the value selectMode took from the thumb.
            if (modeCommand.hasMode(2)) {
                modeSelector.updateSection(0);
            } else if (modeCommand.hasMode(4)) {
                modeSelector.updateSection(1);
            } else if (modeCommand.hasMode(3)) {
                modeSelector.updateSection(2);
            }
        }
    }

    private void selectMode(int position) {
        modeSelector.updateIcon(position);
        modeSelector.updateText(position);
        modeSelector.updateButton(position);
        // The seek bar is usable only at position 0; positions 1 and 2 clear the section highlight
        // with -1.
        seekBar.setEnabled(position == 0);

        if (position == 1) {
            mode = 1;
            modeSelector.updateSection(-1);
        } else if (position == 2) {
            mode = 2;
            modeSelector.updateSection(-1);
        } else {
            // Example: a thumb at index 2 gives mode 8 and section 2. A thumb index outside 0 to 2
            // leaves mode unchanged.
            switch (seekBar.getThumbIndex()) {
                case 0:
                    mode = 4;
                    modeSelector.updateSection(0);
                    break;
                case 1:
                    mode = 16;
                    modeSelector.updateSection(1);
                    break;
                case 2:
                    mode = 8;
                    modeSelector.updateSection(2);
                    break;
            }
        }
    }

    @Override
    public void E() {
        super.E();
        // The listener is added here and removed in G, so state changes reach the row only between
        // those calls.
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
        switch (v.getId()) {
            case 2131296355:
            case 2131296907:
                // Only position 0 needs a ready earphone. When it isn't ready, the device vibrates
                // if a motor exists, a toast is shown and nothing is sent.
                if (GuideUtils.isEarphoneReady(infoBus.getAddress())) {
                    selectMode(0);
                    scheduleSend();
                } else {
                    if (vibrator != null) {
                        WaveformEffect WE = new WaveformEffect.Builder()
                                .setEffectType(3)
                                .setAsynchronous(true)
                                .build();
                        vibrator.vibrate(WE);
                    }
                    ToastUtil.show(R.string.oppo_earphone_abnormal_toast);
                }
                break;
            case 2131296359:
            case 2131296911:
                selectMode(1);
                scheduleSend();
                break;
            case 2131296363:
            case 2131296915:
                selectMode(2);
                scheduleSend();
                break;
            // Unlisted ids fall through without selecting or sending anything.
            default:
        }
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
        seekBar = (COUISectionSeekBar) holder.findViewById(R.id.seekbar);
        // The thumb starts at index 1, the same level as the stored default of 16, until
        // syncModeFromDevice moves it.
        seekBar.setNumber(2);
        seekBar.setThumbIndex(1);
        handler = new Handler();
        // When the window ends, one pending request is sent with the current mode and a new 1000
        // ms window opens. With nothing pending, the next click sends immediately.
        resetRunnable = () -> {
            sending = false;
            if (pendingUpdate) {
                sendModeCommand();
                sending = true;
                handler.postDelayed(resetRunnable, 1000);
            }
            pendingUpdate = false;
        };
        seekBar.setOnSectionSeekBarChangeListener(new SeekBarChangeListener(this));
        // With no cached command, sync returns early: the thumb stays at index 1 and the buttons
        // are left as bound.
        syncModeFromDevice();
    }
}
