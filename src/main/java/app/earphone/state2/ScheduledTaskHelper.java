/*
 * Process-wide singleton that logs user-task progress and device connection-state changes.
 * scheduleTask removes duplicates using a key built from type, state and extra, then logs each new
 * key once, after a delay, on the shared scheduled executor. updateState keeps the last state of
 * each address in stateMap and logs only changes. observerMap and liveDataMap hold the per-address
 * observers and their live data; of the maps, only stateMap is written here.
 */
package app.earphone.state2;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.livedata.MelodyThreads;
import livedata.EarphoneLiveData;
import observer.ValueObserver;
import util.Logger2;

/**
 * User-task progress of the account task centre: the first hearing test saved (task 1), a newly
 * connected device (task 4, encrypted address) and the connection state of the listed devices
 * (observed per address by DeviceListObserver, forwarded through renmezo.filter.DeviceTask).
 * Stands in for the task-centre service: tasks are reported once each, a short while after they
 * happen, to the log.
 */
public final class ScheduledTaskHelper {
    private static final String TAG = "ScheduledTaskHelper";
    /** Delay before a task is reported, so a burst of the same task is reported once. */
    private static final long REPORT_DELAY_MS = 1000L;

    public static final ScheduledTaskHelper instance = new ScheduledTaskHelper();

    /** Connection-state observer of each listed device, by MAC address. */
    public final ConcurrentHashMap<String, ValueObserver<? super Integer>> observerMap = new ConcurrentHashMap<>();
    /** The connection-state live data each observer is attached to, by MAC address. */
    public final ConcurrentHashMap<String, EarphoneLiveData<Integer>> liveDataMap = new ConcurrentHashMap<>();
    /** Last connection state reported for each address. */
    public final Map<String, Integer> stateMap = new ConcurrentHashMap<>();
    /** Keys of the tasks already reported. */
    private final Set<String> reportedTasks = ConcurrentHashMap.newKeySet();

    private ScheduledTaskHelper() {
    }

    /** Schedules the report of task taskType with its state and optional extra (an address). */
    public void scheduleTask(int taskType, int state, String extra) {
        // Example: type 4, state 1 and extra "X" give the key "4_1_X". A null extra and an empty
        // one both give "4_1_", so they count as the same task.
        String key = taskType + "_" + state + "_" + (extra != null ? extra : "");
        // add on the concurrent key set is atomic, so two threads scheduling the same key at once
        // produce one report. Keys are never removed, so each one is reported once for the life of
        // the process.
        if (!reportedTasks.add(key)) {
            return;
        }
        MelodyThreads.ScheduledExecutors.scheduledExecutor.schedule(
                () -> Logger2.record(TAG, "task done, type: " + taskType + ", state: " + state + ", extra: " + Logger2.mask(extra), null),
                REPORT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** The connection state of a listed device changed: it is kept and reported when it differs. */
    public void updateState(int state, int flags, String address) {
        if (address == null) {
            return;
        }
        // put stores the new state and returns the old one in one step. The first state of an
        // address has no previous value (null) and is always logged. Example: 2 then 2 logs once;
        // 2 then 0 logs "2 -> 0". flags are only logged and never compared, so a change of flags
        // alone is not logged.
        Integer previous = stateMap.put(address, state);
        if (previous != null && previous == state) {
            return;
        }
        Logger2.record(TAG, "updateState " + Logger2.mask(address) + ": " + previous + " -> " + state + ", flags: " + flags, null);
    }
}
