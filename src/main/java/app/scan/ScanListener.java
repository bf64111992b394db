/*
 * A lambda can implement this single-method interface.
 */
package app.scan;

/** Callback of the scan tasks; gives the DeviceScanner that collects their results. */
public interface ScanListener {
    DeviceScanner getScanner();
}
