/*
 * A single Observer class serves two PersonalNoiseItem streams, chosen by kind at construction.
 * Each value is forwarded to a static handler with the owner passed in explicitly.
 */
package app.earphone.ui;

import com.oplus.melody.model.repository.earphone.NoiseReductionDTO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import androidx.lifecycle.Observer;

public final class EarphoneStateObserver implements Observer {
    public final int kind;
    public final PersonalNoiseItem owner;

    public EarphoneStateObserver(PersonalNoiseItem personalNoiseItem, int kind) {
        this.kind = kind;
        this.owner = personalNoiseItem;
    }

    @Override
    public final void onChanged(Object value) {
        // Kind 0 expects an Integer connection state and any other kind expects a
        // NoiseReductionDTO; a value of another type throws ClassCastException.
        switch (this.kind) {
            case 0:
                PersonalNoiseItem.onConnectionStateChanged(this.owner, (Integer) value);
                return;
            default:
                PersonalNoiseItem.onNoiseReductionChanged(this.owner, (NoiseReductionDTO) value);
                return;
        }
    }
}
