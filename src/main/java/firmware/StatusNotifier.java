/*
 * Something a holder attaches to an address and later detaches.
 */
package firmware;

/**
 * 这是一个状态通知接口类。
 *
 */
public interface StatusNotifier {
    void attach(String address);

    void detach();
}
