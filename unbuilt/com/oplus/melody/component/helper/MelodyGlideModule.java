package com.oplus.melody.component.helper;

import app.glide.MelodyBaseGlideModule;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.bumptech.glide.f_2;

public class MelodyGlideModule extends MelodyBaseGlideModule {
    /**
     * Only adds one entry to the builder's options; nothing else in the builder changes.
     */
    @Override
    public void configure(Context context, d_2 builder) {
        // Registers the d_2.b_2 option in the builder's option map.
        f_2.a_2 options = builder.b;
        options.a.put(d_2.b_2.class, new d_2.b_2());
    }
}
