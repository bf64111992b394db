/*
 * Equality and hash cover all three values, so two snapshots compare equal when state, key
 * functions and capability match, even if they come from different records.
 */
package control;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Key (touch control) functions of an earphone, with its capabilities and connection state. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class ControlStateVO {
    private final int mConnectionState;
    private final java.util.List<com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO> mKeyFunctionInfoList;
    private final java.util.List<Integer> mEarCapability;

    /**
     * Stores the lists the DTO returns without copying them here; earphoneDTO must not be null.
     */
    public ControlStateVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mKeyFunctionInfoList = earphoneDTO.getKeyFunctionInfoList();
        this.mEarCapability = earphoneDTO.getEarCapability();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public java.util.List<com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO> getKeyFunctionInfoList() {
        return mKeyFunctionInfoList;
    }

    public java.util.List<Integer> getEarCapability() {
        return mEarCapability;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ControlStateVO)) {
            return false;
        }
        ControlStateVO that = (ControlStateVO) other;
        // Objects.equals treats two null lists as equal; non-null lists compare element by element
        // in order, so the same functions in another order differ.
        return mConnectionState == that.mConnectionState && Objects.equals(mKeyFunctionInfoList, that.mKeyFunctionInfoList) && Objects.equals(mEarCapability, that.mEarCapability);
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals, so equal snapshots share a hash.
        return Objects.hash(mConnectionState, mKeyFunctionInfoList, mEarCapability);
    }
}
