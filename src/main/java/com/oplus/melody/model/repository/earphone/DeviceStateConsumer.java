/*
 * Reacts to a pair of values for the repository, with kind choosing the behaviour. Kind 0 takes an
 * address and its EarphoneStatus, sets every connection field to state 3 and then calls the
 * repository's onDeviceDisconnected. Any other kind takes a DeviceInfo and a status, converts the
 * device's compactness detection entries and publishes them through the repository's
 * compactnessLiveData. The status argument is unused on that path.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import app.event.EarphoneFilter;
import util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

public final class DeviceStateConsumer implements BiConsumer {
    public final int kind;
    public final EarphoneRepositoryServerImpl repository;

    public DeviceStateConsumer(EarphoneRepositoryServerImpl repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object first, Object second) {
        switch (this.kind) {
            case 0:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = this.repository;
                String address = (String) first;
                EarphoneStatus earphoneStatus = (EarphoneStatus) second;
                // Throws a NullPointerException if no repository was given, before the status is
                // changed.
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                // already fully disconnected: nothing to update
                if (earphoneStatus.getConnectionState() == 3 && earphoneStatus.getAclConnectionState() == 3 && earphoneStatus.getHeadsetConnectionState() == 3 && earphoneStatus.getA2dpConnectionState() == 3
                        && !earphoneStatus.getHfpOrA2dpConnected()) {
                    return;
                }
                // The four link states, the flag and the combined state are set to the values the
                // check above tests for. A later call with an unchanged status therefore returns
                // early and does not call onDeviceDisconnected again.
                earphoneStatus.setAclConnectionState(3);
                earphoneStatus.setA2dpConnectionState(3);
                earphoneStatus.setHeadsetConnectionState(3);
                earphoneStatus.setRenmeZoConnectionState(3);
                earphoneStatus.setHfpOrA2dpConnected(false);
                earphoneStatus.setConnectionState(3);
                earphoneRepositoryServerImpl.onDeviceDisconnected(address);
                return;
            default:
                EarphoneRepositoryServerImpl fitRepository = this.repository;
                DeviceInfo deviceInfo = (DeviceInfo) first;
                EarphoneStatus fitStatus = (EarphoneStatus) second;
                Objects.requireNonNull(fitRepository);
                // The entries come straight from the DeviceInfo, so the list may be null.
                List compactnessDetectionInfo = deviceInfo.getCompactnessDetectionInfo();
                if (Logger2.debugEnabled) {
                    Logger2.debug("EarphoneRepository", "refreshTelraLorInfo, detectionInfos: " + compactnessDetectionInfo);
                }
                // A null or empty list publishes a new empty list rather than leaving the previous
                // value in place, so observers see the detections cleared.
                if (compactnessDetectionInfo == null || compactnessDetectionInfo.isEmpty()) {
                    fitRepository.compactnessLiveData.updateValue(new ArrayList<>());
                    return;
                } else {
                    // Each entry is mapped through compactnessInfoMapper, and entries rejected by
                    // NON_NULL_EARPHONE_STATE are dropped. The published list can therefore be
                    // shorter than the input: three entries with one rejected give a two-element
                    // list.
                    fitRepository.compactnessLiveData.updateValue((List) compactnessDetectionInfo.stream().map(EarphoneValueMapper.compactnessInfoMapper).filter(EarphoneFilter.NON_NULL_EARPHONE_STATE).collect(Collectors.toList()));
                    return;
                }
        }
    }
}
