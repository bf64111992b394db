/*
 * Routes value-change notifications from one observer type to one of nine handlers. The handler is
 * picked by the integer type fixed at construction. Each case casts both the stored target and the
 * incoming value to the classes that branch expects, so pairing a target with the wrong type fails
 * with a ClassCastException on the first notification. The branches update zen-mode playback and
 * preferences, close the zen-mode activity, mirror the find-device remind switch, refresh
 * play-tone capability flags, feed the guide screen, merge hearing-detection results and sync the
 * hearing-enhancement list. Any type other than 0 to 8 falls to the multiple-connection branch.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeState;
import finddevice.FindDeviceVO;
import finddevice.FindDeviceFragment;
import finddevice.FindDeviceState;
import guide.DeviceInfo2;
import guide.GuideFragment;
import app.briromex.BriroMexListAdapter;
import app.briromex.HearingEnhancementDetectingFragment2;
import app.briromex.HearingEnhancementListFragment;
import observer.ValueObserver;
import app.obveto.MultipleConnectionFragment;
import playtone.PlayToneStateMachine;
import util.Logger2;
import app.zen.scene.ZenModeBaseActivity;
import app.zen.scene.ZenModeMainFragment;
import app.zen.scene.ZenModeSceneFragmentV2;
import app.ui.zenmode.EarphoneStatus;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One instance serves exactly one target; the switch in onChanged replaces a separate observer
 * class per screen.
 */
public final class DataChangeDispatcher implements ValueObserver {
    /**
     * Selects the branch in onChanged. Values 0 to 8 have their own case, and every other value,
     * negatives included, goes to the default branch.
     */
    public final int type;
    /**
     * Must be an instance of the class the chosen type casts to, or the cast in onChanged throws.
     */
    public final Object target;

