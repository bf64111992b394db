/*
 * A single-method interface, so a lambda or method reference can implement it.
 */
package app.poll;

/**
 * Told the outcome of one set command sent to an earphone: its address, the command key and the
 * status byte of the answer (0 = success).
 */
public interface CommandCallback {
    void onCommandResult(String address, int command, int status);
}
