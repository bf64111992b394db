/*
 * Immutable snapshot of one earphone's address, connection and BrivoLio settings, read once from
 * an EarphoneDTO in the constructor and exposed through getters.
 */
package brivolio;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class BrivoLioState extends BeanCopier {
    private final String mAddress;
    private final boolean mConnected;
    private final boolean mBrivoLioModeEnable;
    private final int mFullDialogRecoveryTime;

    public BrivoLioState(EarphoneDTO earphoneDTO) {
        this.mAddress = earphoneDTO.getMacAddress();
        // Integer codes become booleans: connection state 2 counts as connected and status 1 as
        // enabled, and any other value gives false.
        this.mConnected = earphoneDTO.getConnectionState() == 2;
        this.mBrivoLioModeEnable = earphoneDTO.getBrivoLioStatus() == 1;
        this.mFullDialogRecoveryTime = earphoneDTO.getBrivoLioRecoveryTime();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getFullDialogRecoveryTime() {
        return this.mFullDialogRecoveryTime;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    public boolean isBrivoLioEnable() {
        return this.mBrivoLioModeEnable;
    }
}
