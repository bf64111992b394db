/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package finddevice;

/**
 * Told when the connection state of the earbuds the find tone is for changes (2 connected,
 * 1 connecting, anything else disconnected).
 */
public interface ConnectionChangeListener {
    void onConnectionStateChange(int state);
}
