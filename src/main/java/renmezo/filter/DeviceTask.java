/*
 * Runs one of two deferred jobs for a device address, chosen by which constructor built it. Type 0
 * records an LE-connect-SPP tracking event for the stored earphone, and type 1 passes value, flags
 * and address to the scheduled-task helper's updateState.
 */
package renmezo.filter;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.earphone.state2.ScheduledTaskHelper;
import app.track.AppTrackHelper;

public final class DeviceTask implements Runnable {
    public final int type;
    public final int value;
    public final int flags;
    public final String address;

    /**
     * Argument order alone picks the job: (address, value, flags) gives type 0, and (value, flags,
     * address) gives type 1.
     */
    public DeviceTask(String address, int value, int flags) {
        this.type = 0;
        this.address = address;
        this.value = value;
        this.flags = flags;
    }

    public DeviceTask(int value, int flags, String address) {
        this.type = 1;
        this.value = value;
        this.flags = flags;
        this.address = address;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                EarphoneDTO queryOrEmpty = EarphoneRepository.getInstance().queryOrEmpty(this.address);
                // If no earphone is stored for the address, no event is recorded; the fixed 0 sits
                // between value and flags in the tracking call.
                if (queryOrEmpty != null) {
                    AppTrackHelper.trackLeConnectSpp(queryOrEmpty.getProductId(), queryOrEmpty.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(queryOrEmpty), this.value, 0, this.flags);
                    return;
                }
                return;
            default:
                ScheduledTaskHelper.instance.updateState(this.value, this.flags, this.address);
                return;
        }
    }
}
