/*
 * An abstract ContentProvider in which subclasses supply only query. onCreate always reports
 * success, insert returns null, update and delete report 0 rows, and getType returns null.
 * describeUri gives subclasses a uri string they can log.
 */
package provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Base of the app's read-only providers: a subclass answers query(); insert, update and delete
 * change nothing, and no MIME type is declared.
 */
abstract class BaseProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    abstract override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor?

    override fun getType(uri: Uri): String? = null

    /**
     * Null means no row was inserted, and no data is touched.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /**
     * The uri for a log line: path and the names of its query parameters, without their values
     * (they carry device addresses).
     */
    protected fun describeUri(uri: Uri): String {
        val names = try {
            uri.queryParameterNames
        } catch (e: UnsupportedOperationException) {
            // queryParameterNames throws for a non-hierarchical uri, so the description falls back
            // to an empty set instead of failing.
            emptySet<String>()
        }
        // A uri with path /find and a parameter addr gives "/find params=[addr]".
        return "${uri.path} params=$names"
    }
}
