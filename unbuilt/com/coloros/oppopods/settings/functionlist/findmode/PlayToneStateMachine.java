/*
 * Drives the sequence for making a pair of earphones play a find-me tone, as a message-driven
 * state machine. startPlay leaves IdleState and walks through the phone-permission check, the
 * connection check and the in-ear check. It then sends the enter-find-mode command and waits for
 * the device's answer. Once the tone is playing, stop(), a call, a link drop, quitting or the
 * auto-stop timeout lead to ExitFindModeState. Every path ends back in IdleState, whose clean()
 * clears timers and the device reference. Results reach the caller through the
 * FindModeController.FindModeListener given to startPlay.
 */
package com.coloros.oppopods.settings.functionlist.findmode;

import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.CallStateMonitor;
import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.bluetooth.DeviceConnector;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.widgets.RuntimePermissionAlert;
import com.coloros.oppopods.widgets.statemachine.IState;
import com.coloros.oppopods.widgets.statemachine.State;
import com.coloros.oppopods.widgets.statemachine.StateMachine;

/**
 * Implementing DeviceInfo2.ToneCallback lets the device and controller push stop, force-play and
 * link events into the machine; each one becomes a queued message.
 */
public class PlayToneStateMachine extends StateMachine implements DeviceInfo2.ToneCallback {
    private static final int CHANGE_TO_CONNECTING_MSG = 101;
    public static final int ENTER_CHECK_CONNECTED_STATE = 4;
    public static final int ENTER_CHECK_INEAR_STATE = 3;
    public static final int ENTER_CHECK_READ_PHONE_STATE = 2;
    private static final int ENTER_FINDE_EAR_MODE_SUCCESS_MSG = 104;
    public static final int ENTER_FIND_MODE_STATE = 5;
    public static final int ENTER_IDLE_STATE = 1;
    /**
     * Deadline for the device to confirm entering or leaving find mode; one message code serves
     * both directions.
     */
    private static final int ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_DELAY = 1500;
    private static final int ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG = 103;
    public static final int EXIT_FIND_MODE_STATE = 6;
    public static final int QUIT_STATE_MACHINE = 7;
    private static final int QUERY_IN_EAR_TIME_OUT = 102;
    /**
     * How long CheckInEarState waits for an in-ear answer before going ahead with the tone anyway.
     */
    private static final int QUERY_IN_EAR_TIME_OUT_DELAY = 500;
    private static final String LOG_TAG = "PlayToneStateMachine";
    private DeviceInfo2 mEquipment;
    private FindModeController.FindModeListener mCallback;
    private static final int EXIT_FINDE_EAR_MODE_SUCCESS_MSG = 105;
    private static final int EVENT_PLAY_TONE_TIME_OUT = 106;
    /**
     * Delay after which a tone that is playing is stopped automatically through
     * EVENT_PLAY_TONE_TIME_OUT.
     */
    private static final int PLAY_TONE_TIME_OUT_DELAY = 50000;
    private static final int FORECE_TO_PLAY_MSG = 107;
    private static final int EVENT_STOP_PLAY_TONE = 108;
    private static final int EVENT_GAIA_DISCONNECTED = 109;
    private static final String INVALID_STATE_NAME = "unknow";
    private Context mContext;
    private AudioManager mAudioManager;
    private FindModeController mFindEarphoneFragment;
    /**
     * Each state is added flat in the constructor. Messages a state does not handle itself fall
     * through to BaseState, which maps the public ENTER_/EXIT_ codes to transitions.
     */
    private final BaseState mIdleState = new IdleState();
    private final BaseState mCheckReadPhoneState = new CheckReadPhoneState();
    private final BaseState mCheckConnectedState = new CheckConnectedState();
    private final BaseState mCheckInEarState = new CheckInEarState();
    private final BaseState mEnterFindModeState = new EnterFindModeState();
    private final BaseState mExitFindModeState = new ExitFindModeState();
    /**
     * Used only to turn message codes into readable log text; SparseArray.get yields null for a
     * code it does not hold.
     */
    private static final SparseArray<String> MESSAGE_CODE_TO_NAME = new MessageCodeNames();
    /**
     * Set and cleared only by IdleState's enter and exit. It is false until IdleState has been
     * entered for the first time, so isIdle() reports false before that.
     */
    private boolean mIsIdleState = false;
    /**
     * Once set, the machine quits as soon as it reaches IdleState; clean() checks this flag.
     */
    private boolean mIsQuit = false;
    /**
     * One listener instance is kept so that abandonFocus releases the same registration that
     * requestAudioFocus made.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new PlayToneAudioFocusListener(this);

    /**
     * The AudioManager comes from the given context. States are registered before setInitialState
     * and start, so the machine starts in IdleState.
     */
    public PlayToneStateMachine(Context context, FindModeController findEarphoneFragment) {
        super(PlayToneStateMachine.class.getSimpleName());
        this.mFindEarphoneFragment = findEarphoneFragment;
        this.mContext = context;
        this.mAudioManager = (AudioManager) this.mContext.getSystemService("audio");
        addState(this.mIdleState);
        addState(this.mCheckReadPhoneState);
        addState(this.mCheckInEarState);
        addState(this.mCheckConnectedState);
        addState(this.mEnterFindModeState);
        addState(this.mExitFindModeState);
        setInitialState(this.mIdleState);
        start();
    }

