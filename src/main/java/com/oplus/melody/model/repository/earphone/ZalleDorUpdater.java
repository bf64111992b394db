/*
 * Provides shared BiConsumer instances, one per kind. Each takes a change value and an
 * EarphoneStatus target, and copies one piece of device state into the status. Depending on the
 * kind, the value is an Integer, a Boolean or a DeviceInfo, and accept casts it accordingly.
 * Passing the wrong value type to a kind fails with a ClassCastException.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import diagnosis.BeanCopier;
import util.Logger2;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public final class ZalleDorUpdater implements BiConsumer {
    /**
     * Each constant's number picks its case in accept. The instances hold only that number, so
     * they can be shared freely.
     */
    public static final ZalleDorUpdater connectionStateUpdater = new ZalleDorUpdater(0);
    public static final ZalleDorUpdater headsetConnectionStateUpdater = new ZalleDorUpdater(1);
    public static final ZalleDorUpdater earToneUpdater = new ZalleDorUpdater(2);
    public static final ZalleDorUpdater codecListUpdater = new ZalleDorUpdater(3);
    public static final ZalleDorUpdater versionListUpdater = new ZalleDorUpdater(4);
    public static final ZalleDorUpdater boxStatusUpdater = new ZalleDorUpdater(5);
    public static final ZalleDorUpdater accountKeyUpdater = new ZalleDorUpdater(6);
    public static final ZalleDorUpdater spineCalibrateStateUpdater = new ZalleDorUpdater(7);
    public static final ZalleDorUpdater zenModeStatusUpdater = new ZalleDorUpdater(8);
    public static final ZalleDorUpdater fullDialogRecoveryTimeUpdater = new ZalleDorUpdater(9);
    public static final ZalleDorUpdater deviceBondedUpdater = new ZalleDorUpdater(10);
    public static final ZalleDorUpdater keyFunctionUpdater = new ZalleDorUpdater(11);
    public static final ZalleDorUpdater ignoreResult = new ZalleDorUpdater(12);
    /**
     * Selects the switch branch; any value without its own case falls to default.
     */
    public final int kind;

    public ZalleDorUpdater(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value, Object target) {
        switch (this.kind) {
            case 0: {
                Integer connectionState = (Integer) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setConnectionState(connectionState);
                // Only state 2 keeps the capability flag, and it is never set to true here. For
                // example, 0 clears capabilityReady, while 2 leaves it as it was.
                if (connectionState.intValue() != 2) {
                    earphoneStatus.setCapabilityReady(false);
                }
                return;
            }
            case 1: {
                Integer connectionState = (Integer) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setHeadsetConnectionState(EarCapabilityUtils.toHeadsetConnectionState(connectionState));
                return;
            }
            case 2: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                List earTone = deviceInfo.getEarTone();
                // Guarded so that the log string is built only when debug logging is on.
                if (Logger2.debug) {
                    Logger2.d("EarphoneRepository", "onEarphoneEarToneChange earTone = " + earTone);
                }
                // The list is stored as received, including empty; null stays null.
                earphoneStatus.setEarTone(earTone == null ? null : (List<EarToneDTO>) earTone.stream().map(EarphoneValueMapper.earToneMapper).collect(Collectors.toList()));
                return;
            }
            case 3: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setCodecList(deviceInfo.getCodecList());
                return;
            }
            case 4: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                // The DeviceInfo version data is converted before storing. The log call below
                // reads the result's size, so it runs only in debug.
                List versionList = EarCapabilityUtils.convertVersionList(deviceInfo.getVersionInfo());
                if (Logger2.debug) {
                    Logger2.d("EarphoneRepository", "refreshVersion:after convert refreshVersion size:" + versionList.size() + ", " + versionList);
                }
                // Marked as received before the list is set, and this happens even when the
                // converted list is empty.
                earphoneStatus.setVersionListReceived(true);
                earphoneStatus.setDeviceVersionList(versionList);
                return;
            }
            case 5: {
                Integer boxStatus = (Integer) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                // The copy is attached to the status first and then given the box status; both
                // steps act on the same reference, so the order does not lose the value.
                EarStatusDTO earStatusDTO = BeanCopier.copyOf(earphoneStatus.getEarStatus(), EarStatusDTO.class);
                earphoneStatus.setEarStatus(earStatusDTO);
                earStatusDTO.setBoxStatus(boxStatus);
                return;
            }
            case 6: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                String accountKey = deviceInfo.getAccountKey();
                // The key goes to the log only in masked form.
                Logger2.d("EarphoneRepository", "onAccountKeyChanged accountKey = " + Logger2.mask(accountKey));
                earphoneStatus.setAccountKey(accountKey);
                return;
            }
            case 7: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setSpineCalibrateState(deviceInfo.getSpineCalibrationState());
                return;
            }
            case 8: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setZenModeSwitchStatus(deviceInfo.getZenModeSwitchStatus());
                return;
            }
            case 9: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setBrivoLioRecoveryTime(deviceInfo.getFullDialogRecoveryTime());
                return;
            }
            case 10: {
                Boolean bonded = (Boolean) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                earphoneStatus.setDeviceBonded(bonded);
                return;
            }
            case 11: {
                DeviceInfo deviceInfo = (DeviceInfo) value;
                EarphoneStatus earphoneStatus = (EarphoneStatus) target;
                List<KeyFunctionInfo> keyFunctionInfo = deviceInfo.getKeyFunctionInfo();
                // A null or empty list keeps the previously stored key functions. Null entries are
                // dropped before mapping, so [a, null, b] yields two DTOs.
                if (keyFunctionInfo != null && !keyFunctionInfo.isEmpty()) {
                    Logger2.d("EarphoneRepository", "refreshKeyFunction: start convert keyFunction");
                    List list = (List) keyFunctionInfo.stream().filter(java.util.Objects::nonNull).map(ConversionFunction.keyFunctionToDto).collect(Collectors.toList());
                    if (Logger2.debug) {
                        Logger2.d("EarphoneRepository", "refreshKeyFunction:after convert infoList size:" + list.size() + " " + list);
                    }
                    earphoneStatus.setKeyFunctionInfoList(list);
                }
                return;
            }
            default: {
                List list = (List) value;
                Throwable error = (Throwable) target;
                return;
            }
        }
    }
}
