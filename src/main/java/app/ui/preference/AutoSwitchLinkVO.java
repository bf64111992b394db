/*
 * Copies the connection state, Obve-to-switch status and MAC address out of an EarphoneDTO when it
 * is built, so the auto-switch link item later reads fixed values rather than the live DTO.
 */
package app.ui.preference;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class AutoSwitchLinkVO extends BeanCopier {

    private static final String TAG = "AutoSwitchLinkVO";

    private String mAddress;

    private int mConnectionState = 0;

    /**
     * Only the value 1 counts as opened, so 0, -1 or any other code reads as closed.
     */
    private int mObveToSwitchStatus = -1;

    public AutoSwitchLinkVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mObveToSwitchStatus = earphoneDTO.getObveToSwitchStatus();
        this.mAddress = earphoneDTO.getMacAddress();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public boolean isObveToSwitchStatusOpened() {
        return this.mObveToSwitchStatus == 1;
    }
}
