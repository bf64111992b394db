/*
 * Reduces an earphone record to three flags, each true only for an exact code: connection state 2,
 * and 1 for the photo and recording statuses. A null earphone gives all false. equals and hashCode
 * compare only these flags, so statuses built from different records with the same flags are
 * equal.
 */
package app.headset.shoot;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Objects;

/**
 * What the shoot page shows of an earphone: whether it is connected, and whether tap-to-take-photo
 * and binaural recording are on.
 */
public final class HeadSetStatus {
    private final boolean deviceConnected;
    private final boolean takePhotoOpened;
    private final boolean soundRecordOpened;

    public HeadSetStatus(EarphoneDTO earphone) {
        this.deviceConnected = earphone != null && earphone.getConnectionState() == 2;
        this.takePhotoOpened = earphone != null && earphone.getClickToTakePicStatus() == 1;
        this.soundRecordOpened = earphone != null && earphone.getHeadsetSoundRecordStatus() == 1;
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public boolean isTakePhotoOpened() {
        return takePhotoOpened;
    }

    public boolean isSoundRecordOpened() {
        return soundRecordOpened;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof HeadSetStatus)) {
            return false;
        }
        HeadSetStatus other = (HeadSetStatus) o;
        return deviceConnected == other.deviceConnected && takePhotoOpened == other.takePhotoOpened
                && soundRecordOpened == other.soundRecordOpened;
    }

    @Override
    public int hashCode() {
        return Objects.hash(deviceConnected, takePhotoOpened, soundRecordOpened);
    }
}
