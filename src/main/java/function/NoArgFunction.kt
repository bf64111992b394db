/*
 * Zero-argument callable returning R; invoke lacks operator, so call invoke() explicitly.
 */
package function

public interface NoArgFunction<R : Any?> : Function<R> {
    public fun invoke(): R
}
