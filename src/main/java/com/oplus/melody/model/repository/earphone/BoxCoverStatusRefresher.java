/*
 * Remapping function for a per-device map of the last seen box status. It compares the previously
 * stored status with the one in the captured ear status and returns the new one, so the map always
 * ends up holding the latest value. When the value changed, the open/closed reading flipped and an
 * earbud status has bit 0 set, it builds a box-cover action from the captured device info and
 * pushes it to the repository.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.util.ByteArrays;
import util.Logger2;

import java.util.Objects;
import java.util.function.BiFunction;

public final class BoxCoverStatusRefresher implements BiFunction {
    public final DeviceInfo deviceInfo;
    public final EarStatusDTO earStatus;
    public final EarphoneRepositoryServerImpl repository;

    public BoxCoverStatusRefresher(EarphoneRepositoryServerImpl earphoneRepositoryServerImpl, EarStatusDTO earStatusDTO, DeviceInfo deviceInfo) {
        this.repository = earphoneRepositoryServerImpl;
        this.earStatus = earStatusDTO;
        this.deviceInfo = deviceInfo;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = this.repository;
        EarStatusDTO earStatusDTO = this.earStatus;
        DeviceInfo deviceInfo = this.deviceInfo;
        String str = (String) obj;
        Integer num = (Integer) obj2;
        Objects.requireNonNull(earphoneRepositoryServerImpl);
        int boxStatus = earStatusDTO.getBoxStatus();
        // A null old value means no status is stored yet for this key, so the first report only
        // logs and never raises an action.
        if (num == null || num.equals(Integer.valueOf(boxStatus))) {
            if (Logger2.DEBUG) {
                Logger2.debug("EarphoneRepository", "refreshBoxCoverStatus same or null, oldValue=" + num + ", newValue=" + boxStatus + ", earStatus=" + earStatusDTO);
            }
        } else {
            Logger2.log(5, "EarphoneRepository", "boxStatusChanged oldValue=" + num + ", newValue=" + boxStatus + ", earStatus=" + earStatusDTO);
            // A changed number can still give no action: if isBoxOpen reads the old and new status
            // the same way, the flip test below fails.
            boolean boxOpen = EarCapabilityUtils.isBoxOpen(boxStatus);
            // Only report when an earbud is involved and the open/closed state really flipped
            if (((earStatusDTO.getLeftStatus() & 1) == 1 || (earStatusDTO.getRightStatus() & 1) == 1) && boxOpen != EarCapabilityUtils.isBoxOpen(num.intValue())) {
                BoxCoverActionDTO boxCoverActionDTO = new BoxCoverActionDTO();
                boxCoverActionDTO.setMacAddress(deviceInfo.getDeviceAddress());
                boxCoverActionDTO.setBoxOpen(boxOpen);
                boxCoverActionDTO.setProductColor(deviceInfo.getColorId());
                boxCoverActionDTO.setProductId(ByteArrays.toIdString(deviceInfo.getProductId()));
                boxCoverActionDTO.setSupportBindAccount(deviceInfo.isSupportBindAccount());
                boxCoverActionDTO.setAccountKey(deviceInfo.getAccountKey());
                boxCoverActionDTO.setDeviceName(deviceInfo.getDeviceName());
                earphoneRepositoryServerImpl.setBoxCoverAction(boxCoverActionDTO, "refreshBoxCoverStatus");
            }
        }
        // Returned in every branch; as a compute result it replaces the stored value.
        return Integer.valueOf(boxStatus);
    }
}
