/*
 * Resolves one attribute with obtainStyledAttributes against the context's theme and recycles the
 * TypedArray in every case, including when getColor throws.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads a colour attribute of the context's theme.
 */
public final class AttrColorUtils {

    private AttrColorUtils() {
    }

    /**
     * The colour the theme gives to attr (a colour or a colour state list's default); 0 when the
     * context is null or the theme does not set the attribute.
     */
    public static int getAttrColor(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Index 0 is attr, the only entry requested. The default 0 is what an unset attribute
            // returns.
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