    /**
     * Sets mIsQuit before anything else. If idle, it quits at once. Otherwise QUIT_STATE_MACHINE
     * goes through the current state: EnterFindModeState treats it as a stop, so the device leaves
     * find mode first, and clean() quits on reaching IdleState.
     */
    @Override
    public void quitStateMachine() {
        this.mIsQuit = true;
        if (isIdle()) {
            quitNow();
        }
        sendMessage(QUIT_STATE_MACHINE);
    }

    /**
     * 该状态机的空闲状态
     *
     */
    private class IdleState extends BaseState {

        @Override
        public boolean processMessage(Message msg) {
            LogUtils.debug(LOG_TAG, "IdleState processMessage msg = " + msg.what);
            return super.processMessage(msg);
        }

        /**
         * Entering idle marks the machine as reusable and releases everything held by the last
         * run.
         */
        @Override
        public void enter() {
            mIsIdleState = true;
            clean();
        }

        @Override
        public void exit() {
            mIsIdleState = false;
        }

        @Override
        public String getName() {
            return "IdleState";
        }
    }

    /**
     * 清理状态信息
     *
     */
    void clean() {
        // Pending in-ear, find-mode and auto-stop timers are removed so a late timeout cannot
        // drive a later run. The tone callback is removed before mEquipment is cleared, so events
        // from that device stop arriving.
        LogUtils.debug(LOG_TAG, "clean  mIsQuit = " + mIsQuit);
        removeCheckInEarTimeOutMsg();
        removeCheckFindModeTimeOutMsg();
        removeAutoStopMsg();
        if (mEquipment != null) {
            mEquipment.removeToneCallback(this);
            mEquipment = null;
        }
        // This is where a quit deferred by quitStateMachine takes effect, once the find-mode exit
        // has finished.
        if (mIsQuit) {
            quitNow();
        }
    }

    /**
     * 通知状态机切换为空闲状态
     *
     */
    public void transitionToIdleState() {
        // Queued rather than immediate, so the transition happens after the current message is
        // handled; EnterFindModeState.enter relies on this to leave during its own entry.
        LogUtils.debug(LOG_TAG, "transitionToIdleState ");
        sendMessage(ENTER_IDLE_STATE);
    }

    /**
     * 通知状态机切换为目标状态
     *
     * @param targetState 目标状态
     */
    public void transitionToState(IState targetState) {
        // Calls transitionTo directly, so it is meant for use while the machine is handling a
        // message or running enter.
        LogUtils.debug(LOG_TAG, "transitionTo =" + targetState.getName());
        transitionTo(targetState);
    }

