/*
 * Copies six settings values out of an EarphoneDTO once, at construction, and exposes them
 * read-only. equals and hashCode compare all six, so two snapshots of unchanged settings are equal
 * even when taken at different times.
 */
package settings;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** Settings-page state of an earphone: upgrade, log and connection options. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class EarphoneSettingsVO {
    private final int mConnectionState;
    private final int mAutoOTASwitch;
    /**
     * May be null; the other five fields are primitives.
     */
    private final String mFirmwareVersionIgnored;
    private final int mSaveLogStatus;
    private final boolean mSupportMultiDeviceConnect;
    private final boolean mSupportBindAccount;

    /**
     * Reads each getter once, so later changes to earphoneDTO are not seen; a null argument throws
     * NullPointerException at the first call.
     */
    public EarphoneSettingsVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mAutoOTASwitch = earphoneDTO.getAutoOTASwitch();
        this.mFirmwareVersionIgnored = earphoneDTO.getFirmwareVersionIgnored();
        this.mSaveLogStatus = earphoneDTO.getSaveLogStatus();
        this.mSupportMultiDeviceConnect = earphoneDTO.getSupportMultiDeviceConnect();
        this.mSupportBindAccount = earphoneDTO.getSupportBindAccount();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getAutoOTASwitch() {
        return mAutoOTASwitch;
    }

    public String getFirmwareVersionIgnored() {
        return mFirmwareVersionIgnored;
    }

    public int getSaveLogStatus() {
        return mSaveLogStatus;
    }

    public boolean getSupportMultiDeviceConnect() {
        return mSupportMultiDeviceConnect;
    }

    public boolean getSupportBindAccount() {
        return mSupportBindAccount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Also returns false for null; the class is final, so no subclass can break symmetry.
        if (!(other instanceof EarphoneSettingsVO)) {
            return false;
        }
        EarphoneSettingsVO that = (EarphoneSettingsVO) other;
        // Objects.equals treats two null ignored-firmware versions as equal.
        return mConnectionState == that.mConnectionState && mAutoOTASwitch == that.mAutoOTASwitch && Objects.equals(mFirmwareVersionIgnored, that.mFirmwareVersionIgnored) && mSaveLogStatus == that.mSaveLogStatus && mSupportMultiDeviceConnect == that.mSupportMultiDeviceConnect && mSupportBindAccount == that.mSupportBindAccount;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal snapshots always get the same
        // hash.
        return Objects.hash(mConnectionState, mAutoOTASwitch, mFirmwareVersionIgnored, mSaveLogStatus, mSupportMultiDeviceConnect, mSupportBindAccount);
    }
}
