/*
 * Declares a single call with no arguments or result that asks an object to reconnect its link.
 */
package app.task;

/**
 * Something that reconnects its link when asked; SwitchRunnable kind 2 calls it. (The tree has
 * no implementer: the posting code of this kind is not in the first commit.)
 */
public interface ReconnectTask {
    void reconnect();
}
