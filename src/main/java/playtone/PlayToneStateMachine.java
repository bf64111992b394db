/*
 * Runs the find-earbuds tone flow as a message-driven state machine over five states with no
 * parents: idle, checking the connection, checking in-ear status, entering find mode while the
 * tone plays, and exiting find mode. Messages posted through smHandler pick the next state.
 * BaseState maps the generic codes 1–6 and 107 to transitions, and each state adds its own codes,
 * timeouts and listeners in enter() and drops them in exit(). States and listener classes share
 * the machine's fields, such as mConnectState, mIsCapabilityReady, mEarStatus and mCallback, and
 * report outcomes to the UI through mCallback cast to DressListener, often on the main thread.
 */
package playtone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;


import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import statemachine.ByteArrays;
import statemachine.StateMachine;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyThreads;

import finddevice.ConnectResultTask;
import finddevice.ConnectionChangeListener;
import finddevice.DressCallback;
import finddevice.EarStatusCallback;
import finddevice.FindDeviceFragment;
import finddevice.FindDeviceViewModel;
import finddevice.InboxTipTask;
import finddevice.StateUpdateTask;

import util.AudioFocusManager;
import util.EarphoneUtils;
import util.Logger2;

import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;
import app.track.AppTrackHelper;
import app.callbacks.DispatchConsumer;
import firmware.CallbackHandler;
import logging.LogBuilder;
import findmode.FindModeErrorHandler;
import dress.DressUtils;
import sync.triangle.SyncRunnable;

public class PlayToneStateMachine extends StateMachine {
    public static final int ENTER_FIND_EAR_MODE_SUCCESS = 104;
    public static final int ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG = 103;
    /**
     * Milliseconds the enter or exit find-mode request may take before message 103 fires.
     */
    public static final int ENTER_OR_EXIT_FIND_EAR_TIME_OUT_TIME = 3000;
    public static final int EVENT_GAIA_DISCONNECTED = 109;
    public static final int EVENT_PLAY_TONE_TIME_OUT = 106;
    public static final int EVENT_STOP_PLAY_TONE = 108;
    public static final int EXIT_FIND_EAR_MODE_SUCCESS = 105;
    public static final int FORCE_TO_PLAY_MSG = 107;
    /**
     * Milliseconds the tone may play before EVENT_PLAY_TONE_TIME_OUT sends the machine to exit
     * find mode.
     */
    public static final int PLAY_IN_TIME = 50000;
    public static final int QUERY_IN_EAR_TIME_OUT_MSG = 102;
    public static final int CHANGE_TO_CONNECTING_MSG = 101;

