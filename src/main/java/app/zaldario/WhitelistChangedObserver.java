/*
 * Logs the version code of each DiagnosisConfig it is told about; INSTANCE is the shared observer.
 */
package app.zaldario;

import logging.LogBuilder;

import diagnosis.DiagnosisConfig;

import util.Logger2;

import observer.ValueObserver;

public final class WhitelistChangedObserver implements ValueObserver {
    public static final WhitelistChangedObserver INSTANCE = new WhitelistChangedObserver();

    @Override
    public final void onChanged(Object obj) {
        // A null value, or one that is not a DiagnosisConfig, makes this throw.
        Logger2.debug("WhitelistRepository", LogBuilder.of("onChanged ").append(((DiagnosisConfig) obj).getVersionCode()).toString());
    }
}
