/*
 * Applies a connection change to an EarphoneStatus. When battery reporting is on and a level is
 * known, it first stores that level in the left headset battery status. It then sets the headset
 * connection state in every case.
 */
package com.oplus.melody.model.repository.earphone;

import java.util.function.BiConsumer;

import diagnosis.BeanCopier;

public final class HeadsetBatteryUpdater implements BiConsumer {
    public final boolean batteryEnabled;
    public final int batteryLevel;

    public HeadsetBatteryUpdater(boolean batteryEnabled, int batteryLevel) {
        this.batteryEnabled = batteryEnabled;
        this.batteryLevel = batteryLevel;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object value, Object target) {
        boolean enabled = this.batteryEnabled;
        int level = this.batteryLevel;
        Integer connectionState = (Integer) value;
        EarphoneStatus earphoneStatus = (EarphoneStatus) target;
        // A level of -1 counts as unknown. For example, (true, 80) stores 80, while (true, -1) or
        // (false, 80) leaves the battery untouched.
        if (enabled && level != -1) {
            // The object returned by BeanCopier.copyOf is edited and then set back on the status.
            EarphoneStatus.HeadsetBatteryStatus headsetBatteryStatus = BeanCopier.copyOf(earphoneStatus.getHeadsetLeftBatteryStatus(), EarphoneStatus.HeadsetBatteryStatus.class);
            headsetBatteryStatus.setBattery(level);
            earphoneStatus.setHeadsetLeftBatteryStatus(headsetBatteryStatus);
        }
        // Runs whether or not the battery branch ran; the raw integer is translated by
        // EarCapabilityUtils.
        earphoneStatus.setHeadsetConnectionState(EarCapabilityUtils.toHeadsetConnectionState(connectionState));
    }
}
