/*
 * Contract for an object that reloads its device state when refresh() is called; the result stays
 * in the implementer's own state.
 */
package app.devicestate;

/**
 * A holder of device state that re-reads it on request; SwitchRunnable kind 26 calls refresh().
 * (The tree has no implementer: the posting code of this kind is not in the first commit.)
 */
public interface DeviceStateManager {
    void refresh();
}
