/*
 * Holds four ear-related values read once from an earphone DTO, with equality by value over all
 * four.
 */
package earinfo;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Ear-related state of an earphone: wearing status, ear tones and capabilities. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class EarInfoVO {
    private final int mConnectionState;
    private final com.oplus.melody.model.repository.earphone.EarStatusDTO mEarStatus;
    private final java.util.List<com.oplus.melody.model.repository.earphone.EarToneDTO> mEarTone;
    private final java.util.List<Integer> mEarCapability;

    /**
     * A null DTO throws NullPointerException. The connection state is captured as a number, while
     * the status and the two lists are whatever objects the DTO's getters return.
     */
    public EarInfoVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mEarStatus = earphoneDTO.getEarStatus();
        this.mEarTone = earphoneDTO.getEarTone();
        this.mEarCapability = earphoneDTO.getEarCapability();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public com.oplus.melody.model.repository.earphone.EarStatusDTO getEarStatus() {
        return mEarStatus;
    }

    public java.util.List<com.oplus.melody.model.repository.earphone.EarToneDTO> getEarTone() {
        return mEarTone;
    }

    public java.util.List<Integer> getEarCapability() {
        return mEarCapability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EarInfoVO)) {
            return false;
        }
        EarInfoVO that = (EarInfoVO) other;
        // Objects.equals treats two nulls as a match, and the lists compare element by element in
        // order.
        return mConnectionState == that.mConnectionState && Objects.equals(mEarStatus, that.mEarStatus) && Objects.equals(mEarTone, that.mEarTone) && Objects.equals(mEarCapability, that.mEarCapability);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal snapshots always hash alike.
        return Objects.hash(mConnectionState, mEarStatus, mEarTone, mEarCapability);
    }
}
