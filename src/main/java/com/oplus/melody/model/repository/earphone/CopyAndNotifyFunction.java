/*
 * Remapping function that applies the captured consumer to a copy of the stored EarphoneStatus, so
 * the stored instance is never mutated. It then decides whether the copy replaces that instance.
 * changedFlags[0] is written only when the copy is returned.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;

public final class CopyAndNotifyFunction implements BiFunction {
    public final BiConsumer consumer;
    public final boolean notifyOnChange;
    public final Object state;
    public final boolean[] changedFlags;

    public CopyAndNotifyFunction(BiConsumer biConsumer, Object state, boolean notifyOnChange, boolean[] changedFlags) {
        this.consumer = biConsumer;
        this.state = state;
        this.notifyOnChange = notifyOnChange;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object apply(Object key, Object value) {
        BiConsumer biConsumer = this.consumer;
        Object state = this.state;
        boolean notifyOnChange = this.notifyOnChange;
        boolean[] changedFlags = this.changedFlags;
        EarphoneStatus earphoneStatus = (EarphoneStatus) value;
        EarphoneStatus earphoneStatus2 = BeanCopier.copyOf(earphoneStatus, EarphoneStatus.class);
        biConsumer.accept(state, earphoneStatus2);
        // Keep the old instance when only changes count and nothing changed
        if (!notifyOnChange || earphoneStatus == null || !earphoneStatus.equals(earphoneStatus2)) {
            // With notifyOnChange false, the copy always wins and the flag is written false. With
            // it true, the flag goes true only on a real change or a missing old value.
            changedFlags[0] = notifyOnChange;
            earphoneStatus = earphoneStatus2;
        }
        return earphoneStatus;
    }
}
