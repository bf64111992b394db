/*
 * Stateless BiConsumer updaters that copy one piece of device state into an EarphoneStatus. accept
 * takes the source first and the status to change second, and kind picks which field is written.
 * Fourteen shared instances cover kinds 0 to 13, one per kind. Most read a DeviceInfo, kinds 0 and
 * 6 take an Integer connection state, and kind 13 reads an EarphoneDevice. Nothing is returned, so
 * the change lives only in the status object passed in.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.protocol.commands.IntelligentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.NoiseReductionInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import ble.rssi.EarphoneDevice;
import util.Logger2;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

public final class EarphoneStateConsumer implements BiConsumer {
    public static final EarphoneStateConsumer bindAccountUpdater;
    public static final EarphoneStateConsumer codecTypeUpdater;
    public static final EarphoneStateConsumer connectionStateUpdater;
    public static final EarphoneStateConsumer customEqUpdater;
    public static final EarphoneStateConsumer eqTypeUpdater;
    public static final EarphoneStateConsumer gameModeUpdater;
    public static final EarphoneStateConsumer gattConnectionUpdater;
    public static final EarphoneStateConsumer hfpOrA2dpUpdater;
    public static final EarphoneStateConsumer initCmdUpdater;
    public static final EarphoneStateConsumer renmeZoUpdater;
    /**
     * Fixed at construction, and the only state an instance holds.
     */
    public final int kind;
    /**
     * These are initialized in declaration order before the static block below; both groups are
     * ready once the class is loaded.
     */
    public static final EarphoneStateConsumer noiseModeIndexUpdater = new EarphoneStateConsumer(5);
    public static final EarphoneStateConsumer noiseReductionUpdater = new EarphoneStateConsumer(8);
    public static final EarphoneStateConsumer pairingStateUpdater = new EarphoneStateConsumer(13);
    public static final EarphoneStateConsumer versionListUpdater = new EarphoneStateConsumer(11);

    static {
        connectionStateUpdater = new EarphoneStateConsumer(0);
        initCmdUpdater = new EarphoneStateConsumer(1);
        gameModeUpdater = new EarphoneStateConsumer(2);
        bindAccountUpdater = new EarphoneStateConsumer(3);
        customEqUpdater = new EarphoneStateConsumer(4);
        gattConnectionUpdater = new EarphoneStateConsumer(6);
        eqTypeUpdater = new EarphoneStateConsumer(7);
        renmeZoUpdater = new EarphoneStateConsumer(9);
        codecTypeUpdater = new EarphoneStateConsumer(10);
        hfpOrA2dpUpdater = new EarphoneStateConsumer(12);
    }

    public EarphoneStateConsumer(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // Only used by kind 9, to record whether any entry of the connection-state map equals 2.
        boolean renmeZoConnected = false;
        switch (this.kind) {
            case 0:
                ((EarphoneStatus) obj2).setHeadsetConnectionState((Integer) obj);
                return;
            case 1:
                ((EarphoneStatus) obj2).setInitCmdCompleted(((DeviceInfo) obj).isInitCmdCompleted());
                return;
            case 2:
                int gameMode = ((DeviceInfo) obj).getGameMode();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("onEarphoneGameModeChange gameMode = ");
                sb2.append(gameMode);
                Logger2.debug("EarphoneRepository", sb2.toString());
                ((EarphoneStatus) obj2).setGameModeStatus(gameMode);
                return;
            case 3:
                // Kinds 2 to 4 log the new value before writing it.
                boolean isSupportBindAccount = ((DeviceInfo) obj).isSupportBindAccount();
                Logger2.debug("EarphoneRepository", "onEarphoneSupportBindAccountChange isSupportBindAccount = " + isSupportBindAccount);
                ((EarphoneStatus) obj2).setSupportBindAccount(isSupportBindAccount);
                return;
            case 4:
                boolean supportCustomEq = ((DeviceInfo) obj).getSupportCustomEq();
                Logger2.debug("EarphoneRepository", "onEarphoneSupportCustomEqChange isSupportCustomEq = " + supportCustomEq);
                ((EarphoneStatus) obj2).setSupportCustomEq(supportCustomEq);
                return;
            case 5:
                IntelligentNoiseModeInfo intelligentNoiseModeInfo = ((DeviceInfo) obj).getIntelligentNoiseModeInfo();
                ((EarphoneStatus) obj2).setIntelligentNoiseReductionModeIndex(intelligentNoiseModeInfo != null ? intelligentNoiseModeInfo.getCurrentNoiseReductionModeIndex() : -1);
                return;
            case 6:
                ((EarphoneStatus) obj2).setSppOverGattConnectionState((Integer) obj);
                return;
            case 7:
                ((EarphoneStatus) obj2).setEqType(((DeviceInfo) obj).getEqualizerModeInfo().getEqualizerModeType());
                return;
            case 8:
                NoiseReductionInfo noiseReductionInfo = ((DeviceInfo) obj).getNoiseReductionInfo();
                // Without noise-reduction info, the stored DTO is left unchanged. Otherwise a
                // fresh DTO copies the action, type, level and supported modes.
                if (noiseReductionInfo != null) {
                    NoiseReductionInfoDTO noiseReductionInfoDTO = new NoiseReductionInfoDTO();
                    noiseReductionInfoDTO.setAction(noiseReductionInfo.getAction());
                    noiseReductionInfoDTO.setType(noiseReductionInfo.getType());
                    noiseReductionInfoDTO.setLevel(noiseReductionInfo.getLevel());
                    noiseReductionInfoDTO.setSupportNoiseReductionMode(noiseReductionInfo.getSupportNoiseReductionMode());
                    ((EarphoneStatus) obj2).setSupportNoiseReductionInfo(noiseReductionInfoDTO);
                    return;
                }
                return;
            case 9:
                ((EarphoneStatus) obj2).setRenmeZoConnectStateMap(((DeviceInfo) obj).getDeviceRenmeZoConnectStateMap());
                ((EarphoneStatus) obj2).setRenmeZoConnectionTimeMap(((DeviceInfo) obj).getRenmeZoConnectionTimeMap());
                ((EarphoneStatus) obj2).setInitCmdCompleted(((DeviceInfo) obj).isInitCmdCompleted());
                // Stops at the first connected entry. An empty map leaves renmeZoConnected false,
                // so the ACL state is always taken over.
                if (!((DeviceInfo) obj).getDeviceRenmeZoConnectStateMap().isEmpty()) {
                    Iterator<Integer> it = ((DeviceInfo) obj).getDeviceRenmeZoConnectStateMap().values().iterator();
                    while (true) {
                        if (it.hasNext()) {
                            // 2 is the value this code treats as connected, here as in the ACL
                            // check and in kind 12.
                            if (it.next().intValue() == 2) {
                                renmeZoConnected = true;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // An ACL state other than connected is only taken over while no LE Audio link is connected
                if (((DeviceInfo) obj).getDeviceAclConnectState() == 2 || !renmeZoConnected) {
                    ((EarphoneStatus) obj2).setAclConnectionState(((DeviceInfo) obj).getDeviceAclConnectState());
                    return;
                }
                return;
            case 10:
                ((EarphoneStatus) obj2).setCodecType(((DeviceInfo) obj).getCodecType());
                return;
            case 11:
                // The converted list is set as both the headset and the device version list, as
                // the same instance. The received flag is raised even when the list is empty.
                List list = EarCapabilityUtils.convertVersionList(((DeviceInfo) obj).getVersionInfo());
                if (Logger2.DEBUG) {
                    Logger2.debug("EarphoneRepository", "refreshHeadsetVersions: after convert refreshVersion size:" + list.size() + ", " + list);
                }
                ((EarphoneStatus) obj2).setHeadsetVersionList(list);
                ((EarphoneStatus) obj2).setDeviceVersionList(list);
                ((EarphoneStatus) obj2).setVersionListReceived(true);
                return;
            case 12:
                ((EarphoneStatus) obj2).setHfpOrA2dpConnected(((DeviceInfo) obj).getDeviceA2dpConnectState() == 2 || ((DeviceInfo) obj).getDeviceHeadsetConnectState() == 2);
                return;
            default:
                ((EarphoneStatus) obj2).setPairingState(((EarphoneDevice) obj).getPairingState());
                return;
        }
    }
}
