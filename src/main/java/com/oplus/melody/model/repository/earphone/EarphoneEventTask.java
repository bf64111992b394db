/*
 * Turns one headset-profile event into a repository update on whatever thread runs it. run ignores
 * events whose payload is not a DeviceInfo. For any kind but 1 it only asks the repository to
 * republish the record of the event's address. For kind 1 it reads the left, right and box levels
 * from the report's battery list and writes them through two updateEarphone calls, each of which
 * publishes on its own when it changed the record. The task keeps no state beyond the three values
 * given at construction.
 */
package com.oplus.melody.model.repository.earphone;

import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import java.util.List;

import util.Logger2;

/**
 * Event work of the earphone repository, queued on the notify executor. Kind 1 (battery events
 * 1048589-1048591, reported over the headset profile: AT command or HFP battery broadcast) stores
 * the levels as the headset battery of the earphone; any other kind republishes the record of the
 * event's address.
 */
public final class EarphoneEventTask implements Runnable {
    /**
     * Chooses the branch in run: only 1 stores battery levels, and every other value just
     * republishes the record.
     */
    public final int kind;
    public final EarphoneRepositoryServerImpl repository;
    public final BluetoothReceiveDTO receiveDto;

    public EarphoneEventTask(EarphoneRepositoryServerImpl repository, BluetoothReceiveDTO receiveDto, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.receiveDto = receiveDto;
    }

    @Override
    public void run() {
        // A payload of any other type, null included, ends the task with no update and no publish.
        if (!(this.receiveDto.getData() instanceof DeviceInfo)) {
            return;
        }
        DeviceInfo deviceInfo = (DeviceInfo) this.receiveDto.getData();
        String address = deviceInfo.getDeviceAddress();
        // Non-battery kinds need nothing from the report but its address; notifyEarphoneChanged
        // returns at once for a null address.
        if (this.kind != 1) {
            this.repository.notifyEarphoneChanged(address);
            return;
        }
        List<BatteryInfo> batteryInfo = deviceInfo.getBatteryInfo();
        // getBatteryLevel yields -1 when the list has no entry for that part, which the checks in
        // the second update rely on.
        int left = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_LEFT, batteryInfo);
        int right = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_RIGHT, batteryInfo);
        int box = EarCapabilityUtils.getBatteryLevel(EarCapabilityUtils.DEVICE_BOX, batteryInfo);
        Logger2.debug("EarphoneRepository", "refreshHeadsetBattery left=" + left + " right=" + right + " box=" + box + " " + Logger2.maskAddress(address));
        // The left level goes through HeadsetBatteryUpdater with the headset state of the report;
        // right and box are kept when the report does not carry them (-1).
        this.repository.updateEarphone(false, address, deviceInfo.getDeviceHeadsetConnectState(), new HeadsetBatteryUpdater(true, left));
        // This second pass compares the record before and after, so a report that repeats the
        // stored right and box levels publishes nothing more.
        this.repository.updateEarphone(false, address, deviceInfo, (info, status) -> {
            if (right != -1) {
                status.setHeadsetRightBattery(right);
            }
            if (box != -1) {
                status.setHeadsetBoxBattery(box);
            }
        });
    }
}
