/*
 * Callback that receives either a result entity or a failure with an error code.
 */
package app.spp;

public interface ResultCallback<T> {
    void onSuccess(T entity);
    void onError(Throwable t, int errorCode);
}
