/*
 * Holds a zero constant and an API 29 helper that casts its argument to a platform BlendMode and
 * sets it on a Paint.
 */
package graphics;

import android.graphics.BlendMode;
import android.graphics.Paint;

public final class BlendModeCompat {
    public static final int SENTINEL;

    static {
        SENTINEL = 0;
        new ThreadLocal<>();
    }

    public static class Api29Impl {
        public static void setBlendMode(Paint paint, Object blendMode) {
            paint.setBlendMode((BlendMode) blendMode);
        }
    }
}
