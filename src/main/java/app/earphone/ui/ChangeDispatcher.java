/*
 * Routes each observed value to one of nineteen handlers, chosen by the index fixed at
 * construction. Each handler casts the stored target and the value to the types its branch
 * expects, then updates that target's fields, views or listeners. Indices 0 to 17 have their own
 * cases and any other index falls to the default branch. Nothing checks that index, target type
 * and value type match except the casts themselves, so a mismatch shows up as a ClassCastException
 * when the first value arrives, not when the dispatcher is built. Several branches return early on
 * a null value or when the hosting activity is finishing or destroyed.
 */
package app.earphone.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.DialogFragment;

import app.click.SwitchClickListener;
import app.ui.zendedex.ZendeDexState;
import app.ui.zenmode.EarphoneStatus;
import app.zen.scene.ZenModeMainFragment;
import app.zen.scene.ZenModeSceneFragmentV2;
import app.zenmode.ZenModeFragment;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseEarCheckDialog;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem2;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;
import com.oplus.melody.ui.component.detail.vocalenhance.VocalEnhanceSwitchItem;
import com.oplus.melody.ui.component.detail.zenmode.ZenModeItem;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.finddevice.preference.FindDevicePreference;

import finddevice.FindDeviceFragment;
import finddevice.ConnectionChangeListener;

import guide.GuideFragment;

import app.briromex.BriroMexPrepareDetectFragment;
import app.briromex.BriroMexPrepareDetectV2Fragment;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.HearingEnhancementListFragment;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import observer.ValueObserver;
import playtone.PlayToneStateMachine;
import scene.SceneInfo;
import tonequality.HiQualityAudioState;
import util.Logger2;
import vocalenhance.VocalEnhanceState;
import solvoRia.SolvoRiaFragment;
import solvoRia.SolvoRiaVO;

/**
 * Shared observer that forwards a changed value to one of several screens, selected by index.
 */
public final class ChangeDispatcher implements ValueObserver {

    /**
     * Chooses the switch branch in onChanged and never changes after construction, so one instance
     * always serves the same kind of receiver.
     */
    public final int index;

    /**
     * Receiver of every forwarded value, typed as Object because each branch casts it to its own
     * class; the reference is held for the dispatcher's lifetime.
     */
    public final Object target;

