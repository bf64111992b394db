/*
 * The number that is sent is the explicit value field, not the ordinal, so reordering the
 * constants changes nothing.
 */
package tracking;

/**
 * How a tracked dialog ended, as sent in the statistics field "result".
 */
public enum DialogResult {
    FAILURE(0),
    SUCCESS(1);

    public final int value;

    DialogResult(int value) {
        this.value = value;
    }
}
