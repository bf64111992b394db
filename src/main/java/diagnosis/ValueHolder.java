/*
 * Abstract immutable wrapper for one value; it prints as the concrete class name followed by the
 * value in braces.
 */
package diagnosis;

public abstract class ValueHolder<T> {
    public final T value;

    public ValueHolder() {
        this(null);
    }

    @Override
    public String toString() {
        return getClass().getName() + "{" + this.value + "}";
    }

    public ValueHolder(T value) {
        this.value = value;
        System.nanoTime();
    }
}