    /**
     * 开始播放耳机声队状态信息
     *
     * @param callback 回调函数
     */
    @Override
    public void startPlay(DeviceInfo2 equipment, FindModeController.FindModeListener callback) {
        // Ignored unless the machine is idle, so a second request while a run is in progress is
        // dropped. The listener and device are stored before the first message is sent, because
        // every state reads them.
        if (equipment == null) {
            return;
        }
        if (!isIdle()) {
            LogUtils.debug(LOG_TAG, "not in idle state return");
            return;
        }
        mCallback = callback;
        mEquipment = equipment;
        // Registers this machine for tone events from the device; clean() removes it again.
        mEquipment.addToneCallback(this);
        sendMessage(ENTER_CHECK_READ_PHONE_STATE);
    }

    /**
     * 该状态机是否在空闲状态
     *
     * @return true 在空闲状态
     */
    public boolean isIdle() {
        // Listener callbacks use this to drop events that arrive after a run has ended.
        LogUtils.debug(LOG_TAG, "isIdle = " + mIsIdleState);
        return mIsIdleState;
    }

    /**
     * 该状检查读取手机状态的状态
     *
     */
    private class CheckReadPhoneState extends BaseState implements RuntimePermissionAlert.PermissionCallback{
        @Override
        public boolean processMessage(Message msg) {
            return super.processMessage(msg);
        }

        @Override
        public void enter() {
            // If permission is already held, the machine goes straight on to the connection check.
            // Otherwise it waits here for onPermissionGranted or onPermissionDenied, which queue
            // the next step.
            if (mFindEarphoneFragment.checkReadPhonePermission(this)) {
                transitionToState(mCheckConnectedState);
            } else {
                LogUtils.debug(LOG_TAG,"wait check done");
            }
        }

        @Override
        public void exit() {
            //do nothing
        }

        @Override
        public String getName() {
            return "CheckReadPhoneState";
        }

        @Override
        public void onPermissionGranted() {
            // Queued, because the callback may come from outside the machine's message handling.
            sendMessage(PlayToneStateMachine.ENTER_CHECK_CONNECTED_STATE);
        }

        @Override
        public void onPermissionDenied() {
            sendMessage(PlayToneStateMachine.ENTER_IDLE_STATE);
        }
    }

    /**
     * 该状态机的检查连接状态状态
     *
     */
    private class CheckConnectedState extends BaseState implements DeviceConnector.ConnectionListener {

        @Override
        public String getName() {
            return "CheckConnectedState";
        }

        @Override
        public boolean processMessage(Message message) {
            LogUtils.debug(LOG_TAG, "ExitFindModeState : " + MESSAGE_CODE_TO_NAME.get(message.what));
            switch (message.what) {
                // Forwards the device's connecting progress to the listener while the connection
                // is still pending.
                case CHANGE_TO_CONNECTING_MSG:
                    if (mCallback != null) {
                        mCallback.onConnecting();
                    }
                    return true;
                default:
                    return super.processMessage(message);
            }
        }

        @Override
        public void enter() {
            // Already connected goes straight to the in-ear check. Otherwise the cached device
            // entry for the address is looked up; the connection listener is registered only when
            // that entry exists.
            if (mEquipment != null) {
                if (!mEquipment.isConnected()) {
                    h cachedDevice = DeviceEventManager.getInstance().findDevice(mEquipment.getAddress());
                    if (cachedDevice != null) {
                        // The listener stays registered only while this state is current; exit
                        // clears it.
                        DeviceInfo2.setConnectionListener(mEquipment, this, true);
                        cachedDevice.a(true);
                    }
                    LogUtils.debug(LOG_TAG, "connect");
                } else {
                    transitionToState(mCheckInEarState);
                    LogUtils.debug(LOG_TAG, "connected is ok to check in ear");
                }
            }
        }

        @Override
        public void exit() {
            // Clears the static connection listener so later connection events do not reach this
            // state after it is left.
            DeviceInfo2.clearConnectionListener();
        }

