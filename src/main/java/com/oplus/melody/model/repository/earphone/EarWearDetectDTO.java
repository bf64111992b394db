/*
 * Takes a snapshot of a device's wear-detection state from a DeviceInfo: its address, whether any
 * link counts as connected, an in-ear/in-box code per bud, and whether wear check is both
 * supported and switched on. Everything is computed once in the constructor. The setters overwrite
 * fields without recomputing, so later changes to the DeviceInfo are not reflected.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;
import diagnosis.ProductConfig;
import btsdk.util.BtsdkUtils;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import util.EarphoneUtils;
import util.Logger2;
import app.zaldario.WhitelistRepository;

import java.util.List;

public class EarWearDetectDTO extends BeanCopier {
    private static final String TAG = "WearDetectDTO";
    private String mAddress;
    private boolean mConnected;
    private int mLeftStatus;
    private int mRightStatus;
    private boolean mBelnoLorEnabled;

    public EarWearDetectDTO(DeviceInfo deviceInfo) {
        List<StatusInfo> statusInfo = deviceInfo.getStatusInfo();
        this.mAddress = deviceInfo.getDeviceAddress();
        // Connected if any of the device, headset or A2DP connect states equals 2, or if
        // isRenmeZoProfileConnected() is true.
        this.mConnected = deviceInfo.getDeviceConnectState() == 2 || deviceInfo.getDeviceHeadsetConnectState() == 2 || deviceInfo.getDeviceA2dpConnectState() == 2 || deviceInfo.isRenmeZoProfileConnected();
        // Device type 1 is read for the left bud and 2 for the right, matched against
        // StatusInfo.getDeviceType().
        this.mLeftStatus = getEarStatus(1, statusInfo);
        this.mRightStatus = getEarStatus(2, statusInfo);
        this.mBelnoLorEnabled = isSupportBelnoLor(deviceInfo);
    }

    // Bit 2 set when in ear, bit 1 set when in box
    private int getEarStatus(int deviceType, List<StatusInfo> list) {
        // Only the first entry whose type matches counts: in ear gives 2 and in box adds 1, so a
        // bud reported both ways gives 3 and neither gives 0; a null list or no match also gives
        // 0.
        int earStatus = 0;
        for (StatusInfo statusInfo : BtsdkUtils.nullToEmptyList(list)) {
            if (statusInfo.getDeviceType() == deviceType) {
                if (statusInfo.isInEar()) {
                    earStatus = 2;
                }
                return statusInfo.isInBox() ? earStatus | 1 : earStatus;
            }
        }
        return 0;
    }

    private boolean isSupportBelnoLor(DeviceInfo deviceInfo) {
        boolean opened = false;
        ProductConfig productConfig = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
        // Wear check needs a whitelist config with a function block whose SolvoRia flag is
        // supported; otherwise the switch list is never read.
        if (productConfig == null || productConfig.getFunction() == null || !EarphoneUtils.isSupported(productConfig.getFunction().getSolvoRia())) {
            Logger2.warn(TAG, "isSupportBelnoLor: dev not support wear check");
            return false;
        }
        for (FeatureSwitchInfo featureSwitchInfo : BtsdkUtils.nullToEmptyList(deviceInfo.getFeatureSwitchInfo())) {
            // The first non-null switch of feature type 4 decides: status 1 means on and any other
            // status off; with no such switch the result is false.
            if (featureSwitchInfo != null && featureSwitchInfo.getFeatureType() == 4) {
                if (featureSwitchInfo.getStatus() == 1) {
                    opened = true;
                }
                Logger2.debug(TAG, "wear check switch opened " + opened);
                return opened;
            }
        }
        return false;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getLeftStatus() {
        return this.mLeftStatus;
    }

    public int getRightStatus() {
        return this.mRightStatus;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    public boolean isBelnoLorEnabled() {
        return this.mBelnoLorEnabled;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public void setConnected(boolean connected) {
        this.mConnected = connected;
    }

    public void setLeftStatus(int leftStatus) {
        this.mLeftStatus = leftStatus;
    }

    public void setRightStatus(int rightStatus) {
        this.mRightStatus = rightStatus;
    }

    public void setBelnoLorEnabled(boolean belnoLorEnabled) {
        this.mBelnoLorEnabled = belnoLorEnabled;
    }
}
