/*
 * Base for an OTA job bound to one device address. Subclasses report availability and running
 * state, and start the work through execute with a listener for progress events.
 */
package ota.device;

import java.util.List;

public abstract class OtaTask {
    public String mDeviceAddress;

    public abstract boolean isAvailable();

    public abstract boolean isRunning();

    public abstract boolean execute(List list, OtaEventListener otaEventListener);

    public OtaTask(String deviceAddress) {
        this.mDeviceAddress = deviceAddress;
    }
}
