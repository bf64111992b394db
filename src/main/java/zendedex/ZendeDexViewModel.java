/*
 * Reports whether the platform spatializer is available, using the audio service from the app
 * context.
 */
package zendedex;

import android.media.AudioManager;
import android.os.Build;


import util.AppContext;
import util.Logger2;

public class ZendeDexViewModel {
    public String audioSupport;

    public boolean isZendeDexSupported() {
        AudioManager audioManager = (AudioManager) AppContext.context.getSystemService("audio");
        boolean z = false;
        if (audioManager != null) {
            // Below SDK 33, or without an AudioManager, the result is false, and the debug line is
            // written only when the manager exists.
            if (Build.VERSION.SDK_INT >= 33) {
                z = audioManager.getSpatializer().isAvailable();
            }
            Logger2.debug("ZendeDexViewModel", "spatial audio support " + z);
        }
        return z;
    }
}
