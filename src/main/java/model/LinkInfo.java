/*
 * A mutable holder with no constructor: its fields start at 0 and false until the caller sets
 * them. toString prints all three for logs.
 */
package model;

/**
 * One linked device part shown in the IoT link card: its icon (0 for a single device, else the
 * left/right/box picture), battery level in percent and whether it is charging.
 */
public class LinkInfo {
    public int icon;
    public int battery;
    public boolean charging;

    @Override
    public String toString() {
        return "LinkInfo{icon=" + icon + ", battery=" + battery + ", charging=" + charging + "}";
    }
}