    // Names of the messages, used for logging.
    public static final SparseArray<String> MESSAGE_NAMES = new SparseArray<String>() {
        {
            // Codes 1–6 and 110 have no constant in this class; these entries are what name them
            // in the logs.
            put(1, "enter_idle_state");
            put(2, "enter_check_in_ear_state");
            put(4, "enter_find_mode_state");
            put(5, "exit_find_mode_state");
            put(PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG, "change_to_connecting_msg");
            put(PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG, "query_in_ear_time_out");
            put(3, "enter_check_connected_state");
            put(110, "query_check_connect_timeout");
            put(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG, "enter_or_exit_find_ear_time_out_msg");
            put(PlayToneStateMachine.ENTER_FIND_EAR_MODE_SUCCESS, "enter_find_ear_mode_success_msg");
            put(PlayToneStateMachine.EXIT_FIND_EAR_MODE_SUCCESS, "exit_find_ear_mode_success_msg");
            put(PlayToneStateMachine.EVENT_PLAY_TONE_TIME_OUT, "event_play_tone_time_out");
            put(6, "quit_state_machine");
            put(PlayToneStateMachine.FORCE_TO_PLAY_MSG, "force_to_play_msg");
            put(PlayToneStateMachine.EVENT_STOP_PLAY_TONE, "event_stop_play_tone");
            put(PlayToneStateMachine.EVENT_GAIA_DISCONNECTED, "event_gaia_disconnected");
        }
    };
    /**
     * The five states are added with no parent, so the constructor's depth walk gives each a depth
     * of 1.
     */
    public final BaseState idleState = new IdleState();
    public final BaseState checkInEarState = new CheckInEarState();
    public final BaseState checkConnectedState = new CheckConnectedState();
    public final BaseState enterFindModeState = new EnterFindModeState();
    public final BaseState exitFindModeState = new ExitFindModeState();
    /**
     * Every add and remove shown locks the list itself and refuses duplicates, so a state
     * re-entered twice registers its listener once.
     */
    public final ArrayList<ConnectionChangeListener> mConnectionListeners = new ArrayList<>();
    public final ArrayList<EarCapabilityListener> mEarCapabilityListeners = new ArrayList<>();
    public final ArrayList<EarStatusCallback> mFindModeListeners = new ArrayList<>();
    /**
     * Registered only after find mode is confirmed (message 104), and abandoned in
     * EnterFindModeState.exit.
     */
    public final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = focusChange -> {
        // Losing the focus to another player ends the tone.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            sendMessageToSelf(EVENT_STOP_PLAY_TONE);
        }
    };
    public Context mContext = null;
    public DressCallback mCallback = null;
    public FindDeviceViewModel mFindDeviceViewModel = null;
    /**
     * True only between IdleState.enter and IdleState.exit; listeners and timeouts check it to
     * drop events once the flow has ended. It is false until the initial state is entered.
     */
    public boolean mIsIdle = false;
    /**
     * When set, reaching IdleState quits the handler, and isStopped reports true.
     */
    public boolean mIsQuit = false;
    public String mAddress = "";
    /**
     * 2 is the value isConnectedState and every state treat as connected; this class only reads
     * the field.
     */
    public int mConnectState = 0;
    public boolean mIsCapabilityReady = false;
    /**
     * Written and cancelled only by ExitFindModeState; EnterFindModeState keeps its own future of
     * the same name.
     */
    public CompletableFuture<SetCommandDTO> mSetCommandFuture = null;
    /**
     * Last known ear status, replayed to CheckInEarState's listener on entry so it need not wait
     * for a fresh update.
     */
    public EarStatusDTO mEarStatus = null;
    public boolean mSupportEarStatus = false;
    public boolean mIsWhiteListSupportEarStatus = false;

    public class BaseState extends ByteArrays {
        public BaseState() {
        }

        /**
         * Fallback for every state: 6 sends the machine to idle and then quits, 107 picks find
         * mode when arg1 is 1 and idle otherwise, and 1–5 each choose one state. Unknown codes
         * return false. transitionTo only records the destination, so code after it in the same
         * handler still runs.
         */
        @Override
        public boolean processMessage(Message message) {
            LogBuilder.appendAndLog(LogBuilder.of("base processMessage what ="), PlayToneStateMachine.MESSAGE_NAMES.get(message.what), "PlayToneStateMachine");
            int i10 = message.what;
            if (i10 == 6) {
                PlayToneStateMachine playToneStateMachine = PlayToneStateMachine.this;
                playToneStateMachine.transitionTo(playToneStateMachine.idleState);
                PlayToneStateMachine.this.quit();
                return true;
            }
            if (i10 == PlayToneStateMachine.FORCE_TO_PLAY_MSG) {
                if (message.arg1 == 1) {
                    PlayToneStateMachine playToneStateMachine2 = PlayToneStateMachine.this;
                    playToneStateMachine2.transitionTo(playToneStateMachine2.enterFindModeState);
                } else {
                    PlayToneStateMachine playToneStateMachine3 = PlayToneStateMachine.this;
                    playToneStateMachine3.transitionTo(playToneStateMachine3.idleState);
                }
                return true;
            }
            switch (i10) {
                case 1:
                    PlayToneStateMachine playToneStateMachine4 = PlayToneStateMachine.this;
                    playToneStateMachine4.transitionTo(playToneStateMachine4.idleState);
                    return true;
                case 2:
                    PlayToneStateMachine playToneStateMachine5 = PlayToneStateMachine.this;
                    playToneStateMachine5.transitionTo(playToneStateMachine5.checkInEarState);
                    return true;
                case 3:
                    PlayToneStateMachine playToneStateMachine6 = PlayToneStateMachine.this;
                    playToneStateMachine6.transitionTo(playToneStateMachine6.checkConnectedState);
                    return true;
                case 4:
                    PlayToneStateMachine playToneStateMachine7 = PlayToneStateMachine.this;
                    playToneStateMachine7.transitionTo(playToneStateMachine7.enterFindModeState);
                    return true;
                case 5:
                    PlayToneStateMachine playToneStateMachine8 = PlayToneStateMachine.this;
                    playToneStateMachine8.transitionTo(playToneStateMachine8.exitFindModeState);
                    return true;
                default:
                    return false;
            }
        }
    }

    public class IdleState extends BaseState {
        public IdleState() {
            super();
        }

        /**
         * Marks the machine idle and removes the four timeouts (102, 110, 103, 106), so a timeout
         * armed in an earlier run can't fire into the next one.
         */
        private void clean() {
            PlayToneStateMachine.this.mIsIdle = true;
            Logger2.d("PlayToneStateMachine", LogBuilder.of("clean  mIsQuit = ").append(PlayToneStateMachine.this.mIsQuit).toString());
            PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG);
            PlayToneStateMachine.this.removeMessage(110);
            PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG);
            PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.EVENT_PLAY_TONE_TIME_OUT);
            if (PlayToneStateMachine.this.mIsQuit) {
                PlayToneStateMachine.this.quit();
            }
        }

        @Override
        public void enter() {
            clean();
        }

        /**
         * Cleared on leaving so that listeners and timeout handlers act again in the new run.
         */
        @Override
        public void exit() {
            PlayToneStateMachine.this.mIsIdle = false;
        }

        @Override
        public String getName() {
            return "IdleState";
        }

        @Override
        public boolean processMessage(Message message) {
            LogBuilder.appendAndLog(LogBuilder.of("IdleState processMessage msg = "), message.what, "PlayToneStateMachine");
            return super.processMessage(message);
        }
    }

    /**
     * Waits until the earbuds are connected and their capabilities are ready, then moves to the
     * in-ear check.
     */
    public class CheckConnectedState extends BaseState {
        // Enclosing state machine, used by the listeners of this state.
        public final PlayToneStateMachine machine = PlayToneStateMachine.this;
        public final ConnectionChangeListener mConnectionListener = new ConnectionStateListener(this);
        public final EarCapabilityListener mEarCapabilityListener = new EarCapabilityCallback(this);

        public CheckConnectedState() {
            super();
        }

        /**
         * Three cases. Connected and ready: go straight to the in-ear check. Not connected: arm
         * the 10 s timeout, show connecting, request a reconnect and watch both connection and
         * capability. Connected but not ready: show connecting and watch only capability, with no
         * timeout, until EarCapabilityCallback sends message 3.
         */
        @Override
        public void enter() {
            int i10 = PlayToneStateMachine.this.mConnectState;
            if (i10 == 2 && PlayToneStateMachine.this.mIsCapabilityReady) {
                PlayToneStateMachine playToneStateMachine = PlayToneStateMachine.this;
                playToneStateMachine.transitionTo(playToneStateMachine.checkInEarState);
                Logger2.d("PlayToneStateMachine", "CheckConnectedState enter connected and capability is ok to check in ear");
                return;
            }
            if (i10 != 2) {
                LogBuilder.appendAndLog(LogBuilder.of("CheckConnectedState enter mConnectState = "), PlayToneStateMachine.this.mConnectState, "PlayToneStateMachine");
                // The guard keeps a single timeout, so re-entering doesn't extend it: 110 fires 10
                // s after the first entry.
                if (!PlayToneStateMachine.this.hasMessages(110)) {
                    PlayToneStateMachine.this.sendMessageDelayed(110, 10000L);
                }
                PlayToneStateMachine.this.sendMessageToSelf(PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG);
                // Queued after 101, so the UI shows connecting before message 3 reaches
                // processMessage below, which runs the reconnect because the state is still not 2.
                PlayToneStateMachine.this.sendMessageToSelf(3);
                if (PlayToneStateMachine.this.mFindDeviceViewModel != null) {
                    ConnectionChangeListener connectionListener = this.mConnectionListener;
                    if (connectionListener != null) {
                        synchronized (PlayToneStateMachine.this.mConnectionListeners) {
                            if (!PlayToneStateMachine.this.mConnectionListeners.contains(connectionListener)) {
                                PlayToneStateMachine.this.mConnectionListeners.add(connectionListener);
                            }
                        }
                    }
                    PlayToneStateMachine.addEarCapabilityListener(PlayToneStateMachine.this, this.mEarCapabilityListener);
                    return;
                }
                return;
            }
            PlayToneStateMachine.this.sendMessageToSelf(PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG);
            if (PlayToneStateMachine.this.mFindDeviceViewModel != null) {
                PlayToneStateMachine.addEarCapabilityListener(PlayToneStateMachine.this, this.mEarCapabilityListener);
            }
        }

        /**
         * Drops the timeout and both listeners, so a late connection or capability event can't
         * send message 3 into another state.
         */
        @Override
        public void exit() {
            Logger2.d("PlayToneStateMachine", "CheckConnectedState exit");
            PlayToneStateMachine.this.removeMessage(110);
            ConnectionChangeListener connectionListener = this.mConnectionListener;
            if (connectionListener != null) {
                synchronized (PlayToneStateMachine.this.mConnectionListeners) {
                    if (PlayToneStateMachine.this.mConnectionListeners.contains(connectionListener)) {
                        PlayToneStateMachine.this.mConnectionListeners.remove(connectionListener);
                    }
                }
            }
            EarCapabilityListener earCapabilityListener = this.mEarCapabilityListener;
            if (earCapabilityListener != null) {
                synchronized (PlayToneStateMachine.this.mEarCapabilityListeners) {
                    if (PlayToneStateMachine.this.mEarCapabilityListeners.contains(earCapabilityListener)) {
                        PlayToneStateMachine.this.mEarCapabilityListeners.remove(earCapabilityListener);
                    }
                }
            }
        }

        @Override
        public String getName() {
            return "CheckConnectedState";
        }

        /**
         * Message 3 is handled here rather than by BaseState. The state moves on if connected, or
         * else asks the repository to reconnect when a view model exists. 101 only posts a UI
         * update. Timeout 110 ends the attempt unless the machine is already idle.
         */
        @Override
        public boolean processMessage(Message message) {
            LogBuilder.appendAndLog(LogBuilder.of("CheckConnectedState processMessage msg : "), PlayToneStateMachine.MESSAGE_NAMES.get(message.what), "PlayToneStateMachine");
            int i10 = message.what;
            if (i10 != 3) {
                if (i10 != PlayToneStateMachine.CHANGE_TO_CONNECTING_MSG) {
                    if (i10 != 110) {
                        return super.processMessage(message);
                    }
                    // If the machine is idle, the flow already ended, so neither the idle message
                    // nor the UI result is repeated.
                    if (!PlayToneStateMachine.this.isIdle()) {
                        PlayToneStateMachine.this.sendMessageToSelf(1);
                        DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
                        if (dressCallback != null) {
                            FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback;
                            MelodyThreads.runOnMainThread(new ConnectResultTask(dressListener, 1));
                        }
                    }
                } else {
                    DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
                    if (dressCallback != null) {
                        FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback;
                        MelodyThreads.runOnMainThread(new StateUpdateTask(dressListener, 1));
                    }
                    return true;
                }
            } else {
                if (PlayToneStateMachine.this.mConnectState == 2) {
                    PlayToneStateMachine playToneStateMachine = PlayToneStateMachine.this;
                    playToneStateMachine.transitionTo(playToneStateMachine.checkInEarState);
                    Logger2.d("PlayToneStateMachine", "CheckConnectedState processMessage connected is ok to check in ear");
                } else if (PlayToneStateMachine.this.mFindDeviceViewModel != null) {
                    Logger2.d("PlayToneStateMachine", "CheckConnectedState processMessage ENTER_CHECK_CONNECTED_STATE reconnect");
                    EarphoneRepository.getInstance().reconnect(PlayToneStateMachine.this.mAddress);
                }
                return true;
            }
            return true;
        }
    }

    /**
     * Waits for in-ear status when the product supports it; otherwise hands straight over to find
     * mode.
     */
    public class CheckInEarState extends BaseState {
        public final PlayToneStateMachine machine = PlayToneStateMachine.this;
        public final EarStatusCallback mEarStatusListener;

        public CheckInEarState() {
            super();
            this.mEarStatusListener = new EarStatusListener(this);
        }

        /**
         * With ear-status support, it arms a 500 ms query timeout once, feeds the cached status to
         * the listener at once, and registers the listener for later changes. Without support, it
         * queues 4, which BaseState turns into EnterFindModeState.
         */
        @Override
        public void enter() {
            Logger2.debug("PlayToneStateMachine", LogBuilder.of("enter CheckInEarState mSupportEarStatus = ").append(PlayToneStateMachine.this.mSupportEarStatus).toString());
            if (PlayToneStateMachine.this.mSupportEarStatus) {
                if (!PlayToneStateMachine.this.hasMessages(PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG)) {
                    PlayToneStateMachine.this.sendMessageDelayed(PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG, 500L);
                }
                EarStatusDTO earStatus = PlayToneStateMachine.this.mEarStatus;
                if (earStatus != null) {
                    this.mEarStatusListener.onEarStatus(earStatus);
                }
                PlayToneStateMachine.addFindModeListener(PlayToneStateMachine.this, this.mEarStatusListener);
                return;
            }
            PlayToneStateMachine.this.sendMessageToSelf(4);
        }

        @Override
        public void exit() {
            Logger2.d("PlayToneStateMachine", "exit CheckInEarState");
            // Matches the condition under which enter() registered the listener.
            if (PlayToneStateMachine.this.mSupportEarStatus) {
                PlayToneStateMachine.removeFindModeListener(PlayToneStateMachine.this, this.mEarStatusListener);
            }
        }

        @Override
        public String getName() {
            return "CheckInEarState";
        }

        /**
         * The 102 timeout only tells the UI (code 2 plus whether connected) and stays in this
         * state. The callback runs directly on the machine's thread, not posted to the main
         * thread.
         */
        @Override
        public boolean processMessage(Message message) {
            if (message.what != PlayToneStateMachine.QUERY_IN_EAR_TIME_OUT_MSG) {
                return super.processMessage(message);
            }
            DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
            if (dressCallback != null) {
                boolean connected = PlayToneStateMachine.this.mConnectState == 2;
                ((FindDeviceFragment.DressListener) dressCallback).onStateChanged(2, connected);
            }
            return true;
        }
    }

    /**
     * Asks the earbuds to enter find mode, plays the tone until timeout, a stop, a call or a
     * disconnect, and watches calls and find-mode status while active.
     */
    public class EnterFindModeState extends BaseState {
        public final PlayToneStateMachine outer = PlayToneStateMachine.this;
        public final EarStatusCallback mFindModeListener;
        public final PhoneStateListener mPhoneStateListener;
        public CompletableFuture<SetCommandDTO> mSetCommandFuture;
        public TelephonyManager mTelephonyManager;

        public EnterFindModeState() {
            super();
            // Any non-zero call state stops the tone, which this state turns into an exit request
            // (5).
            this.mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    Logger2.debug("PlayToneStateMachine", "onCallStateChanged state = " + state);
                    if (state != 0) {
                        PlayToneStateMachine.this.sendMessageToSelf(PlayToneStateMachine.EVENT_STOP_PLAY_TONE);
                    }
                }
            };
            this.mFindModeListener = new FindModeListener(this);
            this.mSetCommandFuture = null;
            this.mTelephonyManager = null;
        }

        /**
         * Success cancels the 3 s request timeout and queues 104, which starts playback. Failure
         * goes idle, and reports onPlayFailed only when z11 is false.
         */
        public final void handleEnterFindModeResult(boolean z10, boolean z11) {
            Logger2.d("PlayToneStateMachine", "onEnterFindMode  success = " + z10 + ", isCanceled = " + z11);
            if (z10) {
                PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG);
                PlayToneStateMachine.this.sendMessageToSelf(PlayToneStateMachine.ENTER_FIND_EAR_MODE_SUCCESS);
            } else {
                if (!z11 && PlayToneStateMachine.this.mCallback != null) {
                    ((FindDeviceFragment.DressListener) PlayToneStateMachine.this.mCallback).onPlayFailed(PlayToneStateMachine.isConnectedState(PlayToneStateMachine.this));
                }
                PlayToneStateMachine.this.sendMessageToSelf(1);
            }
        }

        /**
         * Cancels any pending request before issuing a new one, so the callbacks chained here
         * belong to the latest request. Without a view model nothing is sent and the request
         * timeout is left to fire.
         */
        public final void setFindMode(boolean z10) {
            Logger2.d("PlayToneStateMachine", new StringBuilder().append("setFindMode setFindMode isEnter = ").append(z10).append(", mFindDeviceViewModel = ").append(PlayToneStateMachine.this.mFindDeviceViewModel).toString());
            if (PlayToneStateMachine.this.mFindDeviceViewModel == null) {
                return;
            }
            CompletableFuture<SetCommandDTO> completableFuture = this.mSetCommandFuture;
            if (completableFuture != null) {
                completableFuture.cancel(true);
            }
            CompletableFuture<SetCommandDTO> completableFuture2 = EarphoneRepository.getInstance().setFindMode(PlayToneStateMachine.this.mAddress, z10);
            this.mSetCommandFuture = completableFuture2;
            if (completableFuture2 != null) {
                completableFuture2.thenAccept(new DispatchConsumer(this, 12)).exceptionally(new FindModeErrorHandler(this, z10, 1));
            } else {
                Logger2.println(6, "PlayToneStateMachine", "EnterFindModeState setFindMode mSetCommandFuture is null!");
            }
        }

        /**
         * The find-mode path runs only when DressUtils.isSupported returns false. In that path it
         * arms the 3 s timeout, sends the enter request, and subscribes to phone state and, if
         * supported, find-mode status. Otherwise the UI gets a SyncRunnable result and the machine
         * goes idle.
         */
        @Override
        public void enter() {
            if (!DressUtils.isSupported(PlayToneStateMachine.this.mContext)) {
                if (!PlayToneStateMachine.this.hasMessages(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG)) {
                    PlayToneStateMachine.this.sendMessageDelayed(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG, PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_TIME);
                }
                Logger2.d("PlayToneStateMachine", "enter EnterFindModeState");
                setFindMode(true);
                this.mTelephonyManager = (TelephonyManager) PlayToneStateMachine.this.mContext.getSystemService("phone");
                TelephonyManager telephonyManager = this.mTelephonyManager;
                if (telephonyManager != null) {
                    telephonyManager.listen(this.mPhoneStateListener, 32);
                }
                if (PlayToneStateMachine.this.mSupportEarStatus) {
                    PlayToneStateMachine.addFindModeListener(PlayToneStateMachine.this, this.mFindModeListener);
                    return;
                }
                return;
            }
            DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
            if (dressCallback != null) {
                boolean connected = PlayToneStateMachine.this.mConnectState == 2;
                FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback;
                MelodyThreads.runOnMainThread(new SyncRunnable(dressListener, connected, 7));
            }
            Logger2.d("PlayToneStateMachine", "transitionToIdleState ");
            PlayToneStateMachine.this.sendMessageToSelf(1);
        }

        /**
         * Undoes everything enter and playback set up. Passing mask 0 to listen unregisters the
         * phone listener. removeFindModeListener is safe to call even when enter never added the
         * listener, because it checks first.
         */
        @Override
        public void exit() {
            Logger2.d("PlayToneStateMachine", "exit EnterFindModeState");
            TelephonyManager telephonyManager = this.mTelephonyManager;
            if (telephonyManager != null) {
                telephonyManager.listen(this.mPhoneStateListener, 0);
            }
            AudioFocusManager.Holder.INSTANCE.abandonFocus(PlayToneStateMachine.this.mAudioFocusListener, "PlayToneStateMachine");
            CompletableFuture<SetCommandDTO> completableFuture = this.mSetCommandFuture;
            if (completableFuture != null) {
                completableFuture.cancel(true);
            }
            PlayToneStateMachine.removeFindModeListener(PlayToneStateMachine.this, this.mFindModeListener);
        }

        @Override
        public String getName() {
            return "EnterFindModeState";
        }

        /**
         * Quit (6), play timeout and stop all become an exit request (5), so the earbuds leave
         * find mode before idle. A request timeout cancels via setFindMode(false) and reports
         * failure. Success (104) starts playback. A GAIA disconnect (109) goes straight to idle.
         */
        @Override
        public boolean processMessage(Message message) {
            LogBuilder.appendAndLog(LogBuilder.of("EnterFindModeState : "), PlayToneStateMachine.MESSAGE_NAMES.get(message.what), "PlayToneStateMachine");
            int i10 = message.what;
            if (i10 == 6) {
                PlayToneStateMachine.this.sendMessageToSelf(5);
                return true;
            }
            if (i10 != PlayToneStateMachine.EVENT_GAIA_DISCONNECTED) {
                switch (i10) {
                    case PlayToneStateMachine.EVENT_PLAY_TONE_TIME_OUT:
                    case PlayToneStateMachine.EVENT_STOP_PLAY_TONE:
                        PlayToneStateMachine.this.sendMessageToSelf(5);
                        return true;
                    case PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG:
                        setFindMode(false);
                        DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
                        if (dressCallback != null) {
                            boolean connected = PlayToneStateMachine.this.mConnectState == 2;
                            ((FindDeviceFragment.DressListener) dressCallback).onPlayFailed(connected);
                        }
                        PlayToneStateMachine playToneStateMachine2 = PlayToneStateMachine.this;
                        playToneStateMachine2.transitionTo(playToneStateMachine2.idleState);
                        return true;
                    case PlayToneStateMachine.ENTER_FIND_EAR_MODE_SUCCESS:
                        PlayToneStateMachine playToneStateMachine3 = PlayToneStateMachine.this;
                        LogBuilder.log("requestAudioFocus result = ", AudioFocusManager.Holder.INSTANCE.requestFocus(playToneStateMachine3.mAudioFocusListener, "PlayToneStateMachine"), "PlayToneStateMachine");
                        DressCallback dressCallback2 = PlayToneStateMachine.this.mCallback;
                        if (dressCallback2 != null) {
                            FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback2;
                            Logger2.d("FindDeviceFragment", "onPlaying...");
                            MelodyThreads.runOnMainThread(new InboxTipTask(dressListener, 1));
                            FindDeviceFragment fragment = dressListener.fragment;
                            FindDeviceViewModel viewModel = fragment.viewModel;
                            if (viewModel != null) {
                                AppTrackHelper.trackFunFindEarbuds(viewModel.productId, viewModel.deviceMac, EarCapabilityUtils.getFirmwareVersion(viewModel.getEarphoneDTO(fragment.deviceMac)), 1);
                            }
                        }
                        // Removing first restarts the 50 s window if 104 arrives again.
                        PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.EVENT_PLAY_TONE_TIME_OUT);
                        PlayToneStateMachine.this.sendMessageDelayed(PlayToneStateMachine.EVENT_PLAY_TONE_TIME_OUT, PlayToneStateMachine.PLAY_IN_TIME);
                        return true;
                    default:
                        return super.processMessage(message);
                }
            }
            DressCallback dressCallback3 = PlayToneStateMachine.this.mCallback;
            if (dressCallback3 != null) {
                FindDeviceFragment.DressListener dressListener2 = (FindDeviceFragment.DressListener) dressCallback3;
                MelodyThreads.runOnMainThread(new StateUpdateTask(dressListener2, 0));
            }
            PlayToneStateMachine playToneStateMachine4 = PlayToneStateMachine.this;
            playToneStateMachine4.transitionTo(playToneStateMachine4.idleState);
            return true;
        }
    }

    /**
     * Asks the earbuds to leave find mode, then goes idle whether or not it succeeds, or when 103
     * times out.
     */
    public class ExitFindModeState extends BaseState {
        public final PlayToneStateMachine outer = PlayToneStateMachine.this;
        public ExitFindModeState() {
            super();
        }

        /**
         * Both outcomes remove the 3 s timeout. Success queues 105. Failure reports state 3 to the
         * UI and goes idle.
         */
        public void handleExitFindModeResult(boolean z10) {
            LogBuilder.log("onExitFindMode   = ", z10, "PlayToneStateMachine");
            if (z10) {
                PlayToneStateMachine.this.sendMessageToSelf(PlayToneStateMachine.EXIT_FIND_EAR_MODE_SUCCESS);
            } else {
                if (PlayToneStateMachine.this.mCallback != null) {
                    ((FindDeviceFragment.DressListener) PlayToneStateMachine.this.mCallback).onStateChanged(3, PlayToneStateMachine.isConnectedState(PlayToneStateMachine.this));
                }
                PlayToneStateMachine.this.sendMessageToSelf(1);
            }
            PlayToneStateMachine.this.removeMessage(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG);
        }

        /**
         * Arms the 3 s timeout only if none is pending. If a stop arrives 1 s after
         * EnterFindModeState armed its timeout and before success, that timeout is still queued,
         * so this exit gets about 2 s.
         */
        @Override
        public void enter() {
            if (!PlayToneStateMachine.this.hasMessages(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG)) {
                PlayToneStateMachine.this.sendMessageDelayed(PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG, PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_TIME);
            }
            Logger2.d("PlayToneStateMachine", "enter ExitFindModeState");
            Logger2.println(5, "PlayToneStateMachine", "ExitFindModeState setFindMode isEnter = false, mFindDeviceViewModel = " + PlayToneStateMachine.this.mFindDeviceViewModel);
            if (PlayToneStateMachine.this.mFindDeviceViewModel != null) {
                CompletableFuture<SetCommandDTO> completableFuture = PlayToneStateMachine.this.mSetCommandFuture;
                if (completableFuture != null) {
                    completableFuture.cancel(true);
                }
                PlayToneStateMachine playToneStateMachine = PlayToneStateMachine.this;
                playToneStateMachine.mSetCommandFuture = EarphoneRepository.getInstance().setFindMode(playToneStateMachine.mAddress, false);
                CompletableFuture<SetCommandDTO> completableFuture2 = PlayToneStateMachine.this.mSetCommandFuture;
                if (completableFuture2 != null) {
                    completableFuture2.thenAccept(new DispatchConsumer(this, 13)).exceptionally(new CallbackHandler(this, 10));
                } else {
                    Logger2.println(5, "PlayToneStateMachine", "ExitFindModeState setFindMode mSetCommandFuture is null!");
                }
            }
        }

        @Override
        public void exit() {
            Logger2.d("PlayToneStateMachine", "exit ExitFindModeState");
        }

        @Override
        public String getName() {
            return "ExitFindModeState";
        }

        /**
         * 105 reports state 1 and goes idle. Timeout 103 posts connect result 3 and goes idle.
         * Other codes go to BaseState.
         */
        @Override
        public boolean processMessage(Message message) {
            LogBuilder.appendAndLog(LogBuilder.of("ExitFindModeState : "), PlayToneStateMachine.MESSAGE_NAMES.get(message.what), "PlayToneStateMachine");
            int i10 = message.what;
            if (i10 != PlayToneStateMachine.ENTER_OR_EXIT_FIND_EAR_TIME_OUT_MSG) {
                if (i10 != PlayToneStateMachine.EXIT_FIND_EAR_MODE_SUCCESS) {
                    return super.processMessage(message);
                }
                DressCallback dressCallback = PlayToneStateMachine.this.mCallback;
                if (dressCallback != null) {
                    boolean connected = PlayToneStateMachine.this.mConnectState == 2;
                    ((FindDeviceFragment.DressListener) dressCallback).onStateChanged(1, connected);
                }
                PlayToneStateMachine playToneStateMachine = PlayToneStateMachine.this;
                playToneStateMachine.transitionTo(playToneStateMachine.idleState);
                return true;
            }
            DressCallback dressCallback2 = PlayToneStateMachine.this.mCallback;
            if (dressCallback2 != null) {
                FindDeviceFragment.DressListener dressListener = (FindDeviceFragment.DressListener) dressCallback2;
                MelodyThreads.runOnMainThread(new ConnectResultTask(dressListener, 3));
            }
            PlayToneStateMachine playToneStateMachine2 = PlayToneStateMachine.this;
            playToneStateMachine2.transitionTo(playToneStateMachine2.idleState);
            return true;
        }
    }

    public interface EarCapabilityListener {
        void onEarCapabilityChange(boolean isReady);
    }

    /**
     * findDeviceViewModel must be non-null, because its productId and deviceName are read at once.
     * Only the whitelist flag is set here; mSupportEarStatus is left false.
     */
    public PlayToneStateMachine(String address, Context context, FindDeviceViewModel findDeviceViewModel) {
        super(PlayToneStateMachine.class.getSimpleName());
        this.mFindDeviceViewModel = findDeviceViewModel;
        this.mContext = context;
        this.mAddress = address;
        ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(findDeviceViewModel.productId, findDeviceViewModel.deviceName);
        if (EarphoneUtils.isWearDetectSupported(whitelistByKey)) {
            this.mIsWhiteListSupportEarStatus = true;
        }
        Logger2.d("PlayToneStateMachine", LogBuilder.of("PlayToneStateMachine mIsWhiteListSupportEarStatus = ").append(this.mIsWhiteListSupportEarStatus).toString());
        addState(this.idleState);
        addState(this.checkInEarState);
        addState(this.checkConnectedState);
        addState(this.enterFindModeState);
        addState(this.exitFindModeState);
        // Use the idle state as initial state, build the state stack and start the machine.
        StateMachine.SmHandler handler = smHandler;
        handler.initialState = this.idleState;
        if (handler != null) {
            int maxDepth = 0;
            // Depth is the length of a state's parent chain. With five parentless states, each
            // depth is 1, so maxDepth is 1 and both stacks hold one entry.
            for (StateMachine.SmHandler.StateInfo stateInfo : handler.mStateInfo.values()) {
                int depth = 0;
                while (stateInfo != null) {
                    stateInfo = stateInfo.parentStateInfo;
                    depth++;
                }
                if (maxDepth < depth) {
                    maxDepth = depth;
                }
            }
            handler.mStateStack = new StateMachine.SmHandler.StateInfo[maxDepth];
            handler.mTempStateStack = new StateMachine.SmHandler.StateInfo[maxDepth];
            // The temp stack is filled from the initial state up through its parents; here that
            // means idle alone, with mTempStateStackCount ending at 1.
            StateMachine.SmHandler.StateInfo curStateInfo = handler.mStateInfo.get(handler.initialState);
            handler.mTempStateStackCount = 0;
            while (curStateInfo != null) {
                StateMachine.SmHandler.StateInfo[] tempStateStack = handler.mTempStateStack;
                int count = handler.mTempStateStackCount;
                tempStateStack[count] = curStateInfo;
                curStateInfo = curStateInfo.parentStateInfo;
                handler.mTempStateStackCount = count + 1;
            }
            handler.mStateStackTopIndex = -1;
            handler.moveTempStateStackToStateStack();
            // Sent to the front of the queue so initialization, including IdleState.enter, runs
            // before any message already queued.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(-2, StateMachine.SmHandler.mSmHandlerObj));
        }
    }

    public static boolean isConnectedState(PlayToneStateMachine playToneStateMachine) {
        return playToneStateMachine.mConnectState == 2;
    }

    public static void addEarCapabilityListener(PlayToneStateMachine playToneStateMachine, EarCapabilityListener earCapabilityListener) {
        if (earCapabilityListener != null) {
            synchronized (playToneStateMachine.mEarCapabilityListeners) {
                if (!playToneStateMachine.mEarCapabilityListeners.contains(earCapabilityListener)) {
                    playToneStateMachine.mEarCapabilityListeners.add(earCapabilityListener);
                }
            }
        }
    }

    public static void addFindModeListener(PlayToneStateMachine playToneStateMachine, EarStatusCallback earStatusCallback) {
        if (earStatusCallback != null) {
            synchronized (playToneStateMachine.mFindModeListeners) {
                if (!playToneStateMachine.mFindModeListeners.contains(earStatusCallback)) {
                    playToneStateMachine.mFindModeListeners.add(earStatusCallback);
                }
            }
        }
    }

    public static void removeFindModeListener(PlayToneStateMachine playToneStateMachine, EarStatusCallback earStatusCallback) {
        if (earStatusCallback != null) {
            synchronized (playToneStateMachine.mFindModeListeners) {
                if (playToneStateMachine.mFindModeListeners.contains(earStatusCallback)) {
                    playToneStateMachine.mFindModeListeners.remove(earStatusCallback);
                }
            }
        }
    }

    /**
     * Every state passes 107 on to BaseState: arg1 1 leads to EnterFindModeState and 0 to idle.
     * The idle check only decides whether the call is logged.
     */
    public void forceToPlay(boolean z10) {
        if (!isIdle()) {
            Logger2.d("PlayToneStateMachine", "forceToPlay");
        }
        Handler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, FORCE_TO_PLAY_MSG, z10 ? 1 : 0, 0));
        }
    }

    public boolean isIdle() {
        Logger2.debug("PlayToneStateMachine", LogBuilder.of("isIdle = ").append(this.mIsIdle).toString());
        return this.mIsIdle;
    }

    /**
     * True once the machine was asked to quit or its handler has quit; late repository events are
     * then dropped.
     */
    public boolean isStopped() {
        return this.mIsQuit || this.smHandler == null || this.smHandler.hasQuit;
    }

    /**
     * Appends to the queue, so the current message finishes, including any transitionTo, before
     * this one is handled. Does nothing once smHandler is null.
     */
    public void sendMessageToSelf(int i10) {
        Handler handler = this.smHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, i10));
        }
    }

    /**
     * Only records the destination on the handler; the switch itself, with exit and enter, happens
     * when the handler acts on destState.
     */
    public void transitionTo(ByteArrays byteArrays) {
        Logger2.d("PlayToneStateMachine", LogBuilder.of("transitionToState =").append(byteArrays.getName()).toString());
        this.smHandler.destState = byteArrays;
    }
}
