/*
 * Captures nine switch states and the connection state of an earphone as plain ints at
 * construction, so later DTO changes do not show through. equals and hashCode cover all ten
 * fields, so two snapshots are equal only when the connection state and every switch match.
 */
package feature;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/** On/off state of the earphone's switchable features, with the connection state. Immutable snapshot taken from an {@link EarphoneDTO}. */
public final class FeatureSwitchVO {
    private final int mConnectionState;
    private final int mClickToTakePicStatus;
    private final int mZenModeSwitchStatus;
    private final int mVoiceAssistStatus;
    private final int mVoiceCommandStatus;
    private final int mSafeRemindStatus;
    private final int mLongPowerModeStatus;
    private final int mAutoVolumeStatus;
    private final int mBassEngineStatus;
    private final int mHeadsetSoundRecordStatus;

    /**
     * A null DTO throws NullPointerException on the first getter call, and no field is checked or
     * defaulted.
     */
    public FeatureSwitchVO(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mClickToTakePicStatus = earphoneDTO.getClickToTakePicStatus();
        this.mZenModeSwitchStatus = earphoneDTO.getZenModeSwitchStatus();
        this.mVoiceAssistStatus = earphoneDTO.getVoiceAssistStatus();
        this.mVoiceCommandStatus = earphoneDTO.getVoiceCommandStatus();
        this.mSafeRemindStatus = earphoneDTO.getSafeRemindStatus();
        this.mLongPowerModeStatus = earphoneDTO.getLongPowerModeStatus();
        this.mAutoVolumeStatus = earphoneDTO.getAutoVolumeStatus();
        this.mBassEngineStatus = earphoneDTO.getBassEngineStatus();
        this.mHeadsetSoundRecordStatus = earphoneDTO.getHeadsetSoundRecordStatus();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public int getClickToTakePicStatus() {
        return mClickToTakePicStatus;
    }

    public int getZenModeSwitchStatus() {
        return mZenModeSwitchStatus;
    }

    public int getVoiceAssistStatus() {
        return mVoiceAssistStatus;
    }

    public int getVoiceCommandStatus() {
        return mVoiceCommandStatus;
    }

    public int getSafeRemindStatus() {
        return mSafeRemindStatus;
    }

    public int getLongPowerModeStatus() {
        return mLongPowerModeStatus;
    }

    public int getAutoVolumeStatus() {
        return mAutoVolumeStatus;
    }

    public int getBassEngineStatus() {
        return mBassEngineStatus;
    }

    public int getHeadsetSoundRecordStatus() {
        return mHeadsetSoundRecordStatus;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FeatureSwitchVO)) {
            return false;
        }
        FeatureSwitchVO that = (FeatureSwitchVO) other;
        // The connection state is part of equality, so a reconnect with unchanged switches still
        // gives an unequal snapshot. Likewise, two snapshots that differ only in
        // mBassEngineStatus, say 0 against 1, are unequal.
        return mConnectionState == that.mConnectionState && mClickToTakePicStatus == that.mClickToTakePicStatus && mZenModeSwitchStatus == that.mZenModeSwitchStatus && mVoiceAssistStatus == that.mVoiceAssistStatus && mVoiceCommandStatus == that.mVoiceCommandStatus && mSafeRemindStatus == that.mSafeRemindStatus && mLongPowerModeStatus == that.mLongPowerModeStatus && mAutoVolumeStatus == that.mAutoVolumeStatus && mBassEngineStatus == that.mBassEngineStatus && mHeadsetSoundRecordStatus == that.mHeadsetSoundRecordStatus;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the ten ints into a new array on each call. It uses the same fields
        // as equals, so equal snapshots always hash alike.
        return Objects.hash(mConnectionState, mClickToTakePicStatus, mZenModeSwitchStatus, mVoiceAssistStatus, mVoiceCommandStatus, mSafeRemindStatus, mLongPowerModeStatus, mAutoVolumeStatus, mBassEngineStatus, mHeadsetSoundRecordStatus);
    }
}
