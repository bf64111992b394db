/*
 * Builds the atom-store content URI once, when the class is first used; callers insert their rows
 * at CONTENT_URI.
 */
package atomuri;

import android.net.Uri;

/**
 * Address of the statistics service's atom store (a content provider of the host OS), into which
 * statistics events are inserted as rows. The authority is a setting: system property
 * {@code statistics.atom.authority} when set, else {@link #DEFAULT_AUTHORITY}. On a host without
 * that provider an insert fails, and the callers catch that.
 */
public final class AtomUris {
    public static final String DEFAULT_AUTHORITY = "com.oplus.statistics.atom";
    /**
     * Read at class initialisation, so a later change to the property has no effect on this URI.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + System.getProperty("statistics.atom.authority", DEFAULT_AUTHORITY) + "/atom");

    private AtomUris() {
    }
}
