/*
 * Holds what a query log needs: the Room callback, the executor it must run on, and optionally the
 * SQL of one statement with the values bound to it so far.
 */
package app.dispatch;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Query log of a database: the SQL it runs is reported, with the bound arguments, to a Room
 * QueryCallback on the callback's executor (the query-log cases of SwitchRunnable 5/6,
 * DispatchTask 0, dispatch2.DispatchTask 1, DispatchRunnable 0 and ActionRunnable 0). A helper
 * made for one prepared statement holds its sql and the arguments bound so far; one made for a
 * whole database leaves sql null.
 */
public final class SearchHelper {
    public final RoomDatabase.QueryCallback queryCallback;
    public final Executor executor;
    public final String sql;
    /**
     * Filled only through bind; a database-wide helper with null sql leaves it empty.
     */
    public final List<Object> bindArgs = new ArrayList<>();

    public SearchHelper(RoomDatabase.QueryCallback queryCallback, Executor executor) {
        // Delegates with a null sql, which marks a database-wide helper.
        this(queryCallback, executor, null);
    }

    public SearchHelper(RoomDatabase.QueryCallback queryCallback, Executor executor, String sql) {
        this.queryCallback = queryCallback;
        this.executor = executor;
        this.sql = sql;
    }

    /** Records the argument bound at a 1-based SQLite index, padding the gaps with null. */
    public void bind(int index, Object value) {
        // Converts the 1-based index to a list position. Binding index 3 first gives [null, null,
        // value], and binding an index again replaces its value.
        int position = index - 1;
        while (bindArgs.size() <= position) {
            bindArgs.add(null);
        }
        bindArgs.set(position, value);
    }
}
