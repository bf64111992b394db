package com.oplus.melody.component.helper;

import app.glide.MelodyBaseGlideModule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.f_2;

public class MelodyGlideModule extends MelodyBaseGlideModule {
    /**
     * Only adds one entry to the builder's options; nothing else in the builder changes.
     */
    @Override
    public void configure(Context context, GlideBuilder builder) {
        // Registers the GlideBuilder.b_2 option in the builder's option map.
        f_2.a_2 options = builder.b;
        options.a.put(GlideBuilder.b_2.class, new GlideBuilder.b_2());
    }
}
