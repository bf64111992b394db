/*
 * Holds a public, unsynchronized field that starts null unless the constructor is given a value;
 * holders read and write it directly.
 */
package ref;

/**
 * A mutable box for one value, shared between a lambda and the code that made it.
 */
public final class ObjectHolder {
    public Object value;

    public ObjectHolder() {
    }

    public ObjectHolder(Object value) {
        this.value = value;
    }
}
