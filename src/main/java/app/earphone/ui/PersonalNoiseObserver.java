/*
 * A single Observer class serves two LiveData streams of a PersonalNoiseItem, chosen by kind. Kind
 * 0 forwards an EarStatusDTO to onEarStatusChanged, and any other kind forwards a
 * PersonalNoiseSnapshot to onDataChanged.
 */
package app.earphone.ui;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;



import androidx.lifecycle.Observer;

public final class PersonalNoiseObserver implements Observer {
    public final int kind;
    public final PersonalNoiseItem owner;

    public PersonalNoiseObserver(PersonalNoiseItem personalNoiseItem, int kind) {
        this.kind = kind;
        this.owner = personalNoiseItem;
    }

    @Override
    public final void onChanged(Object value) {
        // A value whose type does not match the kind throws ClassCastException.
        switch (this.kind) {
            case 0:
                PersonalNoiseItem.onEarStatusChanged(this.owner, (EarStatusDTO) value);
                return;
            default:
                PersonalNoiseItem.onDataChanged(this.owner, (PersonalNoiseSnapshot) value);
                return;
        }
    }
}
