/*
 * Snapshot of three earphone values taken at construction and compared by value, so a caller can
 * tell whether any of them changed; equals and hashCode use the same three fields.
 */
package app.ui.zendedex;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Spatial audio state of an earphone: connection, spatial sound switch and headset spatial type. */
public final class ZendeDexState {
    private final int mConnectionState;
    private final int mSpatialSoundStatus;
    private final int mSpatialType;

    /**
     * The earphone is read once; later changes to it do not reach this object, and a null
     * earphoneDTO throws NullPointerException.
     */
    public ZendeDexState(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mSpatialSoundStatus = earphoneDTO.getSpatialSoundStatus();
        this.mSpatialType = earphoneDTO.getHeadsetSpatialType();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isSpatialSoundOn() {
        // Only status 1 counts as on; every other value is off.
        return mSpatialSoundStatus == 1;
    }

    public int getSpatialType() {
        return mSpatialType;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null; the class is final, so no subclass can break symmetry.
        if (!(other instanceof ZendeDexState)) {
            return false;
        }
        ZendeDexState state = (ZendeDexState) other;
        return mConnectionState == state.mConnectionState && mSpatialSoundStatus == state.mSpatialSoundStatus && mSpatialType == state.mSpatialType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mConnectionState, mSpatialSoundStatus, mSpatialType);
    }
}
