/*
 * Five-input function type; unlike its siblings it declares no invoke.
 */
package function

interface FiveArgFunction<in T1, in T2, in T3, in T4, in T5, out R> : Function<R>