        @Override
        public void onConnected() {
            // On success, ENTER_CHECK_CONNECTED_STATE asks for this state again through BaseState,
            // so enter can check isConnected once more and move on to the in-ear check.
            if (isIdle()) {
                return;
            }
            sendMessage(ENTER_CHECK_CONNECTED_STATE);
        }

        @Override
        public void onConnectFailed() {
            if (isIdle()) {
                return;
            }
            // Returns to idle before reporting failure code 0 to the listener.
            sendMessage(ENTER_IDLE_STATE);
            if (mCallback != null) {
                mCallback.onPlayFailed(0);
            }
        }

        @Override
        public void onConnecting() {
            if (isIdle()) {
                return;
            }
            sendMessage(CHANGE_TO_CONNECTING_MSG);
        }
    }

    /**
     * 该状态机的检查耳机是否在耳朵内的状态
     *
     */
    private class CheckInEarState extends BaseState implements DeviceInfo2.InEarStateListener {

        @Override
        public String getName() {
            return "CheckInEarState";
        }

        @Override
        public boolean processMessage(Message message) {
            // A timeout means no in-ear answer arrived in time, so the tone is attempted anyway.
            switch (message.what) {
                case QUERY_IN_EAR_TIME_OUT:
                    transitionToState(mEnterFindModeState);
                    return true;
                // Only this state acts on forceToPlay. With arg1 1 the tone is played even though
                // the earphone is in the ear; with any other value the run is cancelled. In other
                // states the message falls through to BaseState and is not handled.
                case FORECE_TO_PLAY_MSG:
                    if (message.arg1 == 1) {
                        transitionToState(mEnterFindModeState);
                    } else {
                        transitionToState(mIdleState);
                    }
                    return true;
                default:
                    return super.processMessage(message);
            }
        }

        @Override
        public void enter() {
            LogUtils.debug(LOG_TAG, "enter CheckInEarState");
            // The timeout is armed before the query is sent, so a reply can never arrive ahead of
            // its own deadline.
            sendCheckInEarTimeOutMsg();
            if (mEquipment != null) {
                mEquipment.addInEarStateListener(this);
            }
            if (mEquipment != null) {
                String deivcesAddress = mEquipment.getAddress();
                AppDialogManager.getInstance().getDeviceController(deivcesAddress).queryInEarState(deivcesAddress);
            } else {
                LogUtils.error(LOG_TAG, "Equipment is null when get head set state..");
            }
        }

        @Override
        public void exit() {
            LogUtils.debug(LOG_TAG, "exit CheckInEarState");
            if (mEquipment != null) {
                mEquipment.removeInEarStateListener(this);
            }
        }

        @Override
        public void onInEarChanged(boolean isInEar) {
            LogUtils.debug(LOG_TAG, "onInEarChanged  isInEar = " + isInEar);
            // In ear: the machine stays in this state and waits for FORECE_TO_PLAY_MSG. Reason 2
            // is shown only when wa() returns false. Not in ear: it moves on to find mode.
            if (isInEar) {
                if (mFindEarphoneFragment != null) {
                    if (!mFindEarphoneFragment.wa()) {
                        mFindEarphoneFragment.showPlayFailedReason(2);
                    }
                }
            } else {
                sendMessage(ENTER_FIND_MODE_STATE);
            }
            // Removed in both branches, so an in-ear answer never proceeds to play on its own; the
            // caller must send forceToPlay.
            removeCheckInEarTimeOutMsg();
        }
    }

    /**
     * 该状态机的进入寻耳机状态
     *
     */
    private class EnterFindModeState extends BaseState implements CallStateMonitor.CallStateListener, DeviceInfo2.FindModeStateListener {

        @Override
        public String getName() {
            return "EnterFindModeState";
        }

