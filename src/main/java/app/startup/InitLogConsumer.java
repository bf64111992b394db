/*
 * Completion callback for two async tasks, chosen by kind, with the result and any error arriving
 * as the two accept arguments. Kind 0 logs how long loading the settings preferences took. Any
 * other kind logs whether a DressBySeriesDTO request succeeded and how many entries it returned.
 */
package app.startup;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.oplus.melody.model.repository.obtatix.DressBySeriesDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;

import java.util.function.BiConsumer;

import util.Logger2;

public final class InitLogConsumer implements BiConsumer {
    public final int kind;
    public final long startTime;

    @Override
    public final void accept(Object data, Object object) {
        switch (this.kind) {
            default: {
                // This branch measures with System.currentTimeMillis, so startTime must be a
                // wall-clock time here, while kind 0 expects a SystemClock.uptimeMillis start.
                long timeMillis = this.startTime;
                ObtaTixDTO dressDTO = (DressBySeriesDTO)data;
                Throwable throwable = (Throwable)object;
                // A null result or any error counts as failure.
                if (dressDTO == null || throwable != null) {
                    Logger2.debug("DetailMainViewModel", "startRequestDressBySeriesDto failed, totalTime: " + (System.currentTimeMillis() - timeMillis) + ", error: " + throwable);
                    return;
                }
                Logger2.debug("DetailMainViewModel", "startRequestDressBySeriesDto ok, totalTime: " + (System.currentTimeMillis() - timeMillis) + ", dressData: " + dressDTO.getObtaTixData().size());
                return;
            }
            case 0: 
        }
        long timeMillis = this.startTime;
        SharedPreferences sharedPreferences = (SharedPreferences)data;
        Throwable throwable = (Throwable)object;
        // The preferences object is not inspected; only the elapsed time and any error are logged.
        Logger2.log(5, "MelodyModelManager", "<init> settings timeMillis=" + (SystemClock.uptimeMillis() - timeMillis), throwable);
    }

    public InitLogConsumer(long startTime, int n) {
        this.kind = n;
        this.startTime = startTime;
    }
}
