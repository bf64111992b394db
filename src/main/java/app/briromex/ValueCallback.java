/*
 * Single-method callback that passes one value of type T to accept; GoldInAnimatorCallback
 * implements it with Object values.
 */
package app.briromex;

public interface ValueCallback<T> {
    void accept(T value);
}
