package zendedex;

import android.media.AudioManager;
import android.os.Build;

import androidx.appcompat.app.k_2;

import util.AppContext;

public class ZendeDexViewModel {
    public String audioSupport;

    /**
     * Below SDK 33 the spatializer is not queried and the result stays false. A missing
     * AudioManager also returns false, and nothing is logged.
     */
    public boolean isZendeDexSupported() {
        AudioManager audioManager = (AudioManager) AppContext.context.getSystemService("audio");
        boolean z = false;
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= 33) {
                z = audioManager.getSpatializer().isAvailable();
            }
            k_2.n("spatial audio support ", z, "ZendeDexViewModel");
        }
        return z;
    }
}
