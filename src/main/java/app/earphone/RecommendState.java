/*
 * Immutable snapshot of the two EarphoneDTO values the equalizer screens react to, read once in
 * the constructor. equals and hashCode cover only those two, so two snapshots are equal whenever
 * connection state and type match, whatever else the DTO held.
 */
package app.earphone;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Equalizer type in use and connection state of an earphone, as the equalizer screens need them. */
public final class RecommendState {
    private final int mConnectionState;
    private final int mType;

    /**
     * earphoneDTO must not be null, because both fields read it at once.
     */
    public RecommendState(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mType = earphoneDTO.getEqType();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /** The equalizer mode type the earphone reports. */
    public int getType() {
        return mType;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecommendState)) {
            return false;
        }
        RecommendState state = (RecommendState) other;
        return mConnectionState == state.mConnectionState && mType == state.mType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mConnectionState, mType);
    }
}
