/*
 * Copies the capability-ready flag and the ear capability list out of an EarphoneDTO when
 * constructed. Equality covers both fields, so a new snapshot differs from the previous one only
 * when readiness flips or the list contents change.
 */
package finddevice;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.List;
import java.util.Objects;

/**
 * What the find-tone state machine reads of an earphone: whether its capability list has arrived,
 * and the list (it tells whether the earbuds report in-ear status). Equal values are dropped by the
 * distinct filter, so the machine only hears real changes.
 */
public final class FindDeviceVO {
    private final boolean capabilityReady;
    private final List<Integer> capability;

    public FindDeviceVO(EarphoneDTO earphoneDTO) {
        this.capabilityReady = earphoneDTO.isCapabilityReady();
        // The list returned by getEarCapability is stored without a further copy. equals relies on
        // List.equals, so element order counts and a null list equals only another null list.
        this.capability = earphoneDTO.getEarCapability();
    }

    public boolean isCapabilityReady() {
        return this.capabilityReady;
    }

    public List<Integer> getCapability() {
        return this.capability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FindDeviceVO)) {
            return false;
        }
        FindDeviceVO other = (FindDeviceVO) o;
        return this.capabilityReady == other.capabilityReady && Objects.equals(this.capability, other.capability);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.capabilityReady, this.capability);
    }
}
