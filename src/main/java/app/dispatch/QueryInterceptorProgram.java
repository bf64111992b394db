/*
 * Records the values bound to a query, by position, so they can be logged with the SQL text;
 * nothing is executed and close does nothing.
 */
package app.dispatch;

import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the arguments a query binds so the query log (DispatchRunnable / ActionRunnable case 0)
 * can report them with the SQL text. Indexes are 1-based, as in SQLite; gaps stay null.
 */
public final class QueryInterceptorProgram implements SupportSQLiteProgram {
    public final List<Object> bindArgs = new ArrayList<>();

    private void save(int index, Object value) {
        // SQLite indexes start at 1. An index below 1 gives a negative position, and set then
        // throws IndexOutOfBoundsException.
        int position = index - 1;
        while (bindArgs.size() <= position) {
            // Pads with null up to the position; for example, bindLong(3, 7) on an empty list
            // gives [null, null, 7].
            bindArgs.add(null);
        }
        // Binding the same index again overwrites the earlier value. A blob is kept by reference,
        // not copied.
        bindArgs.set(position, value);
    }

    @Override
    public void bindNull(int index) {
        save(index, null);
    }

    @Override
    public void bindLong(int index, long value) {
        save(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        save(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        save(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        save(index, value);
    }

    @Override
    public void clearBindings() {
        // Empties the list, so positions start over from the next bind.
        bindArgs.clear();
    }

    @Override
    public void close() {
    }
}
