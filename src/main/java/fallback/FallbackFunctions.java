/*
 * Supplies a shared recovery function that logs a failed future and replaces the error with null.
 */
package fallback;

import java.util.function.Function;

import util.Logger2;

/** Shared exceptionally() handlers that end a future chain quietly after a failure. */
public final class FallbackFunctions {
    /** Logs the failure and completes the chain with null instead of the exception. */
    public static final Function<Throwable, Object> ON_ERROR = throwable -> {
        Logger2.log(6, "FallbackFunctions", "request failed", throwable);
        // Stages chained after this one then receive null as the result and must handle it.
        return null;
    };

    private FallbackFunctions() {
    }
}
