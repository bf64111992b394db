package com.oplus.melody.component.helper;

import app.glide.MelodyBaseGlideModule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public class MelodyGlideModule extends MelodyBaseGlideModule {
    /**
     * Only adds one entry to the builder's options; nothing else in the builder changes.
     */
    @Override
    public void configure(Context context, GlideBuilder builder) {
        // Turns on the log-request-origins experiment (stack traces of failed loads name their caller).
        builder.setLogRequestOrigins(true);
    }
}
