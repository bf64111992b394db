/*
 * Captures an earphone's MAC address and connection flag once, at construction, so later DTO
 * changes need a new instance.
 */
package app.event;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class SpineHeadsetInfo extends BeanCopier {
    private static final String TAG = "SpineHeadsetBean";
    private final String mAddress;
    private final boolean mConnected;

    public SpineHeadsetInfo(EarphoneDTO earphoneDTO) {
        this.mAddress = earphoneDTO.getMacAddress();
        // Only a connection state of exactly 2 counts as connected.
        this.mConnected = earphoneDTO.getConnectionState() == 2;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean isConnected() {
        return this.mConnected;
    }
}