        @Override
        public boolean processMessage(Message message) {
            LogUtils.debug(LOG_TAG, "EnterFindModeState : " + MESSAGE_CODE_TO_NAME.get(message.what));
            switch (message.what) {
                //其他异常情况导致需要退出寻耳机
                case QUIT_STATE_MACHINE:
                // Quit, an explicit stop, the auto-stop timeout and a link drop all go through
                // stop(), which queues the move to ExitFindModeState so the device is told to
                // leave find mode.
                case EVENT_STOP_PLAY_TONE:
                case EVENT_PLAY_TONE_TIME_OUT:
                case EVENT_GAIA_DISCONNECTED:
                    stop();
                    return true;

                // No answer in time: the exit command is still sent so the device is not left in
                // find mode, then failure code 1 is reported and the run ends.
                case ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG:
                    if (mEquipment != null) {
                        String deviceAddress = mEquipment.getAddress();
                        AppDialogManager.getInstance().getDeviceController(deviceAddress).exitFindMode(deviceAddress);
                    } else {
                        LogUtils.error(LOG_TAG, "Equipment is null when set exit find mode.");
                    }
                    if (mCallback != null) {
                        mCallback.onPlayFailed(1);
                    }
                    transitionToState(mIdleState);
                    return true;

                // The tone is confirmed. Audio focus is taken, the listener is told, and the
                // auto-stop timer starts.
                case ENTER_FINDE_EAR_MODE_SUCCESS_MSG:
                    requestAudioFocus();
                    if (mCallback != null) {
                        mCallback.onPlayStarted();
                    }
                    // When no stop arrives, the EVENT_PLAY_TONE_TIME_OUT case above ends the tone
                    // after PLAY_TONE_TIME_OUT_DELAY.
                    sendAutoStopMsg();
                    return true;

                default:
                    return super.processMessage(message);
            }
        }

        @Override
        public void enter() {
            // When wa() returns true, the run is reported as interrupted and leaves before any
            // listener or command is set up. The exit of this state then removes listeners that
            // were never added.
            if (mFindEarphoneFragment != null && mFindEarphoneFragment.wa()) {
                if (mCallback != null) {
                    mCallback.onPlayInterrupted();
                }
                transitionToIdleState();
                return;
            }
            if (mEquipment != null) {
                mEquipment.addFindModeStateListener(this);
            }
            // Armed before enterFindMode is sent. The call-state listener lets any call end the
            // tone while this state is current.
            sendCheckFindModeTimeOutMsg();
            LogUtils.debug(LOG_TAG, "enter EnterFindModeState");
            AppDialogManager.getInstance().getCallStateMonitor().addListener(this);
            if (mEquipment != null) {
                String deviceAddress = mEquipment.getAddress();
                AppDialogManager.getInstance().getDeviceController(deviceAddress).enterFindMode(deviceAddress);
            } else {
                LogUtils.error(LOG_TAG, "Equipment is null when set enter find mode.");
            }
        }

        @Override
        public void exit() {
            LogUtils.debug(LOG_TAG, "exit EnterFindModeState");
            // Focus is released and the listeners are removed on every exit path, whether the run
            // succeeded, failed or was stopped.
            abandonFocus();
            if (mEquipment != null) {
                mEquipment.removeFindModeStateListener(this);
            }
            AppDialogManager.getInstance().getCallStateMonitor().removeListener(this);
        }

        @Override
        public void onEnterFindMode(boolean success) {
            LogUtils.debug(LOG_TAG, "onEnterFindMode  success = " + success);
            // Both results cancel the pending find-mode timeout; failure reports code 1 and
            // returns to idle.
            if (success) {
                sendMessage(ENTER_FINDE_EAR_MODE_SUCCESS_MSG);
            } else {
                if (mCallback != null) {
                    mCallback.onPlayFailed(1);
                }
                sendMessage(ENTER_IDLE_STATE);
            }
            removeCheckFindModeTimeOutMsg();
        }

        @Override
        public void onCallStateChanged(int state) {
            LogUtils.debug(LOG_TAG, "onCallStateChanged  state = " + state);
            // Any state other than CALL_STATE_IDLE, such as ringing or off-hook, stops the tone.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                sendMessage(EVENT_STOP_PLAY_TONE);
            }
        }

