/*
 * Keeps the full per-earphone record on the repository side and turns it into the published
 * EarphoneDTO on request. Most setters only store a value. Two members also derive published data:
 * the battery-status setter writes the published headset level, and toEarphoneDTO computes the
 * active flag from the two activity order numbers. The maps, bond and pairing values are carried
 * for the repository and never enter the published copy, because that copy is a plain EarphoneDTO.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

import java.util.Map;

/**
 * The main process's working record of one earphone. It holds everything EarphoneDTO publishes
 * plus the link details the repository needs to derive it (bond state, profile activity order,
 * SPP-over-GATT link, LE audio link maps, the HFP battery report). Updaters work on a copy
 * (BeanCopier.copyOf) and the repository swaps the copy in, so a published record never changes.
 */
public class EarphoneStatus extends EarphoneDTO {
    private boolean mDeviceBonded;
    private boolean mHfpOrA2dpConnected;
    private int mPairingState;
    /**
     * Activity order numbers: the value of the repository's active sequence when the headset (HFP)
     * or A2DP profile of this earphone last became active; 0 while it is not active.
     */
    private int mHeadsetActive;
    private int mA2dpActive;
    private HeadsetBatteryStatus mHeadsetLeftBatteryStatus;
    private Map<String, Integer> mRenmeZoConnectStateMap;
    private Map<String, Long> mRenmeZoConnectionTimeMap;

    /**
     * Battery level the headset (HFP) profile reported, kept apart from the SPP levels.
     */
    public static class HeadsetBatteryStatus extends BeanCopier {
        /**
         * -1 until a level is set, the same value published when the status is absent.
         */
        private int mBattery = -1;

        public int getBattery() {
            return this.mBattery;
        }

        public void setBattery(int battery) {
            this.mBattery = battery;
        }
    }

    public EarphoneStatus() {
    }

    /**
     * Only the address is set; every other field keeps its default (false, 0 or null) until an
     * updater fills it.
     */
    public EarphoneStatus(String address) {
        setMacAddress(address);
    }

    /**
     * The published view of this record: a fresh EarphoneDTO with the same values, active when
     * either audio profile of the earphone is active.
     */
    public EarphoneDTO toEarphoneDTO() {
        // The copy's type is EarphoneDTO, so the subclass-only fields here (bond, pairing,
        // activity numbers, maps, battery status object) cannot be carried into it.
        EarphoneDTO dto = BeanCopier.copyOf(this, EarphoneDTO.class);
        // Recomputed on every call rather than stored, so it follows the activity numbers: headset
        // 0 and A2DP 5 gives true, both 0 gives false.
        dto.setIsActive(this.mHeadsetActive > 0 || this.mA2dpActive > 0);
        return dto;
    }

    public boolean isDeviceBonded() {
        return this.mDeviceBonded;
    }

    public void setDeviceBonded(boolean deviceBonded) {
        this.mDeviceBonded = deviceBonded;
    }

    public boolean getHfpOrA2dpConnected() {
        return this.mHfpOrA2dpConnected;
    }

    public void setHfpOrA2dpConnected(boolean hfpOrA2dpConnected) {
        this.mHfpOrA2dpConnected = hfpOrA2dpConnected;
    }

    public int getPairingState() {
        return this.mPairingState;
    }

    public void setPairingState(int pairingState) {
        this.mPairingState = pairingState;
    }

    public int getHeadsetActive() {
        return this.mHeadsetActive;
    }

    public void setHeadsetActive(int headsetActive) {
        this.mHeadsetActive = headsetActive;
    }

    public int getA2dpActive() {
        return this.mA2dpActive;
    }

    public void setA2dpActive(int a2dpActive) {
        this.mA2dpActive = a2dpActive;
    }

    /**
     * The returned object is the one held here, and calling setBattery on it alone leaves the
     * published headset level unchanged; pass it back through the setter so the level is
     * published.
     */
    public HeadsetBatteryStatus getHeadsetLeftBatteryStatus() {
        return this.mHeadsetLeftBatteryStatus;
    }

    /**
     * Also sets the published headset battery level; a missing status publishes -1.
     */
    public void setHeadsetLeftBatteryStatus(HeadsetBatteryStatus headsetLeftBatteryStatus) {
        this.mHeadsetLeftBatteryStatus = headsetLeftBatteryStatus;
        // Store first, then publish: a status reporting 40 publishes 40, and null clears the
        // published level to -1 rather than keeping the old one.
        setHeadsetLeftBattery(headsetLeftBatteryStatus != null ? headsetLeftBatteryStatus.getBattery() : -1);
    }

    public Map<String, Integer> getRenmeZoConnectStateMap() {
        return this.mRenmeZoConnectStateMap;
    }

    public void setRenmeZoConnectStateMap(Map<String, Integer> renmeZoConnectStateMap) {
        this.mRenmeZoConnectStateMap = renmeZoConnectStateMap;
    }

    public Map<String, Long> getRenmeZoConnectionTimeMap() {
        return this.mRenmeZoConnectionTimeMap;
    }

    public void setRenmeZoConnectionTimeMap(Map<String, Long> renmeZoConnectionTimeMap) {
        this.mRenmeZoConnectionTimeMap = renmeZoConnectionTimeMap;
    }
}
