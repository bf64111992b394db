/*
 * A Consumer that routes asynchronous results back to a PersonalNoiseItem through its static
 * handlers. The kind, fixed at construction, chooses which handler is used.
 */
package app.earphone.ui;

import com.oplus.melody.model.repository.earphone.NoiseReductionDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import java.util.function.Consumer;

public final class PersonalNoiseCallback implements Consumer {
    public final int kind;
    public final PersonalNoiseItem owner;

    public PersonalNoiseCallback(PersonalNoiseItem personalNoiseItem, int kind) {
        this.kind = kind;
        this.owner = personalNoiseItem;
    }

    @Override
    public final void accept(Object obj) {
        // Kind 0 takes a NoiseReductionDTO result and every other kind takes a SetCommandDTO; a
        // value of the wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                PersonalNoiseItem.onNoiseReductionResult(this.owner, (NoiseReductionDTO) obj);
                return;
            default:
                PersonalNoiseItem.onSetCommandResult(this.owner, (SetCommandDTO) obj);
                return;
        }
    }
}