    /**
     * Takes the target first and the index second; the target must be an instance of the class the
     * chosen branch casts to.
     */
    public ChangeDispatcher(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    /**
     * Each call runs exactly one branch and returns; no branch falls through into another, because
     * every case ends in a return.
     */
    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                // Casting before the null check means a wrong target type fails here even when the
                // value is null.
                PersonalNoiseItem2 personalNoiseItem2 = (PersonalNoiseItem2) this.target;
                EarStatusDTO earStatusDTO = (EarStatusDTO) obj;
                Objects.requireNonNull(personalNoiseItem2);
                // A null status leaves mBothInEar at its previous value instead of clearing it.
                if (earStatusDTO == null) {
                    Logger2.debug("PersonalizedNoiseFailedDialogFragment", "PersonalNoiseItem: earStatusDTO is null");
                    return;
                }
                personalNoiseItem2.mBothInEar = earStatusDTO.bothInEar();
                Logger2.debug("PersonalizedNoiseFailedDialogFragment", "PersonalNoiseItem: mBothInEar:" + personalNoiseItem2.mBothInEar);
                return;
            case 1:
                DialogFragment dialog = (PersonalNoiseEarCheckDialog) this.target;
                // The value is unboxed without a null check, so a null Integer throws a
                // NullPointerException here.
                Integer num = (Integer) obj;
                Objects.requireNonNull(dialog);
                // Only the value 2 keeps the dialog open; any other value, for example 0 or 3,
                // dismisses it.
                if (num.intValue() != 2) {
                    dialog.dismiss();
                    return;
                }
                return;
            case 2:
                // Cases 2, 3, 4 and 6 pass the value straight through with no null handling here,
                // so null values reach the receiving method unchanged.
                SpatialAudioItem.onZendeDexChanged((SpatialAudioItem) this.target, (ZendeDexState) obj);
                return;
            case 3:
                HiQualityAudioItem.onHiQualityAudioChanged((HiQualityAudioItem) this.target, (HiQualityAudioState) obj);
                return;
            case 4:
                ((VocalEnhanceSwitchItem) this.target).onEarphoneDataChanged((VocalEnhanceState) obj);
                return;
            case 5:
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                SolvoRiaVO solvoRiaVO = (SolvoRiaVO) obj;
                // No null check here either; onWearStatusChanged receives whatever value the
                // source emitted.
                solvoRiaFragment.onWearStatusChanged(solvoRiaVO);
                return;
            case 6:
                ZenModeItem.onZenModeChanged((ZenModeItem) this.target, (EarphoneStatus) obj);
                return;
            case 7:
                ZenModeFragment zenModeFragment = (ZenModeFragment) this.target;
                EarStatusDTO earStatusDTO2 = (EarStatusDTO) obj;
                Objects.requireNonNull(zenModeFragment);
                // A null status is ignored silently and deviceConnected keeps its last value;
                // otherwise the flag copies bothInEar from the status.
                if (earStatusDTO2 != null) {
                    zenModeFragment.deviceConnected = earStatusDTO2.bothInEar();
                    return;
                }
                return;
            case 8:
                ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
                EarStatusDTO earStatusDTO3 = (EarStatusDTO) obj;
                Objects.requireNonNull(zenModeSceneFragment);
                // Unlike case 7, this branch logs the null before returning, and the scene data is
                // left untouched.
                if (earStatusDTO3 == null) {
                    Logger2.info("ZenModeSceneFragment", "onEarStatusChanged, earStatusDTO is null");
                    return;
                } else {
                    // Writes into the shared sceneData object, so anything else reading that
                    // object sees the new flag without a separate notification.
                    zenModeSceneFragment.sceneData.bothInEar = earStatusDTO3.bothInEar();
                    Logger2.info("ZenModeSceneFragment", "onEarStatusChanged, bothInEar: " + zenModeSceneFragment.sceneData.bothInEar);
                    return;
                }
            case 9:
                ZenModeMainFragment zenModeMainFragment = (ZenModeMainFragment) this.target;
                SceneInfo sceneInfo = (SceneInfo) obj;
                // The scene is stored even when it is null and even if the activity turns out to
                // be gone, so zenResource always holds the latest value received.
                zenModeMainFragment.zenResource = sceneInfo;
                if (sceneInfo != null) {
                    // Walk the context wrappers up to the hosting activity.
                    Context context = zenModeMainFragment.getActivity();
                    Activity activity = null;
                    while (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    // The preference is only touched while a live activity hosts the fragment; a
                    // detached fragment yields a null context, so the loop never runs and activity
                    // stays null.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    Logger2.trace("ZenModeMainFragmentV2", "onActiveSceneReceived " + sceneInfo.getResId() + " name=" + sceneInfo.getName() + " mac=" + zenModeMainFragment.deviceMac, null);
                    // The preference shows the scene's name, so a scene with a null name would
                    // pass null to setAssignment.
                    zenModeMainFragment.soundScenePreference.setAssignment(sceneInfo.getName());
                    return;
                }
                return;
            case 10:
                ZenModeSceneFragmentV2 zenModeSceneFragmentV2 = (ZenModeSceneFragmentV2) this.target;
                SceneInfo sceneInfo2 = (SceneInfo) obj;
                // The adapter takes the new scene, null included, and updateData is called only
                // after the field is set so the rebuild reflects it.
                zenModeSceneFragmentV2.sceneAdapter.currentScene = sceneInfo2;
                zenModeSceneFragmentV2.sceneAdapter.updateData();
                return;
            case 11:
                FindDeviceFragment findDeviceFragment = (FindDeviceFragment) this.target;
                EarStatusDTO earStatusDTO4 = (EarStatusDTO) obj;
                // The ear status is ignored unless the find mode state is exactly 3; a null mode
                // state is treated the same as any other value.
                if (findDeviceFragment.viewModel.getFindModeState() == null || findDeviceFragment.viewModel.getFindModeState().intValue() != 3) {
                    return;
                }
                if (earStatusDTO4 == null) {
                    Logger2.log(6, "FindDeviceFragment", "onEarStatusChange earStatus is null!");
                    return;
                } else {
                    // When both earbuds are reported in the box the voice tone is stopped; any
                    // other placement leaves playback as it is.
                    if (earStatusDTO4.bothInBox()) {
                        Logger2.debug("FindDeviceFragment", "onEarStatusChange earStatus bothInBox! stop play!");
                        findDeviceFragment.playOrStopVoiceTone(false);
                        return;
                    }
                    return;
                }
            case 12:
                FindDevicePreference findDevicePreference = (FindDevicePreference) this.target;
                // Unboxed without a check, so a null view state throws here before anything is
                // logged.
                int intValue = ((Integer) obj).intValue();
                Objects.requireNonNull(findDevicePreference);
                // The lookup is only for the log line; an index outside VIEW_STATE_NAMES would
                // fail here, before the state is stored.
                Logger2.debug("FindDevicePreference", "onViewStateChange viewState = " + FindDevicePreference.VIEW_STATE_NAMES.get(intValue));
                // Repeating the same view state is a no-op, so updateViewState runs only on a real
                // change; the second argument is true only when mConnectionState equals 2.
                if (findDevicePreference.mViewState != intValue) {
                    findDevicePreference.mViewState = intValue;
                    findDevicePreference.updateViewState(intValue, findDevicePreference.mConnectionState == 2);
                    return;
                }
                return;
            case 13:
                PlayToneStateMachine playToneStateMachine = (PlayToneStateMachine) this.target;
                int intValue2 = ((Integer) obj).intValue();
                // The new state is recorded before the listeners are called, so a listener that
                // reads mConnectState already sees the value it is being told about.
                playToneStateMachine.mConnectState = intValue2;
                // Holding the list's monitor keeps other code that also locks mConnectionListeners
                // from changing the list during this loop, and null entries are skipped rather
                // than called.
                synchronized (playToneStateMachine.mConnectionListeners) {
                    Logger2.debug("PlayToneStateMachine", "onConnectionStateChange state = " + intValue2 + ", listeners num = " + playToneStateMachine.mConnectionListeners.size());
                    for (ConnectionChangeListener playToneListener : playToneStateMachine.mConnectionListeners) {
                        if (playToneListener != null) {
                            playToneListener.onConnectionStateChange(intValue2);
                        }
                    }
                }
                // Message 109 is posted only for a valid Bluetooth address on a machine that has
                // not stopped, and only for states 3 or 0. For example, state 2 with a valid
                // address sends nothing.
                if (BluetoothAdapter.checkBluetoothAddress(playToneStateMachine.mAddress) && !playToneStateMachine.isStopped() && (intValue2 == 3 || intValue2 == 0)) {
                    playToneStateMachine.sendMessageToSelf(109);
                    return;
                }
                return;
            case 14:
                GuideFragment guideFragment = (GuideFragment) this.target;
                Integer num2 = (Integer) obj;
                // The auto-advance timer is cancelled on every state, so any value stops it,
                // including one that shows the card again.
                guideFragment.mAutoAdvanceTimer.cancel();
                int intValue3 = num2.intValue();
                // State 2 shows the error layout in its loading form; state 3 shows it with
                // loading finished and a retry click listener; any other value, for example 5,
                // hides the error layout and shows the card.
                if (intValue3 == 2) {
                    // Visibility 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the card
                    // and the error layout is shown after each branch.
                    guideFragment.mCardView.setVisibility(8);
                    guideFragment.mErrorLayout.setVisibility(0);
                    guideFragment.mErrorLayout.startLoading();
                    return;
                } else if (intValue3 != 3) {
                    guideFragment.mErrorLayout.setVisibility(8);
                    guideFragment.mCardView.setVisibility(0);
                    return;
                } else {
                    guideFragment.mCardView.setVisibility(8);
                    guideFragment.mErrorLayout.setVisibility(0);
                    // The click listener is built with this fragment and the selector 9 and is
                    // handed to the error layout when loading finishes.
                    guideFragment.mErrorLayout.finishLoading(new SwitchClickListener(guideFragment, 9));
                    return;
                }
            case 15:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = (HearingEnhancementDetectingFragment) this.target;
                Map map = (Map) obj;
                Objects.requireNonNull(hearingEnhancementDetectingFragment);
                if (map == null) {
                    Logger2.debug("HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged enhanceDataDTOMap is null");
                    return;
                }
                // Walk the context wrappers up to the hosting activity.
                Context context2 = hearingEnhancementDetectingFragment.getContext();
                Activity activity2 = null;
                while (context2 instanceof ContextWrapper) {
                    if (context2 instanceof Activity) {
                        activity2 = (Activity) context2;
                        break;
                    }
                    context2 = ((ContextWrapper) context2).getBaseContext();
                }
                if (activity2 == null || activity2.isFinishing() || activity2.isDestroyed()) {
                    return;
                }
                // Only the entry for this fragment's detectionId is used; other entries in the map
                // are ignored.
                BriroMexDataDTO briroMexDataDTO = (BriroMexDataDTO) map.get(hearingEnhancementDetectingFragment.detectionId);
                if (briroMexDataDTO == null) {
                    Logger2.log(5, "HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged dataDTO is null, mDetectionId: " + hearingEnhancementDetectingFragment.detectionId);
                    return;
                }
                // With no info record yet, the incoming data creates one and the merge below is
                // skipped for this update.
                if (hearingEnhancementDetectingFragment.briroMexInfo == null) {
                    hearingEnhancementDetectingFragment.createDetectionRecord(briroMexDataDTO.getFreqType(), briroMexDataDTO.getFrequencyLeftCurveData(), briroMexDataDTO.getFrequencyRightCurveData(), briroMexDataDTO.getEnhanceType(), hearingEnhancementDetectingFragment.earScanResult);
                    Logger2.debug("HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged mBriroMexInfo is null, createDetectionRecord, mDetectionId: " + hearingEnhancementDetectingFragment.detectionId);
                    return;
                }
                if (Logger2.DEBUG) {
                    Logger2.trace("HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged , mDetectionInfo addr: " + hearingEnhancementDetectingFragment.briroMexInfo.getAddress() + ", name: " + hearingEnhancementDetectingFragment.briroMexInfo.getName() + ", index: " + hearingEnhancementDetectingFragment.briroMexInfo.getLocalIndex() + ", enhanceDataDTOMap: " + map, null);
                }
                BriroMexDataDTO data = hearingEnhancementDetectingFragment.briroMexInfo.getData();
                // Existing data is updated in place field by field rather than replaced, so any
                // field not copied here keeps its old value. A sampling frequency of 0 or less
                // keeps the stored one: an update carrying 0 leaves, say, 48000 in place.
                if (data != null) {
                    data.setEnhanceType(briroMexDataDTO.getEnhanceType());
                    data.setFreqType(briroMexDataDTO.getFreqType());
                    data.setFrequencyLeftCurveData(briroMexDataDTO.getFrequencyLeftCurveData());
                    data.setFrequencyRightCurveData(briroMexDataDTO.getFrequencyRightCurveData());
                    int samplingFrequency = briroMexDataDTO.getSamplingFrequency();
                    if (samplingFrequency > 0) {
                        data.setSamplingFrequency(samplingFrequency);
                    }
                } else {
                    // With no stored data, the incoming object itself becomes the stored data, so
                    // later merges write into the object taken from the map.
                    data = briroMexDataDTO;
                }
                // Runs for both paths, so the info record is always given the merged or the
                // adopted data.
                hearingEnhancementDetectingFragment.briroMexInfo.setData(data);
                if (Logger2.DEBUG) {
                    Logger2.debug("HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged left--->" + briroMexDataDTO.getFrequencyLeftCurveData());
                    Logger2.debug("HearingEnhancementDetectingFragment", "onEnhanceDataMapChanged right--->" + briroMexDataDTO.getFrequencyRightCurveData());
                    return;
                }
                return;
            case 16:
                HearingEnhancementListFragment hearingEnhancementListFragment = (HearingEnhancementListFragment) this.target;
                List list = (List) obj;
                Objects.requireNonNull(hearingEnhancementListFragment);
                // A null list and an empty list are handled alike and both show the empty view
                // instead of refreshing.
                if (list == null || list.isEmpty()) {
                    Logger2.debug("HearingEnhancementListFragment", "onEntityDataListChanged, dataList is empty");
                    hearingEnhancementListFragment.showEmptyView();
                    return;
                } else {
                    hearingEnhancementListFragment.refreshListData(list);
                    return;
                }
            case 17:
                BriroMexPrepareDetectFragment briroMexPrepareDetectFragment = (BriroMexPrepareDetectFragment) this.target;
                EarStatusDTO earStatusDTO5 = (EarStatusDTO) obj;
                Objects.requireNonNull(briroMexPrepareDetectFragment);
                if (earStatusDTO5 == null) {
                    Logger2.log(6, "HearingEnhancementPrepareDetectFragment", "onEarStatusInfoChanged, statusInfo is null");
                    return;
                }
                Logger2.debug("HearingEnhancementPrepareDetectFragment", "onEarStatusInfoChanged, bothInEar: " + earStatusDTO5.bothInEar() + ", statusInfo: " + earStatusDTO5);
                // Both earbuds in place hides the tip and enables the bottom button; otherwise the
                // tip is shown and the button disabled, so the two views always change together.
                if (earStatusDTO5.bothInEar()) {
                    briroMexPrepareDetectFragment.mEarStatusTips.setVisibility(8);
                    briroMexPrepareDetectFragment.mBottomButton.setEnabled(true);
                    return;
                } else {
                    briroMexPrepareDetectFragment.mEarStatusTips.setVisibility(0);
                    briroMexPrepareDetectFragment.mBottomButton.setEnabled(false);
                    return;
                }
            // Every index outside 0 to 17 lands here, so such an index must come with a
            // BriroMexPrepareDetectV2Fragment target.
            default:
                BriroMexPrepareDetectV2Fragment briroMexPrepareDetectV2Fragment = (BriroMexPrepareDetectV2Fragment) this.target;
                EarStatusDTO earStatusDTO6 = (EarStatusDTO) obj;
                Objects.requireNonNull(briroMexPrepareDetectV2Fragment);
                if (earStatusDTO6 == null) {
                    Logger2.log(6, "HearingEnhancementPrepareDetectFragmentV2", "onEarStatusInfoChanged, statusInfo is null");
                    return;
                }
                Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", "onEarStatusInfoChanged, bothInEar: " + earStatusDTO6.bothInEar() + ", statusInfo: " + earStatusDTO6);
                // Same rule as case 17, applied to this fragment's own tip and button fields.
                if (earStatusDTO6.bothInEar()) {
                    briroMexPrepareDetectV2Fragment.earStatusTips.setVisibility(8);
                    briroMexPrepareDetectV2Fragment.bottomButton.setEnabled(true);
                    return;
                } else {
                    briroMexPrepareDetectV2Fragment.earStatusTips.setVisibility(0);
                    briroMexPrepareDetectV2Fragment.bottomButton.setEnabled(false);
                    return;
                }
        }
    }
}
