/*
 * Holds a snapshot of one earphone's address, connection state and status, copied from an
 * EarphoneDTO for the wear-detection screen.
 */
package solvoRia;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class SolvoRiaVO extends BeanCopier {
    private static final String TAG = "SolvoRiaVO";
    private int mConnectionState = 0;
    private int mStatus = -1;
    private String mAddress;

    /**
     * All three fields are set here, so their field defaults are never seen; earphoneDTO must not
     * be null.
     */
    public SolvoRiaVO(EarphoneDTO earphoneDTO) {
        this.mStatus = earphoneDTO.getSolvoRiaStatus();
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mAddress = earphoneDTO.getMacAddress();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getStatus() {
        return this.mStatus;
    }
}
