/*
 * Value object compared field by field, so observers can skip snapshots in which connection state,
 * capability readiness, init-command completion and the ear capability list are all unchanged. All
 * four values are read from the EarphoneDTO once, in the constructor.
 */
package function;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Whether an earphone's functions can be used: connection, capability and init-command state. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class FunctionStateVO {
    private final int mConnectionState;
    private final boolean mCapabilityReady;
    private final boolean mInitCmdCompleted;
    private final java.util.List<Integer> mEarCapability;

    public FunctionStateVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mCapabilityReady = earphoneDTO.isCapabilityReady();
        this.mInitCmdCompleted = earphoneDTO.isInitCmdCompleted();
        // The capability list is stored as returned. equals uses List.equals, so two snapshots
        // match only when the elements and their order match, and null matches only null.
        this.mEarCapability = earphoneDTO.getEarCapability();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isCapabilityReady() {
        return mCapabilityReady;
    }

    public boolean isInitCmdCompleted() {
        return mInitCmdCompleted;
    }

    public java.util.List<Integer> getEarCapability() {
        return mEarCapability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FunctionStateVO)) {
            return false;
        }
        FunctionStateVO that = (FunctionStateVO) other;
        return mConnectionState == that.mConnectionState && mCapabilityReady == that.mCapabilityReady && mInitCmdCompleted == that.mInitCmdCompleted && Objects.equals(mEarCapability, that.mEarCapability);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal snapshots always get equal hash codes.
        return Objects.hash(mConnectionState, mCapabilityReady, mInitCmdCompleted, mEarCapability);
    }
}
