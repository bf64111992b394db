/*
 * ValueHolder for an int, boxed to Integer when passed to super.
 */
package app.state;

import diagnosis.ValueHolder;

public final class IntegerState extends ValueHolder<Integer> {

    public IntegerState(int value) {
        super(value);
    }
}
