/*
 * Routes a changed observed value to one of many screens or state holders. kind picks the branch,
 * and target is the object that branch casts and updates. Each branch casts both target and obj to
 * fixed types, so the kind given at construction must match the target's class and the value type
 * its source emits, or a ClassCastException follows. Several branches close their screen on
 * Bluetooth adapter state 10 (STATE_OFF) or 13 (STATE_TURNING_OFF). Others copy ear status, page
 * sets, capabilities or detection data into fields and refresh views. Any kind outside 0 to 12
 * falls to the default branch, which expects a MultipleConnectionFragment.
 */
package app.zenmode;

import app.briromex.EarScanFragment;
import app.briromex.HearingEnhancementDetectingFragment;
import app.briromex.ControlConstants;
import app.briromex.HearingEnhancementDetectingFragment2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Button;
import android.widget.TextView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeState;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneReporter;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneStatus;
import com.oplus.melody.ui.component.finddevice.preference.FindDevicePreference;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import app.bluetooth.gatt.UiTask;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.livedata.MelodyThreads;

import app.zen.scene.ZenModeSceneFragmentV2;

import finddevice.FindDeviceFragment;
import finddevice.LocationInfo;
import finddevice.EarStatusCallback;

import util.Logger2;

import observer.ValueObserver;

import app.zen.scene.ZenModeMainFragment;

import playtone.PlayToneStateMachine;

import guide.GuideFragment;
import guide.GuidePageSet;

import app.obveto.MultipleConnectionFragment;

public final class StatusChangeListener implements ValueObserver {
    /**
     * Selects the branch in onChanged and never changes after construction.
     */
    public final int kind;
    public final Object target;

