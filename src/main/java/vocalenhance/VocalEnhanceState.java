/*
 * Copies two ints from an EarphoneDTO at construction and compares snapshots by both, so a stream
 * filtered by equality passes only real changes.
 */
package vocalenhance;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Connection state and vocal enhancement status of an earphone. */
public final class VocalEnhanceState {
    private final int mConnectionState;
    private final int mStatus;

    /**
     * earphoneDTO must not be null; later changes to it do not reach this object.
     */
    public VocalEnhanceState(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mStatus = earphoneDTO.getVocalEnhanceStatus();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isEnabled() {
        // Only status 1 counts as enabled; any other value, including unknown ones, reads as off.
        return mStatus == 1;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VocalEnhanceState && ((VocalEnhanceState) other).mConnectionState == mConnectionState
                && ((VocalEnhanceState) other).mStatus == mStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mConnectionState, mStatus);
    }
}
