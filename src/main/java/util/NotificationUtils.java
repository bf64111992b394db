/*
 * A static store shared by the notify executor and the callers of NotificationHelper.cancel; the
 * private constructor keeps it from being instantiated.
 */
package util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import function.NoArgFunction;

/**
 * What NotificationTask records about the notifications it posted: when the last one was shown
 * (System.nanoTime) and, per notification id, the title and summary suppliers it was built with.
 */
public final class NotificationUtils {
    public static volatile long lastShowTime;
    /**
     * A ConcurrentHashMap, because posting and cancelling run on different threads; it rejects
     * null keys and values.
     */
    public static final Map<Integer, NotificationText> shownNotifications = new ConcurrentHashMap<>();

    private NotificationUtils() {
    }

    /** Title and summary of a posted notification, read when they are needed again. */
    public static final class NotificationText {
        public final NoArgFunction title;
        public final NoArgFunction summary;

        /**
         * Holds the suppliers rather than strings, so each later read evaluates the text again.
         */
        public NotificationText(NoArgFunction title, NoArgFunction summary) {
            this.title = title;
            this.summary = summary;
        }
    }
}