    public StatusChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        // Marks whether a live Activity was found. Only cases 11 and 12 clear or read it.
        boolean z = true;
        // Activity resolved from a fragment's context in cases 11 and 12
        Activity activity;
        switch (i) {
            case 0:
                ZenModeFragment zenModeFragment = (ZenModeFragment) this.target;
                int zenModeStatus = (Integer) obj;
                Objects.requireNonNull(zenModeFragment);
                Logger2.info("ZenModeFragment", "onReceiveEarPhoneZenModeStatusChangeEvent: " + zenModeStatus);
                // Logs here, then posts the actual status update to the main thread through UiTask
                // with code 2.
                MelodyThreads.runOnMainThread(new UiTask(zenModeFragment, zenModeStatus, 2));
                return;
            case 1:
                ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
                int sceneBluetoothState = (Integer) obj;
                Objects.requireNonNull(zenModeSceneFragment);
                // Acts only on Bluetooth off or turning off. A scene send still pending at that
                // moment is reported as failed before the flag is reset, so the report must come
                // first.
                if (10 == sceneBluetoothState || 13 == sceneBluetoothState) {
                    if (ZenModeSceneStatus.getInstance().sendPending) {
                        ZenModeSceneReporter.getInstance().report(false, R.string.melody_ui_zen_mode_send_fail,
                                zenModeSceneFragment.sceneData.getTitle(zenModeSceneFragment.sceneIndex),
                                zenModeSceneFragment.sceneData.sceneId);
                    }
                    // Cleared on every off event, so a later off event does not report the same
                    // send again.
                    ZenModeSceneStatus.getInstance().sendPending = false;
                    Activity sceneActivity = zenModeSceneFragment.activity;
                    // Skips finish() when the activity is already finishing or destroyed.
                    if (sceneActivity != null && !sceneActivity.isFinishing() && !zenModeSceneFragment.activity.isDestroyed()) {
                        zenModeSceneFragment.activity.finish();
                    }
                }
                return;
            case 2:
                ZenModeMainFragment zenModeMainFragment = (ZenModeMainFragment) this.target;
                Boolean bothInEar = (Boolean) obj;
                Objects.requireNonNull(zenModeMainFragment);
                if (Logger2.isVerboseEnabled()) {
                    Logger2.verbose("ZenModeMainFragmentV2", "onBothInEarChanged: " + bothInEar + " mac=" + Logger2.maskAddress(zenModeMainFragment.deviceMac));
                }
                // A null value counts as not both in ear.
                zenModeMainFragment.hasDevice = bothInEar != null && bothInEar.booleanValue();
                return;
            case 3:
                ZenModeSceneFragmentV2 zenModeSceneFragmentV2 = (ZenModeSceneFragmentV2) this.target;
                ZenModeState zenModeState = (ZenModeState) obj;
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = zenModeSceneFragmentV2.sceneAdapter;
                // Stores the new state on the adapter before updateData, which then rebuilds the
                // scene list from it.
                sceneAdapter.zenModeDownloader = zenModeState;
                sceneAdapter.updateData();
                return;
            case 4:
                ((FindDeviceFragment) this.target).locationInfo = (LocationInfo) obj;
                return;
            case 5:
                FindDevicePreference findDevicePreference = (FindDevicePreference) this.target;
                // obj must be a non-null Integer, because it is unboxed.
                findDevicePreference.mConnectionState = (Integer) obj;
                Logger2.debug("FindDevicePreference", "onConnectionStateChange mConnectState = " + findDevicePreference.mConnectionState);
                return;
            case 6:
                PlayToneStateMachine playToneStateMachine = (PlayToneStateMachine) this.target;
                EarStatusDTO earStatus = (EarStatusDTO) obj;
                playToneStateMachine.mEarStatus = earStatus;
                // The status is always stored. Listeners are told only when the stored address is
                // a valid Bluetooth address and the machine is not stopped.
                if (BluetoothAdapter.checkBluetoothAddress(playToneStateMachine.mAddress) && !playToneStateMachine.isStopped()) {
                    // Holds the list's lock while iterating, so code that also locks the list
                    // cannot change it during the loop. Null callbacks are skipped.
                    synchronized (playToneStateMachine.mFindModeListeners) {
                        Logger2.debug("PlayToneStateMachine", "onEarStatusInfoChanged  earStatus = " + earStatus + ", listeners num = " + playToneStateMachine.mFindModeListeners.size());
                        for (EarStatusCallback callback : playToneStateMachine.mFindModeListeners) {
                            if (callback != null) {
                                callback.onEarStatus(earStatus);
                            }
                        }
                    }
                }
                return;
            case 7:
                GuideFragment guideFragment = (GuideFragment) this.target;
                GuidePageSet guidePageSet = (GuidePageSet) obj;
                GuideFragment.PageAdapter pageAdapter = guideFragment.mAdapter;
                pageAdapter.mPageSet = guidePageSet;
                // Swaps in the new page set, refreshes the adapter, then sizes the indicator dots
                // to the new page count.
                pageAdapter.notifyDataSetChanged();
                int itemCount = guideFragment.mAdapter.getItemCount();
                guideFragment.mIndicator.setDotsCount(itemCount);
                int restorePageIndex = guideFragment.mPageIndex;
                // Restores a saved page only when it is in range. For example, with 3 pages and a
                // saved index of 2, the pager jumps to page 2 without animation and the index is
                // reset to -1, so later updates do not jump again. A saved index of 5 is ignored
                // and kept.
                if (restorePageIndex >= 0 && restorePageIndex < itemCount) {
                    Logger2.debug("GuideFragment", "restore pageIndex=" + guideFragment.mPageIndex + " size=" + itemCount);
                    COUIViewPager2 viewPager = guideFragment.mViewPager;
                    int targetIndex = guideFragment.mPageIndex;
                    // Throws rather than move the pager while a fake drag is in progress.
                    if (viewPager.isFakeDragging()) {
                        throw new IllegalStateException("Cannot change current item when ViewPager2 is fake dragging");
                    }
                    viewPager.setCurrentItem(targetIndex, false);
                    guideFragment.mPageIndex = -1;
                }
                return;
            case 8:
                EarScanFragment earScanFragment = (EarScanFragment) this.target;
                EarStatusDTO scanStatus = (EarStatusDTO) obj;
                Logger2.debug("EarScanFragment", "onEarStatusInfoChanged, bothInEar: " + scanStatus.bothInEar() + ", statusInfo: " + scanStatus);
                // 8 is View.GONE and 0 is View.VISIBLE. The tip is hidden and continue is enabled
                // only while both earbuds are in the ear.
                if (scanStatus.bothInEar()) {
                    earScanFragment.earStatusTips.setVisibility(8);
                    earScanFragment.continueButton.setEnabled(true);
                } else {
                    earScanFragment.earStatusTips.setVisibility(0);
                    earScanFragment.continueButton.setEnabled(false);
                }
                return;
            case 9:
                ControlConstants controlConstants = (ControlConstants) this.target;
                StringBuilder sb = new StringBuilder();
                sb.append("onEarStatusInfoChanged, bothInEar: ");
                sb.append(((EarStatusDTO) obj).bothInEar());
                sb.append(", statusInfo: ");
                sb.append((EarStatusDTO) obj);
                Logger2.debug("EarScanFragmentV2", sb.toString());
                // Same rule as case 8, applied to the ControlConstants target's tip and button.
                if (((EarStatusDTO) obj).bothInEar()) {
                    TextView textView = controlConstants.earStatusTips;
                    textView.setVisibility(8);
                    Button button = controlConstants.continueButton;
                    button.setEnabled(true);
                    return;
                }
                TextView textView2 = controlConstants.earStatusTips;
                textView2.setVisibility(0);
                Button button2 = controlConstants.continueButton;
                button2.setEnabled(false);
                return;
            case 10:
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.target;
                int bluetoothState = (Integer) obj;
                Objects.requireNonNull(hearingEnhancementActivity);
                Logger2.debug("HearingEnhancementActivity", "onBluetoothStateChanged, state: " + bluetoothState);
                // Finishes on Bluetooth off or turning off. Unlike case 1, it does not first check
                // whether the activity is already finishing.
                if (bluetoothState == 13 || bluetoothState == 10) {
                    hearingEnhancementActivity.finish();
                }
                return;
            case 11:
                HearingEnhancementDetectingFragment hearingEnhancementDetectingFragment = (HearingEnhancementDetectingFragment) this.target;
                Map map = (Map) obj;
                Objects.requireNonNull(hearingEnhancementDetectingFragment);
                // A null map is logged and ignored.
                if (map != null) {
                    Context context = hearingEnhancementDetectingFragment.activity;
                    // Unwraps the ContextWrapper chain until it reaches an Activity or a context
                    // that is not a wrapper. A ContextThemeWrapper around an Activity resolves in
                    // one step, and a null context ends the loop at once with no activity.
                    while (true) {
                        if (!(context instanceof ContextWrapper)) {
                            activity = null;
                            break;
                        } else if (Activity.class.isInstance(context)) {
                            activity = context instanceof Activity ? (Activity) context : null;
                            break;
                        } else {
                            context = ((ContextWrapper) context).getBaseContext();
                        }
                    }
                    // No update is made while no Activity exists or it is finishing or destroyed.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        z = false;
                    }
                    if (z) {
                        // Looks up this fragment's entry by detectionId. A missing entry, or no
                        // info object to update, logs and returns.
                        BriroMexDataDTO briroMexDataDTO = (BriroMexDataDTO) map.get(hearingEnhancementDetectingFragment.detectionId);
                        if (briroMexDataDTO == null) {
                            Logger2.println(5, "HearingEnhancementDetectingFragment", "onEarScanDataMapChanged dataDTO is null, mDetectionId: " + hearingEnhancementDetectingFragment.detectionId);
                            return;
                        } else if (hearingEnhancementDetectingFragment.briroMexInfo == null) {
                            Logger2.debug("HearingEnhancementDetectingFragment", "onEarScanDataMapChanged mBriroMexInfo is null , mDetectionId: " + hearingEnhancementDetectingFragment.detectionId);
                            return;
                        } else {
                            Logger2.detail("HearingEnhancementDetectingFragment", "onEarScanDataMapChanged , mDetectionInfo addr: " + hearingEnhancementDetectingFragment.briroMexInfo.getAddress() + ", name: " + hearingEnhancementDetectingFragment.briroMexInfo.getName() + ", index: " + hearingEnhancementDetectingFragment.briroMexInfo.getLocalIndex() + ", enhanceDataDTOMap: " + map, null);
                            BriroMexDataDTO data = hearingEnhancementDetectingFragment.briroMexInfo.getData();
                            if (data != null) {
                                // Copies only the ear-scan curves into the existing data. The
                                // sampling frequency is copied only when it is positive, so 0
                                // keeps the old value. Nothing changes when the info has no data
                                // yet.
                                data.setEarScanFrequencyLeftCurveData(briroMexDataDTO.getEarScanFrequencyLeftCurveData());
                                data.setEarScanFrequencyRightCurveData(briroMexDataDTO.getEarScanFrequencyRightCurveData());
                                int samplingFrequency = briroMexDataDTO.getSamplingFrequency();
                                if (samplingFrequency > 0) {
                                    data.setSamplingFrequency(samplingFrequency);
                                }
                                // Attaches the fragment's current result list before the data is
                                // written back to the info.
                                data.setHearingEnhancementList(hearingEnhancementDetectingFragment.resultList);
                                hearingEnhancementDetectingFragment.briroMexInfo.setData(data);
                                Logger2.debug("HearingEnhancementDetectingFragment", "onEarScanDataMapChanged left--->" + briroMexDataDTO.getFrequencyLeftCurveData());
                                Logger2.debug("HearingEnhancementDetectingFragment", "onEarScanDataMapChanged right--->" + briroMexDataDTO.getFrequencyRightCurveData());
                                return;
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    Logger2.debug("HearingEnhancementDetectingFragment", "onEarScanDataMapChanged enhanceDataDTOMap is null");
                    return;
                }
            case 12:
                HearingEnhancementDetectingFragment2 hearingEnhancementDetectingFragment2 = (HearingEnhancementDetectingFragment2) this.target;
                Map map2 = (Map) obj;
                List<Integer> list = HearingEnhancementDetectingFragment2.DETECT_VALUES;
                Objects.requireNonNull(hearingEnhancementDetectingFragment2);
                if (map2 != null) {
                    Context context2 = hearingEnhancementDetectingFragment2.activity;
                    while (true) {
                        if (!(context2 instanceof ContextWrapper)) {
                            activity = null;
                            break;
                        } else if (Activity.class.isInstance(context2)) {
                            activity = context2 instanceof Activity ? (Activity) context2 : null;
                            break;
                        } else {
                            context2 = ((ContextWrapper) context2).getBaseContext();
                        }
                    }
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        z = false;
                    }
                    if (z) {
                        // Uses the same live-activity gate and lookup as case 11. When no info
                        // exists yet, it creates a detection record from the entry's frequency
                        // type, curves and enhance type plus earScanResult, instead of only
                        // returning.
                        BriroMexDataDTO briroMexDataDTO2 = (BriroMexDataDTO) map2.get(hearingEnhancementDetectingFragment2.detectionId);
                        if (briroMexDataDTO2 == null) {
                            Logger2.println(5, "HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged dataDTO is null, mDetectionId: " + hearingEnhancementDetectingFragment2.detectionId);
                            return;
                        } else if (hearingEnhancementDetectingFragment2.briroMexInfo == null) {
                            hearingEnhancementDetectingFragment2.createDetectionRecord(briroMexDataDTO2.getFreqType(), briroMexDataDTO2.getFrequencyLeftCurveData(), briroMexDataDTO2.getFrequencyRightCurveData(), briroMexDataDTO2.getEnhanceType(), hearingEnhancementDetectingFragment2.earScanResult);
                            Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged mBriroMexInfo is null, createDetectionRecord, mDetectionId: " + hearingEnhancementDetectingFragment2.detectionId);
                            return;
                        } else {
                            Logger2.detail("HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged , mBriroMexInfo addr: " + hearingEnhancementDetectingFragment2.briroMexInfo.getAddress() + ", name: " + hearingEnhancementDetectingFragment2.briroMexInfo.getName() + ", index: " + hearingEnhancementDetectingFragment2.briroMexInfo.getLocalIndex() + ", enhanceDataDTOMap: " + map2, null);
                            BriroMexDataDTO data2 = hearingEnhancementDetectingFragment2.briroMexInfo.getData();
                            // With no existing data, the map's entry object itself becomes the
                            // info's data. Otherwise the enhance type, frequency type and curves
                            // are copied, and the sampling frequency only when it is positive.
                            if (data2 == null) {
                                data2 = briroMexDataDTO2;
                            } else {
                                data2.setEnhanceType(briroMexDataDTO2.getEnhanceType());
                                data2.setFreqType(briroMexDataDTO2.getFreqType());
                                data2.setFrequencyLeftCurveData(briroMexDataDTO2.getFrequencyLeftCurveData());
                                data2.setFrequencyRightCurveData(briroMexDataDTO2.getFrequencyRightCurveData());
                                int samplingFrequency2 = briroMexDataDTO2.getSamplingFrequency();
                                if (samplingFrequency2 > 0) {
                                    data2.setSamplingFrequency(samplingFrequency2);
                                }
                            }
                            // Attaches hearingDetectInfoList on both paths before storing the data
                            // back on the info.
                            data2.setHearingEnhancementList(hearingEnhancementDetectingFragment2.hearingDetectInfoList);
                            hearingEnhancementDetectingFragment2.briroMexInfo.setData(data2);
                            // The curve logs run only when Logger2.debugEnabled is set.
                            boolean z2 = Logger2.debugEnabled;
                            if (z2) {
                                Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged left--->" + briroMexDataDTO2.getFrequencyLeftCurveData());
                                Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged right--->" + briroMexDataDTO2.getFrequencyRightCurveData());
                                return;
                            }
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    Logger2.debug("HearingEnhancementDetectingFragmentV2", "onEnhanceDataMapChanged enhanceDataDTOMap is null");
                    return;
                }
            default:
                // A null list marks the feature unsupported. Otherwise support means the list
                // contains the Integer 61186, matched by equals after autoboxing.
                MultipleConnectionFragment multipleConnectionFragment = (MultipleConnectionFragment) this.target;
                List capabilities = (List) obj;
                Objects.requireNonNull(multipleConnectionFragment);
                if (capabilities == null) {
                    multipleConnectionFragment.obveToSupported = false;
                } else {
                    Logger2.info("MultipleConnection", "onCapabilityChanged: " + capabilities.contains(61186));
                    multipleConnectionFragment.obveToSupported = capabilities.contains(61186);
                }
                return;
        }
    }
}
