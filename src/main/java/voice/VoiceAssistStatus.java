/*
 * Reduces an EarphoneDTO to three booleans fixed at construction. The getters only return them, so
 * a later change to the DTO needs a new instance.
 */
package voice;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

/**
 * State of the voice assistant page for one earphone, taken from an EarphoneDTO: whether it is
 * connected, whether voice wake-up (feature switch 20) is on and whether voice commands (feature
 * switch 25) are on. Equal snapshots compare equal, so a distinct-until-changed stream skips them.
 */
public class VoiceAssistStatus extends BeanCopier {
    private final boolean mConnected;
    private final boolean mVoiceAssistEnable;
    private final boolean mVoiceCommandEnable;

    /**
     * earphoneDTO must not be null. Any connection state other than 2 and any switch value other
     * than 1 all read as false.
     */
    public VoiceAssistStatus(EarphoneDTO earphoneDTO) {
        // Only connection state 2 counts as connected; a switch status of 1 is on.
        this.mConnected = earphoneDTO.getConnectionState() == 2;
        this.mVoiceAssistEnable = earphoneDTO.getVoiceAssistStatus() == 1;
        this.mVoiceCommandEnable = earphoneDTO.getVoiceCommandStatus() == 1;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    public boolean isVoiceAssistEnable() {
        return this.mVoiceAssistEnable;
    }

    public boolean isVoiceCommandEnable() {
        return this.mVoiceCommandEnable;
    }
}
