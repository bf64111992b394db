/*
 * Arms per-request timeouts on one Handler. addTimeoutListener posts a TimeoutTask for an address
 * and key, and removeTimeoutListener and clear cancel such tasks. A task that fires takes itself
 * out of the table and calls its listener on the handler's looper. The table has two levels: a map
 * from address to a SparseArray keyed by packet key. Each level has its own monitor, and no method
 * holds both at once; the outer lock is held only to find, create or detach an address's array.
 * hasPending reads the inner array's size, which falls back to zero as answers or timeouts remove
 * entries.
 */
package transport;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import btsdk.util.BtsdkUtils;

/**
 * Timeouts of requests sent to earphones, per address and packet key. A task is armed when a
 * request goes out and removed when its response arrives (or when its sender gives up, as
 * UpgradeStateMachine does when an upgrade ends); a task that runs reports the timeout to its
 * listener.
 */
public class PacketTimeoutProcessor {
    private static final String TAG = "PacketTimeoutProcessor";

    /** Pending tasks by address, then by packet key. Lock the outer map, then (separately) the inner one. */
    public final Map<String, SparseArray<TimeoutTask>> addressTasks = new HashMap<>();
    public final Handler handler;

    public interface TimeoutListener {
        void onTimeout(String address, int key);
    }

    /**
     * Every task runs, and so every listener is called, on this looper's thread.
     */
    public PacketTimeoutProcessor(Looper looper) {
        this.handler = new Handler(looper);
    }

    /** Arms a timeout for the request key of address; an earlier one of the same key is replaced. */
    public void addTimeoutListener(String address, int key, long timeoutMillis, TimeoutListener listener) {
        SparseArray<TimeoutTask> tasks;
        synchronized (addressTasks) {
            tasks = addressTasks.get(address);
            // An address's array is created on first use and stays in the map, empty, after its
            // last key is removed; only clear takes it out.
            if (tasks == null) {
                tasks = new SparseArray<>();
                addressTasks.put(address, tasks);
            }
        }
        TimeoutTask task = new TimeoutTask(this, address, key, listener);
        synchronized (tasks) {
            TimeoutTask old = tasks.get(key);
            // Cancelling the earlier task keeps a replaced request from timing out twice. The new
            // task is posted only after the inner lock has been released.
            if (old != null) {
                handler.removeCallbacks(old);
            }
            tasks.put(key, task);
        }
        // A delay of zero or less runs the task as soon as the looper reaches it.
        handler.postDelayed(task, timeoutMillis);
    }

    /** Removes the timeout of key; false when none was armed. */
    public boolean removeTimeoutListener(String address, int key) {
        BtsdkUtils.logWithAddress(TAG, "Received request to removeTimeoutListener", address);
        SparseArray<TimeoutTask> tasks = tasksOf(address);
        if (tasks == null) {
            return false;
        }
        synchronized (tasks) {
            int index = tasks.indexOfKey(key);
            // A key that was never armed, or that already timed out or was removed, returns false
            // without touching the handler.
            if (index < 0) {
                return false;
            }
            TimeoutTask task = tasks.valueAt(index);
            tasks.removeAt(index);
            handler.removeCallbacks(task);
            return true;
        }
    }

    /** True while a request to the address has neither its answer nor its timeout yet. */
    public boolean hasPending(String address) {
        SparseArray<TimeoutTask> tasks = tasksOf(address);
        if (tasks == null) {
            return false;
        }
        synchronized (tasks) {
            return tasks.size() > 0;
        }
    }

    /** The armed timeouts of the address, or null; the caller locks the array itself. */
    private SparseArray<TimeoutTask> tasksOf(String address) {
        synchronized (addressTasks) {
            return addressTasks.get(address);
        }
    }

    /** Drops every timeout of the address (its link went down). */
    public void clear(String address) {
        SparseArray<TimeoutTask> tasks;
        synchronized (addressTasks) {
            // The array is detached from the map first, so a later add for this address creates a
            // fresh array instead of reusing this one.
            tasks = addressTasks.remove(address);
        }
        if (tasks == null) {
            return;
        }
        synchronized (tasks) {
            // Every pending callback is cancelled before the array is emptied.
            for (int i = 0; i < tasks.size(); i++) {
                handler.removeCallbacks(tasks.valueAt(i));
            }
            tasks.clear();
        }
    }

    /** One armed timeout; running it removes it and tells the listener. */
    public static final class TimeoutTask implements Runnable {
        private final PacketTimeoutProcessor processor;
        public final String address;
        public final int key;
        private final TimeoutListener listener;

        TimeoutTask(PacketTimeoutProcessor processor, String address, int key, TimeoutListener listener) {
            this.processor = processor;
            this.address = address;
            this.key = key;
            this.listener = listener;
        }

        @Override
        public void run() {
            SparseArray<TimeoutTask> tasks = processor.tasksOf(address);
            if (tasks != null) {
                synchronized (tasks) {
                    // The entry is removed only if it still points to this task. A task that a
                    // later add replaced for the same key therefore cannot delete its successor.
                    if (tasks.get(key) == this) {
                        tasks.remove(key);
                    }
                }
            }
            // The key is logged in hex; for example, key 1025 logs as 0x401.
            BtsdkUtils.logWithAddress(TAG, "timeout of 0x" + Integer.toHexString(key), address);
            // The report happens whether or not an entry was removed above. A null listener only
            // skips the report.
            if (listener != null) {
                listener.onTimeout(address, key);
            }
        }
    }
}
