/*
 * The numbers start at 1 and are held in value rather than taken from the ordinal, so inserting or
 * reordering constants keeps each dialog's reported number.
 */
package tracking;

/**
 * Which discovery dialog an event comes from, as sent in the statistics field "dialog_type":
 * the first-pairing dialog, the dialog of an already connected earphone, or the reconnect dialog.
 */
public enum DialogType {
    PAIRING(1),
    CONNECTED(2),
    RECONNECT(3);

    public final int value;

    DialogType(int value) {
        this.value = value;
    }
}
