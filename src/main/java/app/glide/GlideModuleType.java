/*
 * Implementers get the GlideBuilder to change in place; configure returns nothing, so every option
 * must be set on that builder.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * A Glide module that changes the Glide options (cache sizes, decode format, logging) while
 * Glide is built.
 */
public interface GlideModuleType {
    void configure(Context context, GlideBuilder builder);
}
