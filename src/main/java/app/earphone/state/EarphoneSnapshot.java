/*
 * Immutable copy of three earphone fields, taken from an EarphoneDTO when constructed. It keeps
 * the address, whether the connection state equals 2, and whether the auto-volume status equals 1.
 * That last flag is stored in mHiResOn and read through isAutoVolumeOn.
 */
package app.earphone.state;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class EarphoneSnapshot extends BeanCopier {
    private final String mAddress;
    private final boolean mConnected;
    private final boolean mHiResOn;

    public EarphoneSnapshot(EarphoneDTO earphoneDTO) {
        this.mAddress = earphoneDTO.getMacAddress();
        this.mConnected = earphoneDTO.getConnectionState() == 2;
        this.mHiResOn = earphoneDTO.getAutoVolumeStatus() == 1;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean isAutoVolumeOn() {
        return this.mHiResOn;
    }

    public boolean isConnected() {
        return this.mConnected;
    }
}
