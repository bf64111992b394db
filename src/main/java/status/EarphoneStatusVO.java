/*
 * Copies five status fields out of an EarphoneDTO when constructed and never changes them, so two
 * snapshots can be compared by value. equals and hashCode both cover all five fields. An observer
 * can therefore tell a real status change from a repeated update that carries the same values.
 */
package status;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Connection, activity, wearing and spatial-sound status of an earphone. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class EarphoneStatusVO {
    private final int mConnectionState;
    private final boolean mIsActive;
    /**
     * Stored as getEarStatus returned it. The snapshot compares it through EarStatusDTO's own
     * equals.
     */
    private final com.oplus.melody.model.repository.earphone.EarStatusDTO mEarStatus;
    private final int mSpatialSoundStatus;
    private final int mHeadsetSpatialType;

    public EarphoneStatusVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mIsActive = earphoneDTO.getIsActive();
        this.mEarStatus = earphoneDTO.getEarStatus();
        this.mSpatialSoundStatus = earphoneDTO.getSpatialSoundStatus();
        this.mHeadsetSpatialType = earphoneDTO.getHeadsetSpatialType();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public com.oplus.melody.model.repository.earphone.EarStatusDTO getEarStatus() {
        return mEarStatus;
    }

    public int getSpatialSoundStatus() {
        return mSpatialSoundStatus;
    }

    public int getHeadsetSpatialType() {
        return mHeadsetSpatialType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EarphoneStatusVO)) {
            return false;
        }
        EarphoneStatusVO that = (EarphoneStatusVO) other;
        // Objects.equals counts two null ear statuses as equal and one null against a non-null as
        // different. The int and boolean fields compare directly.
        return mConnectionState == that.mConnectionState && mIsActive == that.mIsActive && Objects.equals(mEarStatus, that.mEarStatus) && mSpatialSoundStatus == that.mSpatialSoundStatus && mHeadsetSpatialType == that.mHeadsetSpatialType;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal snapshots always produce the
        // same hash.
        return Objects.hash(mConnectionState, mIsActive, mEarStatus, mSpatialSoundStatus, mHeadsetSpatialType);
    }
}
