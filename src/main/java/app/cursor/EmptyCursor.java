/*
 * A MatrixCursor with no columns and no rows; only subclasses or this package can create one.
 */
package app.cursor;

import android.database.MatrixCursor;

public class EmptyCursor extends MatrixCursor {

    public static final int TYPE_EMPTY = 0;

    public static final int TYPE_NONE = 0;

    protected EmptyCursor() {
        super(new String[0]);
    }
}