    /**
     * Stores both arguments without checking them, so a bad pairing only shows up when a value
     * arrives.
     */
    public DataChangeDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Dispatches on type; every branch returns, and none falls through into the next case.
     */
    @Override
    public final void onChanged(Object obj) {
        int currentType = this.type;
        // Reused per case as a flag: whether to resume playback (0), the checked state (2), the
        // updating value (3), or whether a live activity was found (7).
        boolean valid = true;
        switch (currentType) {
            case 0:
                ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
                EarphoneStatus earphoneStatus = (EarphoneStatus) obj;
                // A null target passes the cast but throws here, before the value is read.
                Objects.requireNonNull(zenModeSceneFragment);
                // A null status is ignored and leaves lastConnectionState as it was.
                if (earphoneStatus == null) {
                    Logger2.info("ZenModeSceneFragment", "onEarphoneDataChanged, zenModeVO is null");
                    return;
                }
                zenModeSceneFragment.sceneData.solvoRiaStatus = earphoneStatus.getStatus();
                if (Logger2.DEBUG) {
                    Logger2.info("ZenModeSceneFragment", "onEarphoneDataChanged, mSolvoRiaStatus: " + zenModeSceneFragment.sceneData.solvoRiaStatus);
                }
                int connectionState = earphoneStatus.getConnectionState();
                Logger2.info("ZenModeSceneFragment", "onConnectionStateChanged, state: " + connectionState);
                // Stop is chosen when the state moves to 3 from 4 or 2. For example, last 2 and
                // now 3 stops the shared player.
                boolean disconnected = connectionState == 3 && (zenModeSceneFragment.lastConnectionState == 4 || zenModeSceneFragment.lastConnectionState == 2);
                // Resume stays chosen only for state 2 reached from 1 or 3. For example, last 3
                // and now 2 resumes, while last 4 and now 2 does nothing. The stop and resume
                // conditions cannot both hold, because the state cannot equal 3 and 2 at once.
                if (connectionState != 2 || (zenModeSceneFragment.lastConnectionState != 1 && zenModeSceneFragment.lastConnectionState != 3)) {
                    valid = false;
                }
                if (disconnected) {
                    ZenModeAudioPlayer.getInstance().stop();
                } else if (valid) {
                    ZenModeSceneFragment.PlayerHelper.resume(zenModeSceneFragment.playerView);
                }
                // Recorded on every non-null status, even when neither action ran, so the next
                // comparison sees the true previous state.
                zenModeSceneFragment.lastConnectionState = connectionState;
                return;
            case 1:
                ZenModeBaseActivity zenModeBaseActivity = (ZenModeBaseActivity) this.target;
                // Unboxed in the check below, so a null value throws a NullPointerException.
                Boolean bool = (Boolean) obj;
                int defaultState = ZenModeBaseActivity.DEFAULT_VALUE;
                Objects.requireNonNull(zenModeBaseActivity);
                // False closes the activity and removes its task; true leaves it open.
                if (!bool.booleanValue()) {
                    zenModeBaseActivity.finishAndRemoveTask();
                    return;
                }
                return;
            case 2:
                ZenModeMainFragment zenModeMainFragment = (ZenModeMainFragment) this.target;
                ZenModeState zenModeState = (ZenModeState) obj;
                // When the fragment is detached this can be null, which is not a ContextWrapper,
                // so activity ends null and the update is dropped.
                Context context = zenModeMainFragment.getContext();
                Activity activity;
                // Unwrap the context until the hosting Activity is found
                while (true) {
                    // Each pass peels one wrapper with getBaseContext. Anything that is neither an
                    // Activity nor a wrapper ends the search with null.
                    if (context instanceof ContextWrapper) {
                        if (!Activity.class.isInstance(context)) {
                            context = ((ContextWrapper) context).getBaseContext();
                            continue;
                        }
                        // Always true when reached, because isInstance just matched Activity.
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                    }
                    activity = null;
                    break;
                }
                // Only a found activity that is neither finishing nor destroyed lets the
                // preference change.
                boolean activityAlive = (activity == null || activity.isFinishing() || activity.isDestroyed()) ? false : true;
                if (activityAlive) {
                    // Checked only for a state from 0 to 3 inclusive. For example, 2 checks the
                    // preference, while null, -1 or 4 unchecks it.
                    if (zenModeState == null || zenModeState.getState() < 0 || zenModeState.getState() > 3) {
                        valid = false;
                    }
                    Logger2.verbose("ZenModeMainFragmentV2", "onPlayStateChanged: " + zenModeState, null);
                    zenModeMainFragment.manualTurnOnPreference.setChecked(valid);
                    return;
                }
                return;
            case 3:
                ZenModeSceneFragmentV2 zenModeSceneFragmentV2 = (ZenModeSceneFragmentV2) this.target;
                Boolean bool2 = (Boolean) obj;
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = zenModeSceneFragmentV2.sceneAdapter;
                // A missing adapter throws rather than silently skipping the flag.
                Objects.requireNonNull(sceneAdapter);
                // Only Boolean.TRUE yields true, since valid is still true here; null and false
                // both give false.
                sceneAdapter.updating = (bool2 == null || !bool2.booleanValue()) ? false : valid;
                return;
            case 4:
                FindDeviceFragment findDeviceFragment = (FindDeviceFragment) this.target;
                FindDeviceState safeRemindInfo = (FindDeviceState) obj;
                ArrayList<String> arrayList = FindDeviceFragment.requiredPermissions;
                Objects.requireNonNull(findDeviceFragment);
                // The value is dereferenced while logging, so a null state throws here.
                Logger2.info("FindDeviceFragment", "safe remind changed " + safeRemindInfo.getMSafeRemindEnable());
                TwoStatePreference twoStatePreference = findDeviceFragment.lostRemindPreference;
                // Before the preference exists, the change is only logged.
                if (twoStatePreference != null) {
                    twoStatePreference.setChecked(safeRemindInfo.getMSafeRemindEnable());
                    return;
                }
                return;
            case 5:
                PlayToneStateMachine playToneStateMachine = (PlayToneStateMachine) this.target;
                FindDeviceVO capabilityInfo = (FindDeviceVO) obj;
                Objects.requireNonNull(playToneStateMachine);
                // A null capability object leaves mIsCapabilityReady unchanged.
                if (capabilityInfo == null) {
                    Logger2.log(6, "PlayToneStateMachine", "onEarCapabilityChanged capabilityInfoVO is null!");
                    return;
                }
                boolean isCapabilityReady = capabilityInfo.isCapabilityReady();
                // Stored before the readiness check, so a false value is recorded even though
                // processing then stops.
                playToneStateMachine.mIsCapabilityReady = isCapabilityReady;
                if (!isCapabilityReady) {
                    Logger2.log(6, "PlayToneStateMachine", "onEarCapabilityChanged isCapabilityReady is false!");
                    return;
                }
                // Ear-status support is recomputed only for a non-empty capability and only when
                // the whitelist flag is set; otherwise the previous value stays.
                if (!BtsdkUtils.isEmptyOrNull(capabilityInfo.getCapability())) {
                    if (playToneStateMachine.mIsWhiteListSupportEarStatus) {
                        playToneStateMachine.mSupportEarStatus = EarCapabilityUtils.supportsEarStatus(capabilityInfo.getCapability());
                    }
                    Logger2.debug("PlayToneStateMachine", "onEarCapabilityChanged mSupportEarStatus = " + playToneStateMachine.mSupportEarStatus);
                }
                // Listeners hear about readiness only while the machine is not idle.
                if (!playToneStateMachine.isIdle()) {
                    // Holds the listener collection's monitor for the whole loop, so code that
                    // changes the collection under the same lock cannot alter it mid-iteration.
                    synchronized (playToneStateMachine.mEarCapabilityListeners) {
                        Logger2.debug("PlayToneStateMachine", "onEarCapabilityChanged  mIsCapabilityReady = " + playToneStateMachine.mIsCapabilityReady + ", listeners num = " + playToneStateMachine.mEarCapabilityListeners.size());
                        for (PlayToneStateMachine.EarCapabilityListener listener : playToneStateMachine.mEarCapabilityListeners) {
                            // Null entries are skipped instead of throwing.
                            if (listener != null) {
                                listener.onEarCapabilityChange(playToneStateMachine.mIsCapabilityReady);
                            }
                        }
                    }
                    return;
                }
                return;
            case 6:
                GuideFragment guideFragment = (GuideFragment) this.target;
                DeviceInfo2 deviceInfo2 = (DeviceInfo2) obj;
                // The adapter gets the device info before the view model loads function data for
                // it. A null value is passed on unchecked.
                guideFragment.mAdapter.mDeviceInfo = deviceInfo2;
                guideFragment.mViewModel.loadFunctionData(deviceInfo2);
                return;
            case 7:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.target;
                Map map = (Map) obj;
                List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Objects.requireNonNull(hearingEnhancementDetectingFragment2);
                // A null map is ignored before any context work.
                if (map == null) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEarScanDataMapChanged enhanceDataDTOMap is null");
                    return;
                }
                // Resolved the same way as the zen-mode branch. A missing, finishing or destroyed
                // activity sets valid to false and ends the update.
                Context hostContext = hearingEnhancementDetectingFragment2.activity;
                Activity activity2;
                // Unwrap the context until the hosting Activity is found
                while (true) {
                    if (hostContext instanceof ContextWrapper) {
                        if (!Activity.class.isInstance(hostContext)) {
                            hostContext = ((ContextWrapper) hostContext).getBaseContext();
                            continue;
                        }
                        if (hostContext instanceof Activity) {
                            activity2 = (Activity) hostContext;
                            break;
                        }
                    }
                    activity2 = null;
                    break;
                }
                if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
                    valid = false;
                }
                if (!valid) {
                    return;
                }
                // Only the entry keyed by the fragment's current detectionId is used; any other
                // entries in the map are ignored.
                BriroMexDataDTO briroMexDataDTO = (BriroMexDataDTO) map.get(hearingEnhancementDetectingFragment2.detectionId);
                if (briroMexDataDTO == null) {
                    Logger2.log(5, "HearingEnhancementDetectingFragmentV2", "onEarScanDataMapChanged dataDTO is null, mDetectionId: " + hearingEnhancementDetectingFragment2.detectionId);
                    return;
                }
                // Without a target info object there is nowhere to write the results.
                if (hearingEnhancementDetectingFragment2.briroMexInfo == null) {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEarScanDataMapChanged mBriroMexInfo is null , mDetectionId: " + hearingEnhancementDetectingFragment2.detectionId);
                    return;
                }
                // This block only logs and changes no state.
                if (Logger2.DEBUG) {
                    StringBuilder message = new StringBuilder("onEarScanDataMapChanged , mBriroMexInfo addr: ");
                    message.append(hearingEnhancementDetectingFragment2.briroMexInfo.getAddress());
                    message.append(", name: ");
                    message.append(hearingEnhancementDetectingFragment2.briroMexInfo.getName());
                    message.append(", index: ");
                    message.append(hearingEnhancementDetectingFragment2.briroMexInfo.getLocalIndex());
                    message.append(", enhanceDataDTOMap: ");
                    message.append(map);
                    Logger2.verbose("HearingEnhancementDetectingFragmentV2", message.toString(), null);
                }
                // Results are written into the existing data object of briroMexInfo. When
                // that object is null, nothing is updated.
                BriroMexDataDTO data = hearingEnhancementDetectingFragment2.briroMexInfo.getData();
                if (data != null) {
                    // Both curves are copied unconditionally, so null incoming curves overwrite
                    // stored ones.
                    data.setEarScanFrequencyLeftCurveData(briroMexDataDTO.getEarScanFrequencyLeftCurveData());
                    data.setEarScanFrequencyRightCurveData(briroMexDataDTO.getEarScanFrequencyRightCurveData());
                    int samplingFrequency = briroMexDataDTO.getSamplingFrequency();
                    // Copied only when positive. For example, an incoming 0 with 48000 stored
                    // keeps 48000.
                    if (samplingFrequency > 0) {
                        data.setSamplingFrequency(samplingFrequency);
                    }
                    // The stored list is replaced with the fragment's own detection list, not
                    // taken from the incoming data.
                    data.setHearingEnhancementList(hearingEnhancementDetectingFragment2.hearingDetectInfoList);
                    // Sets back the same object that was modified in place.
                    hearingEnhancementDetectingFragment2.briroMexInfo.setData(data);
                    if (Logger2.DEBUG) {
                        Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEarScanDataMapChanged left--->" + briroMexDataDTO.getFrequencyLeftCurveData());
                        Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEarScanDataMapChanged right--->" + briroMexDataDTO.getFrequencyRightCurveData());
                        return;
                    }
                    return;
                }
                return;
            case 8:
                HearingEnhancementListFragment hearingEnhancementListFragment = (HearingEnhancementListFragment) this.target;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) obj;
                int defaultFlag = HearingEnhancementListFragment.DEFAULT_FLAG;
                Objects.requireNonNull(hearingEnhancementListFragment);
                // Accepted only when the entity is non-null and its address matches the view
                // model's. TextUtils.equals treats two null addresses as equal, so both null
                // passes.
                if (hearingEnhancementEntity == null || !TextUtils.equals(hearingEnhancementListFragment.mViewModel.address, hearingEnhancementEntity.getAddress())) {
                    StringBuilder mismatchMessage = new StringBuilder("onCurrentEnhanceDataChanged entity is null or not equal, mSwitchStatus: ");
                    mismatchMessage.append(hearingEnhancementListFragment.mSwitchStatus);
                    mismatchMessage.append(", mViewModel.addr: ");
                    mismatchMessage.append(hearingEnhancementListFragment.mViewModel.address);
                    Logger2.verbose("HearingEnhancementListFragment", mismatchMessage.toString(), null);
                    return;
                }
                StringBuilder entityMessage = new StringBuilder("onCurrentEnhanceDataChanged mSwitchStatus: ");
                entityMessage.append(hearingEnhancementListFragment.mSwitchStatus);
                entityMessage.append(", entity addr: ");
                entityMessage.append(hearingEnhancementEntity.getAddress());
                entityMessage.append(", uid: ");
                entityMessage.append(hearingEnhancementEntity.getUid());
                entityMessage.append(", name: ");
                entityMessage.append(hearingEnhancementEntity.getName());
                entityMessage.append(", index: ");
                entityMessage.append(hearingEnhancementEntity.getLocalIndex());
                Logger2.verbose("HearingEnhancementListFragment", entityMessage.toString(), null);
                // The entity is set before refreshSwitchStatus runs, and the adapter reads
                // mSwitchStatus afterwards, so it receives the value as it stands after the
                // refresh.
                hearingEnhancementListFragment.mCurrentEntity = hearingEnhancementEntity;
                hearingEnhancementListFragment.refreshSwitchStatus();
                BriroMexListAdapter briroMexListAdapter = hearingEnhancementListFragment.mAdapter;
                briroMexListAdapter.selectedEntity = hearingEnhancementListFragment.mCurrentEntity;
                briroMexListAdapter.checkedEnabled = hearingEnhancementListFragment.mSwitchStatus;
                // Redraws every row so the selection and checked state show at once.
                briroMexListAdapter.notifyDataSetChanged();
                return;
            default:
                // Reached for every type outside 0 to 8, so such a target must be a
                // MultipleConnectionFragment.
                MultipleConnectionFragment multipleConnectionFragment = (MultipleConnectionFragment) this.target;
                List deviceList = (List) obj;
                int defaultIndex = MultipleConnectionFragment.DEFAULT_INDEX;
                // The list is passed as received, null included, with no copy made here.
                multipleConnectionFragment.updateDeviceList(deviceList);
                return;
        }
    }
}
