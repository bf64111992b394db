/*
 * Supplies an empty registerComponents, so subclasses need to override it only when they add Glide
 * components.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseGlideModule implements ComponentRegistrar {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
