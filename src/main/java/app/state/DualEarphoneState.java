/*
 * Holds two ear-wear detection results: the first goes to ValueHolder, the second is kept in
 * secondary.
 */
package app.state;

import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;

import diagnosis.ValueHolder;

public class DualEarphoneState extends ValueHolder<EarWearDetectDTO> {

    public final EarWearDetectDTO secondary;

    public DualEarphoneState(EarWearDetectDTO primary, EarWearDetectDTO secondary) {
        super(primary);
        this.secondary = secondary;
    }
}
