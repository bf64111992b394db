/*
 * Holds a set of strings in the generic ValueHolder base type.
 */
package multiselect;

import diagnosis.ValueHolder;

import java.util.Set;

public final class StringSetValue extends ValueHolder<Set<String>> {
    public StringSetValue(Set<String> set) {
        super(set);
    }
}
