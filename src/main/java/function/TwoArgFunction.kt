/*
 * Two-argument callable returning R; inputs contravariant, invoke is an operator.
 */
package function

public interface TwoArgFunction<in T : Any?, in U : Any?, out R : Any?> : Function<R> {
    public operator fun invoke(obj: T, t: U): R
}
