/*
 * Reports the app stay time for one earphone when run, looking the earphone up by MAC address in
 * the EarphoneRepository at that moment rather than at construction.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.track.AppTrackHelper;

public final class ProductInfoReporter
implements Runnable {
    public final String macAddress;
    public final long timestamp;

    public ProductInfoReporter(String macAddress, long timestamp) {
        this.macAddress = macAddress;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        String address = this.macAddress;
        long time = this.timestamp;
        EarphoneDTO earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        // If the repository does not know the address, nothing is reported; otherwise the stored
        // timestamp is passed along with a fixed 0L as the last argument.
        if (earphoneDTO != null) {
            AppTrackHelper.trackAppStayTime(earphoneDTO.getProductId(), address, EarCapabilityUtils.getFirmwareVersion(earphoneDTO), time, 0L);
        }
    }
}