        @Override
        public void onExitFindMode(boolean isSuccess) {
            //do nothing
        }
    }

    /**
     * 该状态机的退出寻耳机状态
     *
     */
    private class ExitFindModeState extends BaseState implements DeviceInfo2.FindModeStateListener {

        @Override
        public String getName() {
            return "CheckConnectedState";
        }

        @Override
        public boolean processMessage(Message message) {
            LogUtils.debug(LOG_TAG, "ExitFindModeState : " + MESSAGE_CODE_TO_NAME.get(message.what));
            switch (message.what) {
                // A timeout or a failed exit both report stop result 3. Only a confirmed exit
                // reports 1. Each case then returns to idle.
                case ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG:
                    if (mCallback != null) {
                        mCallback.onStopResult(3);
                    }
                    transitionToState(mIdleState);
                    return true;
                case EXIT_FINDE_EAR_MODE_SUCCESS_MSG:
                    if (mCallback != null) {
                        mCallback.onStopResult(1);
                    }
                    transitionToState(mIdleState);
                    return true;
                default:
                    return super.processMessage(message);
            }
        }

        @Override
        public void enter() {
            // If the enter timeout is still pending, for example when stop arrives before the
            // device confirms, it is kept rather than re-armed. The exit then has only the time
            // left on that deadline.
            sendCheckFindModeTimeOutMsg();
            if (mEquipment != null) {
                mEquipment.addFindModeStateListener(this);
            }
            LogUtils.debug(LOG_TAG, "enter ExitFindModeState");
            if (mEquipment != null) {
                String deviceAddress = mEquipment.getAddress();
                AppDialogManager.getInstance().getDeviceController(deviceAddress).exitFindMode(deviceAddress);
            } else {
                LogUtils.error(LOG_TAG, "Equipment is null when set exit find mode.");
            }
        }

        @Override
        public void exit() {
            LogUtils.debug(LOG_TAG, "exit ExitFindModeState");
            if (mEquipment != null) {
                mEquipment.removeFindModeStateListener(this);
            }
        }

        @Override
        public void onExitFindMode(boolean isSuccess) {
            LogUtils.debug(LOG_TAG, "onExitFindMode   = " + isSuccess);
            if (isSuccess) {
                sendMessage(EXIT_FINDE_EAR_MODE_SUCCESS_MSG);
            } else {
                if (mCallback != null) {
                    mCallback.onStopResult(3);
                }
                sendMessage(ENTER_IDLE_STATE);
            }
            // Clears the shared timeout after a reply, whichever way it went.
            removeCheckFindModeTimeOutMsg();
        }

        @Override
        public void onEnterFindMode(boolean success) {
            //do nothing
        }
    }

    private class BaseState extends State {
        @Override
        public boolean processMessage(Message msg) {
            LogUtils.debug(LOG_TAG, "base processMessage what =" +
                    MESSAGE_CODE_TO_NAME.get(msg.what));
            // Common transitions reachable from any state. Returning false for other codes reports
            // the message as unhandled.
            switch (msg.what) {
                case ENTER_IDLE_STATE:
                    transitionToState(mIdleState);
                    return true;

                case ENTER_CHECK_READ_PHONE_STATE:
                    transitionToState(mCheckReadPhoneState);
                    return true;

                case ENTER_CHECK_INEAR_STATE:
                    transitionToState(mCheckInEarState);
                    return true;

                case ENTER_CHECK_CONNECTED_STATE:
                    transitionToState(mCheckConnectedState);
                    return true;

                case ENTER_FIND_MODE_STATE:
                    transitionToState(mEnterFindModeState);
                    return true;

                case EXIT_FIND_MODE_STATE:
                    transitionToState(mExitFindModeState);
                    return true;

                // Outside EnterFindModeState, quitting moves to idle, where enter runs clean(),
                // and then stops the machine at once.
                case QUIT_STATE_MACHINE:
                    transitionToState(mIdleState);
                    quitNow();
                    return true;

                default:
                    return false;
            }
        }
    }

    private String getCurrentStateName() {
        // Falls back to INVALID_STATE_NAME when the machine has no current state.
        return getCurrentState() != null ? getCurrentState().getName() : INVALID_STATE_NAME;
    }

    public void removeCheckInEarTimeOutMsg() {
        removeMessages(QUERY_IN_EAR_TIME_OUT);
    }

    void sendCheckInEarTimeOutMsg() {
        // The check keeps at most one in-ear timeout queued, so a repeated call keeps the first
        // deadline.
        if (hasMessages(QUERY_IN_EAR_TIME_OUT)) {
            return;
        }
        sendMessageDelayed(QUERY_IN_EAR_TIME_OUT, QUERY_IN_EAR_TIME_OUT_DELAY);
    }


    public void removeCheckFindModeTimeOutMsg() {
        removeMessages(ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG);
    }

    void sendCheckFindModeTimeOutMsg() {
        // Same guard as the in-ear timer: a pending deadline is kept, not restarted.
        if (hasMessages(ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG)) {
            return;
        }
        sendMessageDelayed(ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_MSG, ENTER_OR_EXIT_FINDE_EAR_MODE_TIME_OUT_DELAY);
    }

    public void removeAutoStopMsg() {
        removeMessages(EVENT_PLAY_TONE_TIME_OUT);
    }

    void sendAutoStopMsg() {
        // Unlike the other timers, the auto-stop timer is removed and then sent again, so each
        // call restarts the full countdown.
        removeAutoStopMsg();
        sendMessageDelayed(EVENT_PLAY_TONE_TIME_OUT, PLAY_TONE_TIME_OUT_DELAY);
    }

    @Override
    public void forceToPlay(boolean play) {
        if (!isIdle()) {
            LogUtils.debug(LOG_TAG, "forceToPlay");
        }
        // The boolean is packed into arg1 as 1 or 0 for CheckInEarState.
        sendMessage(FORECE_TO_PLAY_MSG, play ? 1 : 0);
    }

    @Override
    public void onGaiaConnected(String address, boolean isConnected) {
        LogUtils.debug(LOG_TAG, "onGaiaConnected  connected = " + isConnected);
        if (isIdle()) {
            return;
        }
        // While a run is in progress, only a lost link matters; it is turned into
        // EVENT_GAIA_DISCONNECTED, which EnterFindModeState treats as a stop.
        if (!isConnected) {
            sendMessage(EVENT_GAIA_DISCONNECTED);
        }
    }

    private boolean requestAudioFocus() {
        // Starts at -1 so a missing AudioManager can never match AUDIOFOCUS_REQUEST_GRANTED and
        // the method returns false.
        int result = -1;
        if (mAudioManager != null) {
            result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        LogUtils.debug(this, "requestAudioFocus result = " + result);
        // True only when focus on STREAM_MUSIC with AUDIOFOCUS_GAIN was granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    private boolean abandonFocus() {
        int result = -1;
        if (mAudioManager != null) {
            result = mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
        LogUtils.debug(this, "abandonFocus result = " + result);
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;
    }


    @Override
    public void exit() {
        //do nothing
    }

    @Override
    public void startPlay(String address, FindModeController.FindModeListener callback) {
        //do nothing
    }

    @Override
    public void stop() {
        if (isIdle()) {
            LogUtils.debug(LOG_TAG, "not in idle state return");
        }
        // Always queues EXIT_FIND_MODE_STATE; BaseState turns it into a move to ExitFindModeState
        // from whatever state is current.
        sendMessage(EXIT_FIND_MODE_STATE);
    }

    @Override
    public void sendMessage(int what) {
        // Logs the readable name before delegating, so the log shows every message the machine
        // queues.
        LogUtils.debug(LOG_TAG, "sendMessage " + MESSAGE_CODE_TO_NAME.get(what) +
                " what =" + what);
        super.sendMessage(what);
    }

    @Override
    public void sendMessage(int what, int arg1) {
        LogUtils.debug(LOG_TAG,"sendMessage " + MESSAGE_CODE_TO_NAME.get(what) +
                " arg1 =" + arg1);
        super.sendMessage(what, arg1);
    }
}
