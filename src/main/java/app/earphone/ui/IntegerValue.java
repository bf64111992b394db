/*
 * Holds a boxed int in a ValueHolder; PersonalNoiseKeyListener posts one holding 3 on the
 * EventBus.
 */
package app.earphone.ui;

import diagnosis.ValueHolder;

public final class IntegerValue extends ValueHolder<Integer> {
    public IntegerValue(int i10) {
        super(Integer.valueOf(i10));
    }
}
