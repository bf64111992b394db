/*
 * Gives Glide modules an empty configure step and reports whether the module counts as generic.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.oplus.melody.component.helper.MelodyGlideModule;

public abstract class MelodyBaseGlideModule extends BaseGlideModule implements GlideModuleType {
    @Override
    public void configure(Context context, GlideBuilder builder) {
    }

    /**
     * Returns false for instances of MelodyGlideModule and true for every other subclass.
     */
    public boolean isGenericModule() {
        return !(this instanceof MelodyGlideModule);
    }
}
