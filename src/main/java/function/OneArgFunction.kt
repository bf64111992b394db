/*
 * One-argument callable used by the result callbacks; invoke is an operator.
 */
package function

public interface OneArgFunction<in T : Any?, out R : Any?> : Function<R> {
    public operator fun invoke(obj: T): R
}
