/*
 * Consumer that bundles several separate callbacks, chosen by kind, each reading its own owner and
 * payload captured at construction. Kinds 0 to 2 work on the earphone repository: marking bonded
 * devices, feeding ear status into the box-status map, and copying a feature switch into an
 * EarphoneStatus. Kind 3 applies a theme for the ObtaTix view model, and any other kind sets up
 * the hearing enhancement screen from a loaded data list. The accepted value's type depends on
 * kind, and the casts throw ClassCastException if a caller mixes them up.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import bluetooth.util.BluetoothUtil;
import app.briromex.HearingEnhancementDetectingFragment;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoSppConnector;
import obtatix.ui.ObtaTixViewModel;
import util.Logger2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public final class EarphoneCallback implements Consumer {
    /**
     * Selects the branch in accept; owner and payload must match the types that branch casts them
     * to.
     */
    public final int kind;
    /**
     * Receiver of the branch: the repository for kinds 0 to 2, the view model for kind 3, and the
     * activity otherwise.
     */
    public final Object owner;
    /**
     * Per-branch argument: a source label, a DeviceInfo, an EarphoneStatus, theme data, or a
     * saved-state Bundle, for kinds 0 to 3 and the default in that order.
     */
    public final Object payload;

    public EarphoneCallback(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void accept(Object value) {
        // Only consulted in the restored-fragment path of the default branch. It starts true so
        // that a null or empty list is recorded as empty.
        boolean listEmpty = true;
        switch (this.kind) {
            case 0:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.owner;
                // The payload names the source and appears only in the debug log.
                String str = (String) this.payload;
                Set<String> set = (Set) value;
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                // The full set is logged only when Logger2.DEBUG is set.
                if (Logger2.DEBUG) {
                    Logger2.info("EarphoneRepository", "refreshBondDevices " + set + " from " + str, null);
                }
                // Each address in the set is handled on its own; an empty set does nothing.
                for (String str2 : set) {
                    // LE-only addresses are logged and skipped, so they never get the bonded
                    // update through updateEarphone.
                    if (BluetoothUtil.isLeOnlyDevice(str2)) {
                        Logger2.info("EarphoneRepository", "refreshBondDevices isLeOnlyDevice = true, macAddress: " + str2, null);
                    } else {
                        earphoneRepositoryServerImpl.updateEarphone(true, str2, Boolean.TRUE, ZalleDorUpdater.deviceBondedUpdater);
                    }
                }
                return;
            case 1:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl2 = (EarphoneRepositoryServerImpl) this.owner;
                DeviceInfo deviceInfo = (DeviceInfo) this.payload;
                Objects.requireNonNull(earphoneRepositoryServerImpl2);
                // Here the value is the updated EarphoneStatus, and the payload DeviceInfo
                // supplies both the map key and the fields of any cover action.
                EarStatusDTO earStatus = ((EarphoneStatus) value).getEarStatus();
                // An EarphoneStatus without ear status leaves the box-status map untouched.
                // Otherwise compute runs BoxCoverStatusRefresher keyed by the device address,
                // which stores the new box status and may raise a cover action.
                if (earStatus != null) {
                    earphoneRepositoryServerImpl2.boxStatusMap.compute(deviceInfo.getDeviceAddress(), new BoxCoverStatusRefresher(earphoneRepositoryServerImpl2, earStatus, deviceInfo));
                    return;
                }
                return;
            case 2:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl3 = (EarphoneRepositoryServerImpl) this.owner;
                // The target status is the captured payload. The accepted value only supplies the
                // feature type and its status, and nothing is returned.
                EarphoneStatus earphoneStatus = (EarphoneStatus) this.payload;
                FeatureSwitchInfo featureSwitchInfo = (FeatureSwitchInfo) value;
                Objects.requireNonNull(earphoneRepositoryServerImpl3);
                if (Logger2.DEBUG) {
                    Logger2.debug("EarphoneRepository", "refreshSwitch, featureSwitchInfo=" + featureSwitchInfo);
                }
                // The nested checks act as one lookup from feature type to setter: 15, 17, 19, 20,
                // 22 and 33 are tested first, then 4, 6, 9, 11, 12 and 13, then 21 and 23 to 25,
                // then 34 to 36, 39 and 40, then 27 to 30. For example, type 33 sets the game
                // equalizer status, while type 26 or 31 matches none and is only logged.
                int featureType = featureSwitchInfo.getFeatureType();
                if (featureType != 15) {
                    if (featureType != 17) {
                        if (featureType != 19) {
                            if (featureType != 20) {
                                if (featureType != 22) {
                                    if (featureType != 33) {
                                        switch (featureType) {
                                            case 4:
                                                // Every matched branch copies getStatus() unchanged
                                                // into one field and returns at once, so one call
                                                // changes at most one field.
                                                earphoneStatus.setSolvoRiaStatus(featureSwitchInfo.getStatus());
                                                return;
                                            case 6:
                                                earphoneStatus.setGameModeStatus(featureSwitchInfo.getStatus());
                                                return;
                                            case 9:
                                                earphoneStatus.setVocalEnhanceStatus(featureSwitchInfo.getStatus());
                                                return;
                                            case 11:
                                                earphoneStatus.setBriroMexUsageStatus(featureSwitchInfo.getStatus());
                                                return;
                                            case 12:
                                                earphoneStatus.setPersonalNoiseStatus(featureSwitchInfo.getStatus());
                                                return;
                                            case 13:
                                                earphoneStatus.setClickToTakePicStatus(featureSwitchInfo.getStatus());
                                                return;
                                            default:
                                                switch (featureType) {
                                                    case 21:
                                                        earphoneStatus.setBrivoLioStatus(featureSwitchInfo.getStatus());
                                                        return;
                                                    case 23:
                                                        earphoneStatus.setLongPowerModeStatus(featureSwitchInfo.getStatus());
                                                        return;
                                                    case 24:
                                                        earphoneStatus.setHighToneQualityStatus(featureSwitchInfo.getStatus());
                                                        return;
                                                    case 25:
                                                        earphoneStatus.setVoiceCommandStatus(featureSwitchInfo.getStatus());
                                                        return;
                                                    default:
                                                        switch (featureType) {
                                                            case 34:
                                                                earphoneStatus.setSpineLiveMonitorStatus(featureSwitchInfo.getStatus());
                                                                return;
                                                            case 35:
                                                                earphoneStatus.setSpineCervicalStatus(featureSwitchInfo.getStatus());
                                                                return;
                                                            case 36:
                                                                earphoneStatus.setSpineExerciseRemindStatus(featureSwitchInfo.getStatus());
                                                                return;
                                                            case 39:
                                                                earphoneStatus.setGameSoundStatus(featureSwitchInfo.getStatus());
                                                                return;
                                                            case 40:
                                                                earphoneStatus.setGameModeMainStatus(featureSwitchInfo.getStatus());
                                                                return;
                                                            default:
                                                                switch (featureType) {
                                                                    case 27:
                                                                        earphoneStatus.setSpatialSoundStatus(featureSwitchInfo.getStatus());
                                                                        return;
                                                                    case 28:
                                                                        earphoneStatus.setAutoVolumeStatus(featureSwitchInfo.getStatus());
                                                                        return;
                                                                    case 29:
                                                                        earphoneStatus.setBassEngineStatus(featureSwitchInfo.getStatus());
                                                                        return;
                                                                    case 30:
                                                                        earphoneStatus.setSaveLogStatus(featureSwitchInfo.getStatus());
                                                                        return;
                                                                    default:
                                                                        // Unknown feature types leave the status as it was
                                                                        // and are logged at level 5.
                                                                        StringBuilder sb2 = new StringBuilder();
                                                                        sb2.append("updateFeatureSwitchToStatus IGNORE ");
                                                                        sb2.append(featureSwitchInfo.getFeatureType());
                                                                        Logger2.log(5, "EarphoneRepository", sb2.toString());
                                                                        return;
                                                                }
                                                        }
                                                }
                                        }
                                    } else {
                                        earphoneStatus.setGameEqualizerStatus(featureSwitchInfo.getStatus());
                                        return;
                                    }
                                } else {
                                    earphoneStatus.setSafeRemindStatus(featureSwitchInfo.getStatus());
                                    return;
                                }
                            } else {
                                earphoneStatus.setVoiceAssistStatus(featureSwitchInfo.getStatus());
                                return;
                            }
                        } else {
                            earphoneStatus.setHeadsetSoundRecordStatus(featureSwitchInfo.getStatus());
                            return;
                        }
                    } else {
                        earphoneStatus.setObveToSwitchStatus(featureSwitchInfo.getStatus());
                        return;
                    }
                } else {
                    earphoneStatus.setZenModeSwitchStatus(featureSwitchInfo.getStatus());
                    return;
                }
            case 3:
                ObtaTixViewModel obtaTixViewModel2 = (ObtaTixViewModel) this.owner;
                ObtaTixDTO.ObtaTixData obtaTixData = (ObtaTixDTO.ObtaTixData) this.payload;
                // Applies the item's theme to the view model's address. requireNonNull makes a
                // missing theme id throw before applyDress is called.
                ObtaTixRepository companion = ObtaTixRepository.getInstance();
                String str2 = obtaTixViewModel2.address;
                String themeId = obtaTixData.getThemeId();
                Objects.requireNonNull(themeId);
                companion.applyDress(str2, themeId, true, false);
                return;
            default:
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.owner;
                // The Bundle is the saved instance state and may be null on a first launch.
                Bundle bundle = (Bundle) this.payload;
                List list = (List) value;
                Objects.requireNonNull(hearingEnhancementActivity);
                StringBuilder sb3 = new StringBuilder();
                sb3.append("getHearingEnhancementDataList, dataList.size: ");
                // The size is logged as null rather than 0 when no list arrived.
                sb3.append(list != null ? Integer.valueOf(list.size()) : null);
                Logger2.debug("HearingEnhancementActivity", sb3.toString());
                // With saved state, the fragment stored under current_fragment is restored first.
                if (bundle != null) {
                    hearingEnhancementActivity.mCurrentFragment = hearingEnhancementActivity.getSupportFragmentManager().getFragment(bundle, "current_fragment");
                    Logger2.print("HearingEnhancementActivity", "onCreate mCurrentFragment: " + hearingEnhancementActivity.mCurrentFragment);
                    // A null restored fragment falls through to the fresh-start path below.
                    Fragment fragment = hearingEnhancementActivity.mCurrentFragment;
                    // A restored fragment other than the detecting one is kept as it is. Only the
                    // emptiness flag is recorded, and neither the SPP connection nor a new
                    // fragment is opened.
                    if (fragment != null && !(fragment instanceof HearingEnhancementDetectingFragment)) {
                        Logger2.log(5, "HearingEnhancementActivity", "openFragment, savedInstanceState mCurrentFragment: " + hearingEnhancementActivity.mCurrentFragment);
                        if (list != null && !list.isEmpty()) {
                            listEmpty = false;
                        }
                        // Unlike the fresh path, this branch also writes false when the list has
                        // items.
                        hearingEnhancementActivity.mDataListEmpty = listEmpty;
                        return;
                    }
                }
                // Reached on a fresh start, when nothing was restored, or when the restored
                // fragment is the detecting one. It connects SPP to the view model's address for
                // GOLD_HEARING before choosing a fragment.
                RenmeZoSppConnector.INSTANCE.connectSpp(hearingEnhancementActivity.viewModel.address, FilterFunctionParser.GameModeType.GOLD_HEARING, true, false, null);
                // A null or empty list opens the empty fragment and marks the list empty.
                // Otherwise the list fragment opens with the data, and mDataListEmpty is left
                // unchanged.
                if (list == null || list.isEmpty()) {
                    hearingEnhancementActivity.openEmptyFragment(true);
                    hearingEnhancementActivity.mDataListEmpty = true;
                    return;
                }
                hearingEnhancementActivity.openListFragment(true, list);
                return;
        }
    }
}
