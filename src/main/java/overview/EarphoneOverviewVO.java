/*
 * Copies eight earphone fields out of an EarphoneDTO when it is built, so later changes to the
 * DTO's scalar values don't reach the snapshot. equals and hashCode both cover all eight fields,
 * so two snapshots built from equal data are equal and have the same hash.
 */
package overview;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Overview of an earphone: connection, activity, wearing state, batteries and versions. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class EarphoneOverviewVO {
    private final int mConnectionState;
    private final boolean mIsActive;
    private final int mProductType;
    private final com.oplus.melody.model.repository.earphone.EarStatusDTO mEarStatus;
    private final int mLeftBattery;
    private final int mRightBattery;
    private final int mBoxBattery;
    private final java.util.List<com.oplus.melody.model.repository.earphone.DeviceVersionDTO> mDeviceVersionList;

    /**
     * earphoneDTO must not be null, because every field is read from it at once.
     */
    public EarphoneOverviewVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mIsActive = earphoneDTO.getIsActive();
        this.mProductType = earphoneDTO.getProductType();
        // The ear status, and the version list read below, are kept as the same references the DTO
        // returns. They stay fixed only as long as those objects are not changed.
        this.mEarStatus = earphoneDTO.getEarStatus();
        this.mLeftBattery = earphoneDTO.getLeftBattery();
        this.mRightBattery = earphoneDTO.getRightBattery();
        this.mBoxBattery = earphoneDTO.getBoxBattery();
        this.mDeviceVersionList = earphoneDTO.getDeviceVersionList();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean getIsActive() {
        return mIsActive;
    }

    public int getProductType() {
        return mProductType;
    }

    public com.oplus.melody.model.repository.earphone.EarStatusDTO getEarStatus() {
        return mEarStatus;
    }

    public int getLeftBattery() {
        return mLeftBattery;
    }

    public int getRightBattery() {
        return mRightBattery;
    }

    public int getBoxBattery() {
        return mBoxBattery;
    }

    public java.util.List<com.oplus.melody.model.repository.earphone.DeviceVersionDTO> getDeviceVersionList() {
        return mDeviceVersionList;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof EarphoneOverviewVO)) {
            return false;
        }
        EarphoneOverviewVO that = (EarphoneOverviewVO) other;
        // Primitive fields are compared with ==. The ear status and version list go through
        // Objects.equals, which treats two nulls as equal and otherwise calls their own equals.
        return mConnectionState == that.mConnectionState && mIsActive == that.mIsActive && mProductType == that.mProductType && Objects.equals(mEarStatus, that.mEarStatus) && mLeftBattery == that.mLeftBattery && mRightBattery == that.mRightBattery && mBoxBattery == that.mBoxBattery && Objects.equals(mDeviceVersionList, that.mDeviceVersionList);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps the equals and hashCode contract.
        // Objects.hash accepts null for the two reference fields.
        return Objects.hash(mConnectionState, mIsActive, mProductType, mEarStatus, mLeftBattery, mRightBattery, mBoxBattery, mDeviceVersionList);
    }
}
