// Stands in for the map plugin SDK's initializer (com.coloros.maplib). The stand-in renderer needs no
// provider or key, so it only records that the plugin was initialised.
package com.coloros.maplib;

import android.content.Context;

public final class OppoMapsInitializer {
    private static volatile String provider;

    private OppoMapsInitializer() {
    }

    /** Prepares the map plugin of {@code mapProvider}; {@code apiKey} is the provider's key. */
    public static void initialize(Context context, String mapProvider, String apiKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        provider = mapProvider;
    }

    public static String getProvider() {
        return provider;
    }
}
