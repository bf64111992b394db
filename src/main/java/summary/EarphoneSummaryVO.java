/*
 * Copies eight identity, connection and battery fields out of an EarphoneDTO when constructed and
 * never changes them, so views can compare snapshots by value. equals and hashCode cover all eight
 * fields. Any change in name, colour, connection state or any of the three battery levels makes
 * the new snapshot unequal to the old one.
 */
package summary;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Name, identity, connection and battery levels of an earphone. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class EarphoneSummaryVO {
    /**
     * Compared case-sensitively in equals, so the same address written in another letter case
     * counts as a different earphone.
     */
    private final String mMacAddress;
    private final String mName;
    private final String mProductId;
    private final int mColorId;
    private final int mConnectionState;
    private final int mLeftBattery;
    private final int mRightBattery;
    private final int mBoxBattery;

    public EarphoneSummaryVO(EarphoneDTO earphoneDTO) {
        this.mMacAddress = earphoneDTO.getMacAddress();
        this.mName = earphoneDTO.getName();
        this.mProductId = earphoneDTO.getProductId();
        this.mColorId = earphoneDTO.getColorId();
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mLeftBattery = earphoneDTO.getLeftBattery();
        this.mRightBattery = earphoneDTO.getRightBattery();
        this.mBoxBattery = earphoneDTO.getBoxBattery();
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getName() {
        return mName;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getColorId() {
        return mColorId;
    }

    public int getConnectionState() {
        return mConnectionState;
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

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EarphoneSummaryVO)) {
            return false;
        }
        EarphoneSummaryVO that = (EarphoneSummaryVO) other;
        // The String fields go through Objects.equals, so null compares equal to null. The ints
        // compare directly, so, for example, a left battery going from 80 to 79 is enough to make
        // the snapshots differ.
        return Objects.equals(mMacAddress, that.mMacAddress) && Objects.equals(mName, that.mName) && Objects.equals(mProductId, that.mProductId) && mColorId == that.mColorId && mConnectionState == that.mConnectionState && mLeftBattery == that.mLeftBattery && mRightBattery == that.mRightBattery && mBoxBattery == that.mBoxBattery;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal snapshots always produce the
        // same hash.
        return Objects.hash(mMacAddress, mName, mProductId, mColorId, mConnectionState, mLeftBattery, mRightBattery, mBoxBattery);
    }
}
