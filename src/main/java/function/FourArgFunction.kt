/*
 * Four-argument callable; inputs contravariant, result R covariant, invoke is an operator.
 */
package function

public interface FourArgFunction<in T : Any?, in U : Any?, in V : Any?, in W : Any?, out R : Any?> : Function<R> {
    public operator fun invoke(obj: T, t: U, v: V, w: W): R
}
