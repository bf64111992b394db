package app.discovery;

/**
 * Marker object of a live discovery manager: the manager creates it in its constructor, and the
 * deferred connect and box-cover tasks (DispatchRunnable kind 0, DispatchTask kind 10) only run
 * while it exists. No caller reads anything from it.
 */
public final class EarStatusRepository {
}
