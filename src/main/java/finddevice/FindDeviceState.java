/*
 * Immutable snapshot of an earphone's address and whether its lost-remind switch is on, taken once
 * from an EarphoneDTO. equals and hashCode compare both fields, so two snapshots of one device
 * with the same switch state are interchangeable, whether as map keys or when filtering out
 * repeated states.
 */
package finddevice;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

/**
 * The lost-remind ("safe remind") switch state of an earphone, shown by the find-device page.
 * Status 1 reported by the earphone means on.
 */
public final class FindDeviceState {
    private final String mAddress;
    private final boolean mSafeRemindEnable;

    public FindDeviceState(EarphoneDTO earphoneDTO) {
        this.mAddress = earphoneDTO.getMacAddress();
        // Any status other than 1, including 0 or an unknown value, reads as off.
        this.mSafeRemindEnable = earphoneDTO.getSafeRemindStatus() == 1;
    }

    public String getMAddress() {
        return this.mAddress;
    }

    public boolean getMSafeRemindEnable() {
        return this.mSafeRemindEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FindDeviceState)) {
            return false;
        }
        FindDeviceState other = (FindDeviceState) o;
        return this.mSafeRemindEnable == other.mSafeRemindEnable
                && java.util.Objects.equals(this.mAddress, other.mAddress);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.mAddress, this.mSafeRemindEnable);
    }
}
