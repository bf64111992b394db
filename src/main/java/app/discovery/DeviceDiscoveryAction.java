/*
 * Immutable snapshot of an EarphoneDTO, holding only the fields the discovery code reads: address,
 * name, product id and colour, connected flag, SPP connection state and bind-account support. It
 * is built once and then passed between observers and runnables, so a later change to the DTO does
 * not reach it.
 */
package app.discovery;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class DeviceDiscoveryAction extends BeanCopier {
    private String mAddress;
    private boolean mConnected;
    private String mDeviceName;
    private int mProductColor;
    private String mProductId;
    private int mSppConnectionState;
    private boolean mSupportBindAccount;

    /**
     * A null DTO gives an empty action: the strings stay null, the ints 0 and the booleans false.
     * Callers comparing addresses must therefore allow for a null address.
     */
    public DeviceDiscoveryAction(EarphoneDTO earphoneDTO) {
        if (earphoneDTO == null) {
            return;
        }
        this.mAddress = earphoneDTO.getMacAddress();
        this.mProductId = earphoneDTO.getProductId();
        this.mDeviceName = earphoneDTO.getName();
        this.mProductColor = earphoneDTO.getColorId();
        // The connected flag comes from EarCapabilityUtils, not from the SPP state, so the two
        // values can disagree; the popup logic checks them separately.
        this.mConnected = EarCapabilityUtils.isConnected(earphoneDTO);
        this.mSppConnectionState = earphoneDTO.getConnectionState();
        this.mSupportBindAccount = earphoneDTO.getSupportBindAccount();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public String getDeviceName() {
        return this.mDeviceName;
    }

    public int getProductColor() {
        return this.mProductColor;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public int getSppConnectionState() {
        return this.mSppConnectionState;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    public boolean isSupportBindAccount() {
        return this.mSupportBindAccount;
    }
}
