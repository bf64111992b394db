/*
 * Three-argument callable returning R; inputs contravariant, invoke is an operator.
 */
package function

public interface ThreeArgFunction<in T : Any?, in U : Any?, in V : Any?, out R : Any?> : Function<R> {
    public operator fun invoke(obj: T, t: U, v: V): R
}
