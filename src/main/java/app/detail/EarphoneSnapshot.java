/*
 * Captures an earphone's address, connection state, headset connection state and SPP support at
 * construction, so later changes to the EarphoneDTO do not show through the getters.
 */
package app.detail;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import app.util.ByteArrays;
import diagnosis.BeanCopier;

public final class EarphoneSnapshot
extends BeanCopier {
    private String mAddress;
    private final int mConnectionState;
    private final int mHeadsetConnectionState;
    private boolean mIsSpp;

    public EarphoneSnapshot(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mHeadsetConnectionState = earphoneDTO.getHeadsetConnectionState();
        // SPP support is derived from the earphone's name by ByteArrays.isSupportSpp, not read
        // from a DTO field.
        this.mIsSpp = ByteArrays.isSupportSpp(earphoneDTO.getName());
        this.mAddress = earphoneDTO.getMacAddress();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getHeadsetConnectionState() {
        return this.mHeadsetConnectionState;
    }

    public boolean getIsSpp() {
        return this.mIsSpp;
    }
}
