/*
 * Declares one call that runs an object's pending task, and a static helper that invokes it on a
 * given holder.
 */
package app.task;

/**
 * Holds one pending task for a service; SwitchRunnable kind 1 runs it. (The tree has no
 * implementer: the posting code of this kind is not in the first commit.)
 */
public interface ServiceHolder {
    void runPendingTask();

    static void runTask(ServiceHolder holder) {
        holder.runPendingTask();
    }
}
