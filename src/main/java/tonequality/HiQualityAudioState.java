/*
 * Takes a snapshot of two values from an EarphoneDTO at construction and compares snapshots by
 * value. An old state and a new state therefore differ exactly when the connection state or the
 * tone quality status changed.
 */
package tonequality;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Connection state and high tone quality status of an earphone. */
public final class HiQualityAudioState {
    private final int mConnectionState;
    private final int mStatus;

    public HiQualityAudioState(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mStatus = earphoneDTO.getHighToneQualityStatus();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isEnabled() {
        // Only status 1 counts as enabled; 0 or any other value reads as off.
        return mStatus == 1;
    }

    @Override
    public boolean equals(Object other) {
        // Both equals and hashCode use the same two fields, so equal states hash alike. The raw
        // status is compared, not just isEnabled, so two different "off" values are unequal.
        return other instanceof HiQualityAudioState && ((HiQualityAudioState) other).mConnectionState == mConnectionState
                && ((HiQualityAudioState) other).mStatus == mStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mConnectionState, mStatus);
    }
}
