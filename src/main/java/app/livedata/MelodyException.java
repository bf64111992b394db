/*
 * Runtime exception carrying an int code, where 0 means no code of its own. A zero code passed to
 * the constructor is replaced by the code of the nearest MelodyException in the cause chain.
 * toString shows the first non-null message found along that chain.
 */
package app.livedata;

public final class MelodyException extends RuntimeException {
    public static final int DEFAULT_CODE = 0;

    public final int code;

    public MelodyException(final int code, final String message, final Throwable cause) {
        super(message, cause);
        if (code == 0) {
            // For example, new MelodyException(0, "x", new MelodyException(5, "y", null)) gets
            // code 5. A chain with no MelodyException leaves 0.
            this.code = codeOf(cause);
        } else {
            this.code = code;
        }
    }

    public static int codeOf(final Throwable throwable) {
        Throwable current = throwable;
        // Walks getCause() starting with the throwable itself, so a MelodyException passed in
        // directly returns its own code.
        while (current != null) {
            if (current instanceof MelodyException) {
                return ((MelodyException) current).code;
            }
            current = current.getCause();
        }
        return 0;
    }

    public static MelodyException create(final String message) {
        return createWithCode(message, 0);
    }

    public static MelodyException createWithCode(final String message,
                                                 @SuppressWarnings("SameParameterValue")
                                                 final int code) {
        return new MelodyException(code, message, null);
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder();
        b.append("MelodyException");
        b.append("{message: ");
        String message = null;
        // Takes the first non-null localized message from this exception or its causes. If none
        // has one, the text "null" is printed between the quotes.
        for (Throwable th = this; th != null; th = th.getCause()) {
            final String msg = th.getLocalizedMessage();
            if (msg != null) {
                message = msg;
                break;
            }
        }
        b.append('"');
        b.append(message);
        b.append('"');
        final Throwable cause = getCause();
        if (cause != null) {
            b.append(", cause: ");
            b.append('"');
            b.append(cause);
            b.append('"');
        }
        // The code is printed only when non-zero.
        if (code != DEFAULT_CODE) {
            b.append(", code: ");
            b.append(code);
        }
        b.append('}');
        return b.toString();
    }
}
