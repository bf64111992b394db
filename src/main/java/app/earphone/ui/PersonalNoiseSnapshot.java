/*
 * Immutable copy of an earphone's address and of whether its personal-noise status equals 1, taken
 * from an EarphoneDTO when constructed. PersonalNoiseObserver passes it to
 * PersonalNoiseItem.onDataChanged.
 */
package app.earphone.ui;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class PersonalNoiseSnapshot extends BeanCopier {
    private final String mAddress;
    private final boolean mPersonalNoiseStatusOn;

    public PersonalNoiseSnapshot(EarphoneDTO earphoneDTO) {
        this.mAddress = earphoneDTO.getMacAddress();
        this.mPersonalNoiseStatusOn = earphoneDTO.getPersonalNoiseStatus() == 1;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public boolean isPersonalNoiseStatusOn() {
        return this.mPersonalNoiseStatusOn;
    }
}
