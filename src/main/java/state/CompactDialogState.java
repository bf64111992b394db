/*
 * A bare public field without methods; every holder of the same instance sees each write.
 */
package state;

/**
 * A mutable int shared by a dialog and the click callbacks created with it: the compatibility
 * dialog's kind (1 earphone screen, 2 Bluetooth settings, 3 device details, -1 LE audio notice),
 * or the outcome a dress-apply dialog records (8 applied, 9 apply after SPP connect). Starts at 0.
 */
public final class CompactDialogState {
    public int value;
}
